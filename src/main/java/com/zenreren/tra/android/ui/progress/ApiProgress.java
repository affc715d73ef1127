package com.zenreren.tra.android.ui.progress;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zenreren.tra.R;

/**
 * Wait dialog with a message, shown while a request is out. Its cancel button
 * (R.id.api_cancelButton) starts with the visibility given and shows once a listener is set.
 */
public class ApiProgress {

    private Dialog mDialog;

    public ApiProgress(Activity activity, String text, int cancelVisibility) {
        mDialog = new Dialog(activity);
        mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setContentView(R.layout.tra_api_progress);
        mDialog.setCancelable(false);
        ((TextView) mDialog.findViewById(R.id.api_progress_text)).setText(text);
        mDialog.findViewById(R.id.api_cancelButton).setVisibility(cancelVisibility);
    }

    public void setCancelButtonListener(View.OnClickListener listener) {
        View cancel = mDialog.findViewById(R.id.api_cancelButton);
        cancel.setOnClickListener(listener);
        cancel.setVisibility(View.VISIBLE);
    }

    public void show() {
        mDialog.show();
    }

    public void dismiss() {
        mDialog.dismiss();
    }
}
