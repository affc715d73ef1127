package com.zenreren.tra.android.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zenreren.tra.R;
import com.zenreren.tra.android.data.TRAProperties;
import com.zenreren.tra.android.ui.PreActivity;

/**
 * Splash screen. After a moment it asks the host to start and bind TRAMainService; once the
 * service is connected it hands over to the login screen.
 */
public class SplashFragment extends Fragment {

    public interface SplashFragmentListener {
        void onReqChangeFragment(PreActivity.FragmentID name);
        void readyToService();
    }

    private static final long SPLASH_TIME = 1000;

    private SplashFragmentListener mListener;
    private Handler mHandler;

    public SplashFragment() {}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mListener = (SplashFragmentListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tra_screen_splash, container, false);
        mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mListener.readyToService();
            }
        }, SPLASH_TIME);
        return view;
    }

    /**
     * The splash pass lets the login screen sign in by itself once, when an account is remembered.
     */
    public void onServiceConnected() {
        TRAProperties.getInstance().setIsPassSplash(true);
        mListener.onReqChangeFragment(PreActivity.FragmentID.FRAGMENT_LOGIN);
    }

    public void onBackPressed() {
        // The splash waits for the service: back is ignored.
    }
}
