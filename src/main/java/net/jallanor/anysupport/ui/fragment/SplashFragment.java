package net.jallanor.anysupport.ui.fragment;

import androidx.fragment.app.Fragment;

import net.jallanor.anysupport.ui.customize.MainActivity;

// SHELL (coordinator): compiles only; the screens issue (issue 4) writes it.
public class SplashFragment extends Fragment {

	public interface SplashFragmentListner {
		void onReqChangeFragment(MainActivity.FragmentID fragmentIndex);
	}

	public void onServiceConnected() {
	}
}
