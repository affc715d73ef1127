/*
 * Shows a title-less progress dialog on a transparent background with a message and a cancel
 * button, and keeps the screen on while it is up. The constructors fix the context, message and
 * simple mode. The cancel listener is set afterwards through setCancelOnClickListener and is only
 * read when onCreateDialog builds the dialog, so it must be set before the fragment is shown.
 */
package net.jallanor.anysupport.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import net.jallanor.anysupportMobile.R;

public class JallanorProgressDialogFragment extends DialogFragment {

	/**
	 * When true, onCreateDialog hides both the cancel button and the message text.
	 */
	private boolean mSimpleUI = false;
	private String mProgressText = "";
	protected Context mContext;
	
	private View.OnClickListener mButtonCancelListener;

	/**
	 * For the system when it recreates the dialog (rotation, process restore); onCreate then
	 * closes it, since its owner and cancel listener are gone.
	 */
	public JallanorProgressDialogFragment() {
	}

	public JallanorProgressDialogFragment(Context ctx) {
		mContext = ctx;
		mProgressText = mContext.getResources().getString(R.string.progress_message);
	}

	public JallanorProgressDialogFragment(Context ctx, String progressText) {
		mContext = ctx;
		mProgressText = progressText;

	}

	public JallanorProgressDialogFragment(Context ctx, boolean simpleUI) {
		mContext = ctx;
		mSimpleUI = simpleUI;
		mProgressText = mContext.getResources().getString(R.string.progress_message);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
			dismissAllowingStateLoss();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Dialog dialog = new Dialog(getActivity());
		// Window features must be requested before setContentView below, otherwise the framework
		// throws.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		dialog.setContentView(R.layout.jallanor_progress_bar);
		
        Button btnCancel = (Button)dialog.findViewById(R.id.button_alert_cancel);

        // A null listener leaves the button visible but doing nothing when tapped.
        if (mSimpleUI) {
        	btnCancel.setVisibility(View.GONE);
		}else {
			btnCancel.setOnClickListener(mButtonCancelListener);
		}
        
        TextView textView = (TextView)dialog.findViewById(R.id.progress_title);
        textView.setText(mProgressText);

        if (mSimpleUI) {
        	textView.setVisibility(View.GONE);
		}
        
		return dialog;
	}

	public void setCancelOnClickListener(View.OnClickListener listener) {
		mButtonCancelListener = listener;
	}

}
