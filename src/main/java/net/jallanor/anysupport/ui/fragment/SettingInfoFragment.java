/*
 * Shows an information screen with the main app and add-on version names and a button that opens
 * the configured server URL through AnySupportUtil.openURL. Back asks the host activity, which
 * must implement SettingInfoFragmentListner, to return to the previous fragment.
 */
package net.jallanor.anysupport.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.ui.customize.CustomResource;
import net.jallanor.anysupport.util.AnySupportUtil;
import net.jallanor.anysupportMobile.R;

public class SettingInfoFragment extends Fragment implements View.OnClickListener{

	private SettingInfoFragmentListner mMainActivity;
	private AnySupportProperties mAnySupportProperties;

	public interface SettingInfoFragmentListner{
		public void onReqPrevFragment();
	}
	
	public SettingInfoFragment(){
		super();
		mAnySupportProperties = AnySupportProperties.getInstance();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.screen_option_info, container, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fails with a ClassCastException if the host activity does not implement
		// SettingInfoFragmentListner.
		mMainActivity = (SettingInfoFragmentListner)activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		CustomResource.setLogoImage(getActivity());
		CustomResource.setMainTitleImage(getActivity());
		TextView appVersionName = (TextView)getActivity().findViewById(R.id.screen_option_info_appver);
		TextView addonVersionName = (TextView)getActivity().findViewById(R.id.screen_option_info_addonver);
		Button btnOpenWeb = (Button)getActivity().findViewById(R.id.button_option_info_web);
		
		btnOpenWeb.setOnClickListener(this);
		
		// Versions are read fresh each time the view is built, so they match the installed apps at
		// that time.
		appVersionName.setText(mAnySupportProperties.getMainAppVersionNanme(getActivity()));
		addonVersionName.setText(mAnySupportProperties.getAddonAppVersionNanme(getActivity()));
	
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.button_option_info_web:
			// Opens whatever server URL is stored now, which SettingFragment can change.
			AnySupportUtil.openURL(getActivity(), mAnySupportProperties.getServerUrl(getActivity()));
			break;
		}

	}

	/**
	 * Called by the host activity; this fragment does not pick a target but defers to
	 * onReqPrevFragment.
	 */
	public void onBackPressed() {
		mMainActivity.onReqPrevFragment();
	}
	
}
