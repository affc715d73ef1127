/*
 * Builds a title-less, transparent dialog from the screen_connected layout that keeps the screen
 * on while shown. Its OK button uses the listener stored by setOnClickListener, so that method
 * must be called before the dialog is created.
 */
package net.jallanor.anysupport.ui;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import net.jallanor.anysupportMobile.R;

public class JallanorConnectedDialogFragment extends DialogFragment {

    private View.OnClickListener mButtonListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Dialog dialog = new Dialog(getActivity());

        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        dialog.setContentView(R.layout.screen_connected);

        Button btnOK = (Button) dialog.findViewById(R.id.button_alert_ok);
        // If setOnClickListener was not called first, mButtonListener is null and the button gets
        // no click handler.
        btnOK.setOnClickListener(mButtonListener);

        dialog.show();

        return dialog;
    }

    public void setOnClickListener(View.OnClickListener buttonListener) {
        mButtonListener = buttonListener;
    }
}
