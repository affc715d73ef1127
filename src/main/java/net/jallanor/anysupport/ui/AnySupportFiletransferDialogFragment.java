/*
 * Shows a two-button confirmation dialog with an optional check box, set up through the nested
 * Builder. build copies the builder's texts, listeners and check-box settings into a new fragment,
 * and onCreateDialog creates a plain window that initControls fills from one fixed layout.
 * performOkClick and performCancelClick fire the same listeners as a tap, and isChecked reads the
 * check box from the live dialog. Listeners are not saved, so an instance the system recreates
 * dismisses itself in onCreate.
 */
package net.jallanor.anysupport.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import net.jallanor.anysupportMobile.R;

public class AnySupportFiletransferDialogFragment extends DialogFragment
{
	public static class Builder
	{
		private String mButtonTextOk;
		private String mButtonTextCancel;
		private String mDialogMessage;
		/**
		 * Stays false unless setCheckButton(true, ...) is called; false hides the check box.
		 */
		private boolean mCheckEnable;
		private String mCheckButtonMessage;
		private View.OnClickListener mButtonOkListener;
		private View.OnClickListener mButtonCancelListener;

		public Builder setOKButton(String buttonText, View.OnClickListener listener)
		{
			mButtonTextOk = buttonText;
			mButtonOkListener = listener;

			return this;
		}

		/**
		 * Leaves the text null, so the button keeps the label from the layout.
		 */
		public Builder setOKButton(View.OnClickListener listener)
		{
			mButtonOkListener = listener;

			return this;
		}

		public Builder setCancelButton(String buttonText, View.OnClickListener listener)
		{
			mButtonTextCancel = buttonText;
			mButtonCancelListener = listener;

			return this;
		}

		public Builder setCancelButton(View.OnClickListener listener)
		{
			mButtonCancelListener = listener;

			return this;
		}

		/**
		 * The text is used only when enable is true.
		 */
		public Builder setCheckButton(boolean enable, String buttonText)
		{
			mCheckEnable = enable;
			mCheckButtonMessage = buttonText;

			return this;
		}

		public Builder setDialogMessage(String dialogMessage)
		{
			mDialogMessage = dialogMessage;
			return this;
		}

		public AnySupportFiletransferDialogFragment build()
		{
			return new AnySupportFiletransferDialogFragment(this);
		}
	}

	/* 2중 선택에 들어가는 위젯들 */
	private Button mButtonOk;
	private Button mButtonCancel;

	/* 2중 선택에 들어가는 버튼의 텍스트 */
	private String  mButtonTextOk;
	private String  mButtonTextCancel;
	private String mCheckButtonMessage;

	// 다이얼로그 메시지
	private String mDialogMessage;

	private boolean mCheckEnable;

	// 두 선택의 리스너
	private View.OnClickListener mButtonOkListener;
	private View.OnClickListener mButtonCancelListener;

	/**
	 * For the system when it recreates the dialog (rotation, process restore); onCreate then
	 * closes it, since its listeners are gone and the activity asks anew.
	 */
	public AnySupportFiletransferDialogFragment()
	{
	}

	/**
	 * Copies the values at build time, so later builder calls do not change this dialog.
	 */
	private AnySupportFiletransferDialogFragment(Builder builder)
	{
		mButtonTextOk = builder.mButtonTextOk;
		mButtonTextCancel = builder.mButtonTextCancel;

		mDialogMessage = builder.mDialogMessage;
		mCheckButtonMessage = builder.mCheckButtonMessage;

		mButtonOkListener = builder.mButtonOkListener;
		mButtonCancelListener = builder.mButtonCancelListener;

		mCheckEnable = builder.mCheckEnable;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
			dismissAllowingStateLoss();
	}

	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The title feature is requested before initControls calls setContentView, as the window
		// requires.
		Dialog dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		initControls(dialog);

		dialog.show();
		return dialog;
	}

	/**
	 * Has no effect until onCreateDialog has assigned the button.
	 */
	public void performOkClick()
	{
		if (mButtonOk != null)
			mButtonOk.performClick();
	}

	public void performCancelClick()
	{
		if (mButtonCancel != null)
			mButtonCancel.performClick();
	}

	/**
	 * Needs a created dialog, since getDialog() returns null before one exists; a hidden check box
	 * still reports its state.
	 */
	public boolean isChecked()
	{
		CheckBox checkBox = (CheckBox) getDialog().findViewById(R.id.check_transfer);
		return checkBox.isChecked();
	}

	/** 다이얼로그의 컨트롤 초기화 **/
	private void initControls(Dialog dialog)
	{
		dialog.setContentView(R.layout.jallanor_dialog_file_transfer);

		TextView dialogMessage = (TextView) dialog.findViewById(R.id.text_dialog_message);
		dialogMessage.setText(mDialogMessage);

		mButtonOk = (Button) dialog.findViewById(R.id.button_dialog_ok);
		mButtonCancel = (Button) dialog.findViewById(R.id.button_dialog_cancel);

		if(mButtonOk != null)
		{
			if(mButtonTextOk != null)
				mButtonOk.setText(mButtonTextOk);
		}
		// A null listener leaves the button without a click handler.
		mButtonOk.setOnClickListener(mButtonOkListener);

		if(mButtonCancel != null)
		{
			if(mButtonTextCancel != null)
				mButtonCancel.setText(mButtonTextCancel);
		}
		mButtonCancel.setOnClickListener(mButtonCancelListener);

		CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.check_transfer);

		if (mCheckEnable) {
			checkBox.setText(mCheckButtonMessage);
		} else {
			// GONE also frees the box's space in the layout instead of leaving a blank gap.
			checkBox.setVisibility(View.GONE);
		}
	}
}
