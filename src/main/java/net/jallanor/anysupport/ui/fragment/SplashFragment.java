package net.jallanor.anysupport.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import net.jallanor.anysupport.ui.customize.CustomResource;
import net.jallanor.anysupport.ui.customize.MainActivity;
import net.jallanor.anysupportMobile.R;

/**
 * First screen. It stays until MainActivity has bound the service, then moves to the start-up
 * checks, which talk to the service at once.
 */
public class SplashFragment extends Fragment {

	public interface SplashFragmentListner {
		void onReqChangeFragment(MainActivity.FragmentID fragmentIndex);
	}

	private SplashFragmentListner mMainActivity;

	public SplashFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		if (getResources().getInteger(R.integer.screenOrientation) == 0)
			return inflater.inflate(R.layout.screen_splash_land, container, false);
		return inflater.inflate(R.layout.screen_splash, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		CustomResource.setLogoImage(getActivity());
		CustomResource.setSubTitleImage(getActivity());

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mMainActivity = (SplashFragmentListner) activity;
	}

	public void onServiceConnected() {
		mMainActivity.onReqChangeFragment(MainActivity.FragmentID.FRAGMENT_INIT);
	}
}
