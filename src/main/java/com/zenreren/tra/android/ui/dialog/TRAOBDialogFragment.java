package com.zenreren.tra.android.ui.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zenreren.tra.R;

/**
 * Message dialog with a title and one OK button. The texts and the listener are read while the
 * dialog is built, so they are set before show.
 */
public class TRAOBDialogFragment extends DialogFragment {

    private String mTitleText;
    private String mMessageText;
    private View.OnClickListener mOkListener;

    public void setTitleText(String text) { mTitleText = text; }

    public void setMessageText(String text) { mMessageText = text; }

    public void setOkOnClickListener(View.OnClickListener listener) { mOkListener = listener; }

    /** A copy the system recreates (rotation) has lost its texts and OK listener, so it closes. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null)
            dismissAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.tra_dialog_ob);

        ((TextView) dialog.findViewById(R.id.ob_dialog_title)).setText(mTitleText);
        ((TextView) dialog.findViewById(R.id.ob_dialog_message)).setText(mMessageText);
        ((Button) dialog.findViewById(R.id.ob_dialog_ok)).setOnClickListener(mOkListener);
        return dialog;
    }
}
