/*
 * Transparent placeholder whose onStart shows a connected dialog. The host activity is finished
 * when the dialog is clicked or five seconds later, whichever comes first. onStop removes the
 * pending delayed finish.
 */
package net.jallanor.anysupport.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import net.jallanor.anysupport.ui.JallanorConnectedDialogFragment;
import net.jallanor.anysupport.ui.customize.MainActivity;
import net.jallanor.anysupportMobile.R;

public class ConnectedFragment extends Fragment {
    private JallanorConnectedDialogFragment mConnectedDialog;
    /**
     * Bound to the creating thread's Looper; it holds the delayed kill runnable so that onStop can
     * remove it.
     */
    private Handler mHandler = new Handler();

    public interface ConnectedFragmentListner {
		public void onReqChangeFragment(MainActivity.FragmentID pFragmentID);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.screen_transparent, container,
				false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs on every start, so each restart shows a new dialog and schedules a new
        // timer; the previous timer was removed in onStop.
        showConnectedDialog();
    }

    @Override
	public void onStop() {
		mHandler.removeCallbacks(mKillActivityRunnable);
		super.onStop();
	}

    private void showConnectedDialog() {
        mConnectedDialog = new JallanorConnectedDialogFragment();
        mConnectedDialog.setCancelable(true);
        mConnectedDialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // dismissAllowingStateLoss lets the dismissal go through even after the activity's
                // state has been saved.
                mConnectedDialog.dismissAllowingStateLoss();

                getActivity().finish();
            }

        });
        mConnectedDialog.show(getFragmentManager(), "");

        // 5초 후 자동 종료
        mHandler.postDelayed(mKillActivityRunnable, 5000);
    }

    /**
     * Runs five seconds after the dialog is shown unless onStop removes it first; it dismisses the
     * dialog and then finishes the host activity.
     */
    private Runnable mKillActivityRunnable = new Runnable() {
        @Override
        public void run() {
            if(mConnectedDialog != null)
                mConnectedDialog.dismissAllowingStateLoss();

            getActivity().finish();
        }
    };
}
