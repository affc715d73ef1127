/*
 * Holds the settings screen: chat record viewing, server URL editing, app access control and
 * uninstall. Pressing the URL button starts ChangeUrlAsyncTask, which shows a blocking progress
 * dialog, checks the typed URL off the UI thread, then saves it and asks for a restart, or shows
 * an error. The chat-save checkbox writes through to AnySupportProperties at once. Back resets the
 * URL field to the stored value, then either finishes the activity or asks the host to return to
 * the fragment recorded by setParentFragmentIndex.
 */
package net.jallanor.anysupport.ui.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.ui.AnySupportCustomDialogFragment;
import net.jallanor.anysupport.ui.JallanorProgressDialogFragment;
import net.jallanor.anysupport.ui.customize.CustomResource;
import net.jallanor.anysupport.ui.customize.MainActivity;
import net.jallanor.anysupport.util.AnySupportUtil;
import net.jallanor.anysupportMobile.R;

public class SettingFragment extends Fragment implements View.OnClickListener{
	
	/**
	 * Accepts only INTRO, DIALER or INIT. It stays null until setParentFragmentIndex accepts one,
	 * and onBackPressed passes it to onReqChangeFragment as it is.
	 */
	private MainActivity.FragmentID mParentFragmentIndex;
	private SettingFragmentListner mMainActivity;
	/**
	 * A new task is created on each URL button press; this keeps the latest one.
	 */
	private ChangeUrlAsyncTask mChangeUrlAsyncTask = null;
	/**
	 * Created in onPreExecute and dismissed in onPostExecute of ChangeUrlAsyncTask.
	 */
	private JallanorProgressDialogFragment mConnectingProgressDialog;
	private AnySupportCustomDialogFragment mAnySupportCustomDialog;
	private AnySupportProperties mAnySupportProperties;

	public interface SettingFragmentListner{
		public void onReqChangeFragment(MainActivity.FragmentID id);
	}
	
	public SettingFragment(){
		super();
		mAnySupportProperties = AnySupportProperties.getInstance();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.screen_option_settings, container, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mMainActivity = (SettingFragmentListner)activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		CustomResource.setLogoImage(getActivity());
		CustomResource.setMainTitleImage(getActivity());
		Button btnChatRecord = (Button)getActivity().findViewById(R.id.screen_option_settings_chatbtn);
		Button btnServerAddress = (Button)getActivity().findViewById(R.id.screen_option_settings_urlbtn);
		Button btnServerAddressDefault = (Button)getActivity().findViewById(R.id.screen_option_settings_urlbtn_default);
		Button btnAppAccessManage = (Button)getActivity().findViewById(R.id.screen_option_settings_accessbtn);
		Button btnAppUninstall = (Button)getActivity().findViewById(R.id.screen_option_settings_delprogrambtn);
		EditText serverUrl = (EditText)getActivity().findViewById(R.id.screen_option_settings_urledit);
		CheckBox chatSaveCheck = (CheckBox)getActivity().findViewById(R.id.screen_option_settings_chatcheck);
		LinearLayout appAccessView = (LinearLayout)getActivity().findViewById(R.id.screen_option_settings_appaccessview);
		LinearLayout saveserverurlview = (LinearLayout)getActivity().findViewById(R.id.screen_option_setting_saveserverurlview);
		
		btnChatRecord.setOnClickListener(this);
		btnServerAddress.setOnClickListener(this);
		btnServerAddressDefault.setOnClickListener(this);
		btnAppAccessManage.setOnClickListener(this);
		btnAppUninstall.setOnClickListener(this);
		
		// The field shows the stored URL, not the default, so unsaved edits are lost when the
		// screen is rebuilt.
		serverUrl.setText(mAnySupportProperties.getServerUrl(getActivity()));
		chatSaveCheck.setChecked(mAnySupportProperties.getSaveChat(getActivity()));
		// The listener is attached after setChecked, so the initial value is not written back to
		// storage.
		chatSaveCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mAnySupportProperties.setSaveChat(getActivity(), isChecked);
			}
		});
		
        // The access control section appears only when AnySupportProperties reports the right for
        // it.
        if(!mAnySupportProperties.hasAppAcessableCheckFunctionRight()){
        	appAccessView.setVisibility(View.GONE);
        }
        // The server URL section is shown only when the customization enables it.
        if(!CustomResource.isSaveServerurlUse(getActivity())){
        	saveserverurlview.setVisibility(View.GONE);
        }
        
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onClick(View v) {
		
		EditText serverUrl = (EditText)getActivity().findViewById(R.id.screen_option_settings_urledit);
		switch(v.getId()){
		case R.id.screen_option_settings_chatbtn:
			mMainActivity.onReqChangeFragment(MainActivity.FragmentID.FRAGMENT_CHAT_LIST);
			break;
		// Nothing is stored here; the text is saved only if the background validity check
		// succeeds.
		case R.id.screen_option_settings_urlbtn:
			mChangeUrlAsyncTask = new ChangeUrlAsyncTask();
			mChangeUrlAsyncTask.execute(serverUrl.getText().toString());
			break;
		case R.id.screen_option_settings_urlbtn_default:
			// This only fills the field; the default is saved only after the URL button is pressed
			// and validation passes.
			serverUrl.setText(getResources().getString(R.string.default_server_url));
			break;
		case R.id.screen_option_settings_accessbtn:
			mMainActivity.onReqChangeFragment(MainActivity.FragmentID.FRAGMENT_APP_ACCESS_CONTROL);
			break;
		case R.id.screen_option_settings_delprogrambtn:
			AnySupportUtil.uninstallApp(getActivity(), getActivity().getPackageName());
			break;
		}
	}
	
	/**
	 * Other IDs are ignored, so an earlier accepted value is kept.
	 */
	public void setParentFragmentIndex(MainActivity.FragmentID fragmentID){
		
		if(fragmentID ==  MainActivity.FragmentID.FRAGMENT_INTRO ||
		   fragmentID ==  MainActivity.FragmentID.FRAGMENT_DIALER ||
		   fragmentID ==  MainActivity.FragmentID.FRAGMENT_INIT){
			mParentFragmentIndex = fragmentID;
		}
	}
	
	public void onBackPressed() {
		
		EditText serverUrl = (EditText)getActivity().findViewById(R.id.screen_option_settings_urledit);

		//서버주소가 초기화된경우를 대비하여 복구
		serverUrl.setText(mAnySupportProperties.getServerUrl(getActivity()));
		
		// When opened from the init screen, back closes the activity instead of switching
		// fragments.
		if(mParentFragmentIndex == MainActivity.FragmentID.FRAGMENT_INIT)
			getActivity().finish();
		else
			mMainActivity.onReqChangeFragment(mParentFragmentIndex);
		
	}
	
	/**
	 * A non-cancelable dialog whose OK finishes the activity, so the newly saved URL takes effect
	 * on the next start. No cancel button is set.
	 */
	private void showRestartDialog(){
		
		mAnySupportCustomDialog = (new AnySupportCustomDialogFragment.Builder())
		.setDialogMessage(getResources().getString(R.string.restart_check))
		.setOKButton(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		}).build();
		
		mAnySupportCustomDialog.setCancelable(false);
		
		mAnySupportCustomDialog.show(getFragmentManager(), "");
	}
	
	/**
	 * Tells the user the URL failed validation; OK only closes it, leaving the stored URL
	 * unchanged.
	 */
	private void showUrlErrorDialog(){
		
		mAnySupportCustomDialog = (new AnySupportCustomDialogFragment.Builder())
		.setDialogMessage(getResources().getString(R.string.gosetting_check))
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
	 * Made non-cancelable so the user cannot dismiss it while the URL check runs.
	 */
	private void showConnectingProgressBar(){
		
		mConnectingProgressDialog = new JallanorProgressDialogFragment(getActivity(), true);
		mConnectingProgressDialog.setCancelable(false);
		mConnectingProgressDialog.show(getFragmentManager(), "");
	}
	
	/**
	 * Only params[0] is used. It is kept in urlToChange so onPostExecute saves exactly the string
	 * that was checked, even if the field was edited meanwhile. onPreExecute and onPostExecute run
	 * on the UI thread, and doInBackground runs between them.
	 */
	public class ChangeUrlAsyncTask extends AsyncTask<String, Void, Boolean>{

		String urlToChange;
		
		@Override
		protected Boolean doInBackground(String... params) {
			
			this.urlToChange = params[0];
			return AnySupportUtil.checkUrlValidity(urlToChange);
		}
		
		@Override
		protected void onPreExecute() {
			showConnectingProgressBar();
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// The progress dialog is dismissed first so the result dialog appears without it.
			mConnectingProgressDialog.dismissAllowingStateLoss();
			
			if(result){
				mAnySupportProperties.setServerUrl(getActivity(), urlToChange);
				showRestartDialog();
			}else{
				showUrlErrorDialog();
			}
		}
		
	}

}
