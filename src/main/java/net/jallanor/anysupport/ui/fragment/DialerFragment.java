/*
 * Shows a numeric keypad where the user enters an access code and hands that code to the hosting
 * activity to start a remote support connection. Keypad buttons build the code in a non-editable
 * text field through appendAccessCode, and OK validates its length before startRemoteSession
 * strips the separator space and calls onReqKmsConnect. The activity later reports back through
 * updateKmsConnectRes and then updateAp2pConnectRes, which close the connecting progress dialog,
 * show an error or move to the connected screen. The menu button opens the same help, version and
 * settings menu as the intro screen, keyed by IntroFragment.MenuID ordinals.
 */
package net.jallanor.anysupport.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.network.kms.KMSConnection;
import net.jallanor.anysupport.service.AnySupportMainServiceIPCProtocol;
import net.jallanor.anysupport.ui.AnySupportCustomContextMenu;
import net.jallanor.anysupport.ui.AnySupportCustomDialogFragment;
import net.jallanor.anysupport.ui.JallanorProgressDialogFragment;
import net.jallanor.anysupport.ui.customize.CustomResource;
import net.jallanor.anysupport.ui.customize.MainActivity;
import net.jallanor.anysupport.util.AnySupportLog;
import net.jallanor.anysupportMobile.R;

public class DialerFragment extends Fragment implements View.OnClickListener {

	/**
	 * Callbacks the hosting activity must implement; onAttach casts the activity to this type, so
	 * an activity that does not implement it fails with a ClassCastException.
	 */
	public interface DialerFragmentListner {
		public void onReqKmsConnect(int accessCode);
		public void onReqCancelConnect();
		public void onReqChangeFragment(final MainActivity.FragmentID fragmentid);
	}
	
	private AnySupportCustomDialogFragment mAnySupportCustomDialog;
	private JallanorProgressDialogFragment mConnectingProgressDialog;
	
	private final String TAG = "DEV";
	private AnySupportCustomContextMenu mContextMenu;
	private EditText mEditAccessCode = null;
	private DialerFragmentListner mMainActivity;
	private AnySupportProperties mAnySupportProperties;
	/**
	 * Request code matched in onActivityResult; only results carrying this code restart the
	 * session.
	 */
	private final int RUNTIME_PERMISSION_REQUEST = 1;

	public DialerFragment() {
		mAnySupportProperties = AnySupportProperties.getInstance();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.screen_dialer, container, false);
	}

	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);

		// Held for the fragment's lifetime and used for every connect, cancel and screen-change
		// request.
		mMainActivity = (DialerFragmentListner) activity;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// mAppDrawPermission becomes true only when overlay drawing is granted and mUseCrypt is
		// also set; every other combination stores false. The session is started in all three
		// cases.
		if (requestCode == RUNTIME_PERMISSION_REQUEST) {
			if (Settings.canDrawOverlays(getActivity())) {
				if(mAnySupportProperties.mUseCrypt) {
					mAnySupportProperties.mAppDrawPermission = true;
					AnySupportLog.v(TAG, "[Main] SYSTEM_ALERT_WINDOW Permission is allowd");
				} else {
					mAnySupportProperties.mAppDrawPermission = false;
					AnySupportLog.v(TAG, "[Main] SYSTEM_ALERT_WINDOW Permission is not allowd");
				}
			} else {
				mAnySupportProperties.mAppDrawPermission = false;
				AnySupportLog.v(TAG, "[Main] SYSTEM_ALERT_WINDOW Permission is not allowd");
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			startRemoteSession();
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		CustomResource.setLogoImage(getActivity());
		CustomResource.setMainTitleImage(getActivity());

		Button btnNumber0 = (Button) getActivity().findViewById(R.id.button_number_00);
		Button btnNumber1 = (Button) getActivity().findViewById(R.id.button_number_01);
		Button btnNumber2 = (Button) getActivity().findViewById(R.id.button_number_02);
		Button btnNumber3 = (Button) getActivity().findViewById(R.id.button_number_03);
		Button btnNumber4 = (Button) getActivity().findViewById(R.id.button_number_04);
		Button btnNumber5 = (Button) getActivity().findViewById(R.id.button_number_05);
		Button btnNumber6 = (Button) getActivity().findViewById(R.id.button_number_06);
		Button btnNumber7 = (Button) getActivity().findViewById(R.id.button_number_07);
		Button btnNumber8 = (Button) getActivity().findViewById(R.id.button_number_08);
		Button btnNumber9 = (Button) getActivity().findViewById(R.id.button_number_09);
		Button btnNumberBack = (Button) getActivity().findViewById(R.id.button_number_backspace);
		Button btnNumberOk = (Button) getActivity().findViewById(R.id.button_number_ok);
		// The clear button is an ImageButton, unlike the other keys, so it is looked up with its
		// own type.
		ImageButton btnClear = (ImageButton) getActivity().findViewById(R.id.button_clear);
		Button btnMenu = (Button) getActivity().findViewById(R.id.btn_menu);

		mEditAccessCode = (EditText) getActivity().findViewById(R.id.screen_dialer_editText_num);
		TextView dialerTextView = (TextView) getActivity().findViewById(R.id.textView_dialer_guide);

		btnNumber0.setOnClickListener(this);
		btnNumber1.setOnClickListener(this);
		btnNumber2.setOnClickListener(this);
		btnNumber3.setOnClickListener(this);
		btnNumber4.setOnClickListener(this);
		btnNumber5.setOnClickListener(this);
		btnNumber6.setOnClickListener(this);
		btnNumber7.setOnClickListener(this);
		btnNumber8.setOnClickListener(this);
		btnNumber9.setOnClickListener(this);
		btnNumberBack.setOnClickListener(this);
		btnNumberOk.setOnClickListener(this);
		btnClear.setOnClickListener(this);
		btnMenu.setOnClickListener(this);

		// With no input type and no focus the soft keyboard never opens, so the keypad buttons are
		// the only way the code changes.
		mEditAccessCode.setInputType( InputType.TYPE_NULL );
		mEditAccessCode.setFocusable(false);
		mEditAccessCode.setFocusableInTouchMode(false);

		// A code delivered through a URL scheme is fed one character at a time through
		// appendAccessCode, so it gets the same length limit and separator space as typed digits.
		// It is then cleared so a recreated view does not enter it again.
		if (!mAnySupportProperties.mUrlSchemeAccessCode.isEmpty()) {
			for (int i = 0; i < mAnySupportProperties.mUrlSchemeAccessCode.length(); i++) {
				appendAccessCode(String.valueOf(mAnySupportProperties.mUrlSchemeAccessCode.charAt(i)));
			}
			mAnySupportProperties.mUrlSchemeAccessCode = "";
		}

		// The guide text is passed through fixSpanColor before display so its coloured spans come
		// out fully opaque.
		dialerTextView.setText(fixSpanColor(getText(R.string.screen_dialer_guide)));

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.button_number_00: appendAccessCode("0"); break;
		case R.id.button_number_01: appendAccessCode("1"); break;
		case R.id.button_number_02: appendAccessCode("2"); break;
		case R.id.button_number_03: appendAccessCode("3"); break;
		case R.id.button_number_04: appendAccessCode("4"); break;
		case R.id.button_number_05: appendAccessCode("5"); break;
		case R.id.button_number_06: appendAccessCode("6"); break;
		case R.id.button_number_07: appendAccessCode("7"); break;
		case R.id.button_number_08: appendAccessCode("8"); break;
		case R.id.button_number_09: appendAccessCode("9"); break;
		case R.id.button_number_backspace: onBtnBackspace(); break;
		case R.id.button_clear: onBtnClear(); break;
		case R.id.button_number_ok: onBtnOk(); break;
		case R.id.btn_menu: showMenu(); break;
		}

	}

	// Non-Samsung-Life codes are shown as "123 456", with a space after the third digit
	private void appendAccessCode(String textToAppend) {
		// Digits are inserted at the cursor, not always at the end. The Samsung Life variant
		// accepts up to 4 digits with no separator. Otherwise the field holds up to 7 characters:
		// typing 4 into "123" inserts " 4", giving "123 4", and moves the cursor two places. Six
		// digits, "123 456", fill the field.
		if (CustomResource.IsSamsungLifeVer()) {
			if (mEditAccessCode.length() < 4) {
				int selStart = mEditAccessCode.getSelectionStart();
				StringBuffer sb = new StringBuffer(mEditAccessCode.getText().toString());
				sb.insert(selStart, textToAppend);
				mEditAccessCode.setText(sb.toString());
				mEditAccessCode.setSelection(selStart + 1);
			}
		} else {
			if (mEditAccessCode.length() < 7) {
				int selStart = mEditAccessCode.getSelectionStart();
				StringBuffer sb = new StringBuffer(mEditAccessCode.getText().toString());
				if (mEditAccessCode.length()== 3) {
					sb.insert(selStart, " " + textToAppend);
					mEditAccessCode.setText(sb.toString());
					mEditAccessCode.setSelection(selStart + 2);
				} else {
					sb.insert(selStart, textToAppend);
					mEditAccessCode.setText(sb.toString());
					mEditAccessCode.setSelection(selStart + 1);
				}
			}
		}
	}

	public void onBtnBackspace() {
	// Removes the one character before the cursor, and does nothing when the cursor is at the
	// start. A separator space is deleted like any other character.
	int selStart = mEditAccessCode.getSelectionStart();
	  if (selStart > 0) {
	    String number = mEditAccessCode.getText().toString();
	    StringBuffer sb = new StringBuffer(number);
	    sb.delete(selStart - 1, selStart);
		  mEditAccessCode.setText(sb.toString());
		  mEditAccessCode.setSelection(selStart - 1);
	  }
	}


	  public void onBtnOk() {
	    String accessCode = mEditAccessCode.getText().toString();
	    
			// Length counts the separator space. "123 4" is 5 characters, the shortest code
			// accepted outside Samsung Life, where 4 digits are the minimum.
			if(CustomResource.IsSamsungLifeVer()) {
				if (accessCode.equals("") || accessCode.length() < 4)  {
					showAlertDialog(getResources().getString(R.string.dialog_msg_no_number));
					return ;
				}
			}
			else {
				if (accessCode.equals("") || accessCode.length() < 5) {
					showAlertDialog(getResources().getString(R.string.dialog_msg_no_number));
					return ;
				}
			}
		  startRemoteSession();
	  }

	public void onBtnClear() {
		mEditAccessCode.setText(null);
	}

	/**
	 * The field is cleared for every result. On ConnectionOK the progress dialog stays open,
	 * because updateAp2pConnectRes closes it later. Each failure closes it and shows the matching
	 * message, and unknown codes get the generic connection failure.
	 */
	public void updateKmsConnectRes(int result){
		mEditAccessCode.setText("");
		switch (result){
			case KMSConnection.ConnectionOK:
				break;
			case KMSConnection.AuthenticationFail:	//인증키 없음.
				if(mConnectingProgressDialog != null)
					mConnectingProgressDialog.dismissAllowingStateLoss();
				showAlertDialog(getResources().getString(R.string.dialog_msg_authentication_fail));
				break;
			case KMSConnection.AuthenticationPermissionFail:	//인증 권한 없음.
				if(mConnectingProgressDialog != null)
					mConnectingProgressDialog.dismissAllowingStateLoss();
				showAlertDialog(getResources().getString(R.string.dialog_msg_authentication_permission_fail));
				break;
			case KMSConnection.InitializationFail:	// 연결 실패
			default:
				if(mConnectingProgressDialog != null)
					mConnectingProgressDialog.dismissAllowingStateLoss();
				showAlertDialog(getResources().getString(R.string.dialog_msg_connection_fail));
				break;
		}

	}
	
	public void startRemoteSession() {

		// The code is rebuilt without the character at index 3, so "123 456" becomes "123456" and
		// is passed on as the integer 123456. The Samsung Life variant uses the whole text, which
		// has no separator. The progress dialog is shown before the request so the later result
		// callbacks have a dialog to close.
		String accessCode = mEditAccessCode.getText().toString();
		// Drop the separating space at index 3
		String shortkey = accessCode.substring(0,3) + accessCode.substring(4, accessCode.length());

		if (CustomResource.IsSamsungLifeVer()) {
			shortkey = accessCode.substring(0, accessCode.length());
		}

		showConnectingProgressBar();
		mMainActivity.onReqKmsConnect(Integer.valueOf(shortkey));
	}

	private void showMenu() {

		mContextMenu = new AnySupportCustomContextMenu(getActivity());

		// Help is left out of the Samsung Life menu. Items use MenuID ordinals as ids, which
		// ContextMenuClickListener maps back to the enum.
		if(!CustomResource.IsSamsungLifeVer()) {
			mContextMenu.addItem(getResources().getString(R.string.intro_menu_help), R.drawable.menu_help,
					IntroFragment.MenuID.MENU_ITEM_HELP.ordinal());
		}
		mContextMenu.addItem(getResources().getString(R.string.intro_menu_verinfo), R.drawable.menu_help,
				IntroFragment.MenuID.MENU_ITEM_VER_INFO.ordinal());
		mContextMenu.addItem(getResources().getString(R.string.intro_menu_setting), R.drawable.menu_setting,
				IntroFragment.MenuID.MENU_ITEM_SETTING.ordinal());
		mContextMenu.setOnClickListener(new ContextMenuClickListener());
		mContextMenu.show(getFragmentManager(), "");
	}

	class ContextMenuClickListener implements AnySupportCustomContextMenu.IconContextMenuOnClickListener {

		@Override
		public void onClick(int menuId) {
			// menuId is the ordinal given to addItem in showMenu, so values()[menuId] recovers the
			// enum constant.
			IntroFragment.MenuID buttonID = IntroFragment.MenuID.values()[menuId];
			switch (buttonID) {
			case MENU_ITEM_HELP:
				startActivity(new Intent("android.intent.action.VIEW", Uri.parse(getString(R.string.help_url))));
				break;
			case MENU_ITEM_SETTING:
				mMainActivity.onReqChangeFragment(MainActivity.FragmentID.FRAGMENT_SETTING);
				break;
			case MENU_ITEM_VER_INFO:
				mMainActivity.onReqChangeFragment(MainActivity.FragmentID.FRAGMENT_SETTING_INFO);
				break;
			default:
				break;
			}
		}
	}

	private void showConnectingProgressBar(){
		
		// A new dialog replaces the field on each call. It cannot be dismissed with back; only its
		// cancel button clears the code, closes it and asks the activity to abort the connection.
		mConnectingProgressDialog = new JallanorProgressDialogFragment(getActivity());
		mConnectingProgressDialog.setCancelable(false);
		mConnectingProgressDialog.setCancelOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mEditAccessCode.setText("");
				mConnectingProgressDialog.dismissAllowingStateLoss();
				mMainActivity.onReqCancelConnect();
			}
		});
		mConnectingProgressDialog.show(getFragmentManager(), "");
	}
	
	public void updateAp2pConnectRes(int result){
		
		// The dialog is closed for any result. A code other than ConnectionOK or ConnectionFail
		// only closes it and shows nothing.
		if(mConnectingProgressDialog != null)
			mConnectingProgressDialog.dismissAllowingStateLoss();
		
		switch (result) {
		case AnySupportMainServiceIPCProtocol.ConnectionOK:
			mMainActivity.onReqChangeFragment(MainActivity.FragmentID.FRAGMENT_CONNECTED);
			break;
		case AnySupportMainServiceIPCProtocol.ConnectionFail:
			showAlertDialog(getResources().getString(R.string.dialog_msg_connection_fail));
			break;
		}
	}
	
	private void showAlertDialog(String alertMsg) {
		// Not cancelable, so it only closes through its OK button.
		mAnySupportCustomDialog = new AnySupportCustomDialogFragment.Builder()
		.setDialogMessage(alertMsg)
		.setOKButton(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mAnySupportCustomDialog.dismissAllowingStateLoss();				
			}
		}).build();
		
		mAnySupportCustomDialog.setCancelable(false);
		mAnySupportCustomDialog.show(getFragmentManager(), "");
	}

	/**
	 * ORing in 0xff000000 forces full alpha, so a span colour of 0x00FF0000 becomes 0xFFFF0000.
	 * The new span takes the old span's start, end and flags. Text that is not Spanned is returned
	 * unchanged.
	 */
	private CharSequence fixSpanColor(CharSequence text) {
		if (!(text instanceof Spanned))
			return text;
		SpannableString spannable = new SpannableString(text);
		ForegroundColorSpan[] spans = spannable.getSpans(0, spannable.length(), ForegroundColorSpan.class);
		for (ForegroundColorSpan oldSpan : spans) {
			ForegroundColorSpan newSpan = new ForegroundColorSpan(oldSpan.getForegroundColor()|0xff000000);
			spannable.setSpan(newSpan, spannable.getSpanStart(oldSpan), spannable.getSpanEnd(oldSpan),
					spannable.getSpanFlags(oldSpan));
			spannable.removeSpan(oldSpan);
		}
		return spannable;
	}

}
