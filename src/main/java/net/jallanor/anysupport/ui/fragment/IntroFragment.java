/*
 * Shows the first screen, with an OK button that asks the hosting activity to switch to the dialer
 * and a menu button for help, version information and settings. The host must implement
 * IntroFragmentListner, and every navigation goes through its onReqChangeFragment. MenuID's
 * ordinals serve as the context menu's item ids here and in DialerFragment, so showMenu and
 * ContextMenuClickListener depend on the same enum order.
 */
package net.jallanor.anysupport.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import net.jallanor.anysupport.ui.AnySupportCustomContextMenu;
import net.jallanor.anysupport.ui.customize.CustomResource;
import net.jallanor.anysupport.ui.customize.MainActivity;
import net.jallanor.anysupportMobile.R;

public class IntroFragment extends Fragment implements View.OnClickListener {

	public interface IntroFragmentListner {
		public void onReqChangeFragment(final MainActivity.FragmentID fragmentid);
	}
	
	/**
	 * Constants are identified by ordinal in the context menu, so adding or reordering them
	 * changes the ids that both fragments pass and decode.
	 */
	public enum MenuID {
		MENU_ITEM_HELP,
		MENU_ITEM_SETTING,
		MENU_ITEM_VER_INFO
	}
	
	private IntroFragmentListner mMainActivity;
	private AnySupportCustomContextMenu mContextMenu;

	public IntroFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// The default layout is always inflated first. When the customized name contains "luna", a
		// second inflate replaces it and the first view is discarded.
		View view = inflater.inflate(R.layout.screen_intro, container,
				false);

		if ((CustomResource.getCutomizedName(getActivity()).contains("luna")))
			view = inflater.inflate(R.layout.screen_intro_tg, container,
					false);

		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		CustomResource.setLogoImage(getActivity());
		CustomResource.setMainTitleImage(getActivity());
		
		Button btnOK = (Button) getActivity().findViewById(R.id.intro_btn_ok);
		Button btnMenu = (Button) getActivity().findViewById(R.id.btn_menu);

		btnOK.setOnClickListener(this);
		btnMenu.setOnClickListener(this);

		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		// The cast fails with a ClassCastException if the activity does not implement
		// IntroFragmentListner.
		mMainActivity = (IntroFragmentListner) activity;
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.intro_btn_ok:
			mMainActivity.onReqChangeFragment(MainActivity.FragmentID.FRAGMENT_DIALER);
			break;
		case R.id.btn_menu:
			showMenu();
			break;
		}
	}

	private void showMenu() {

		mContextMenu = new AnySupportCustomContextMenu(getActivity());

		// Samsung Life builds have no help item; version info and settings are always present.
		if(!CustomResource.IsSamsungLifeVer()) {
			mContextMenu.addItem(getResources().getString(R.string.intro_menu_help), R.drawable.menu_help,
					MenuID.MENU_ITEM_HELP.ordinal());
		}
		mContextMenu.addItem(getResources().getString(R.string.intro_menu_verinfo), R.drawable.menu_help,
				MenuID.MENU_ITEM_VER_INFO.ordinal());
		mContextMenu.addItem(getResources().getString(R.string.intro_menu_setting), R.drawable.menu_setting,
				MenuID.MENU_ITEM_SETTING.ordinal());
		mContextMenu.setOnClickListener(new ContextMenuClickListener());
		mContextMenu.show(getFragmentManager(), "");
	}

	class ContextMenuClickListener implements AnySupportCustomContextMenu.IconContextMenuOnClickListener {

		@Override
		public void onClick(int menuId) {
			// Converts the ordinal registered in showMenu back into its enum constant.
			MenuID buttonID = MenuID.values()[menuId];
			switch (buttonID) {
			case MENU_ITEM_HELP:
				// Opens the help URL string resource with an ACTION_VIEW intent, leaving the
				// choice of handling app to the system.
				startActivity(new Intent("android.intent.action.VIEW", Uri.parse(getString(R.string.help_url))));
				break;
			case MENU_ITEM_SETTING:
				mMainActivity.onReqChangeFragment(MainActivity.FragmentID.FRAGMENT_SETTING);
				break;
			case MENU_ITEM_VER_INFO:
				mMainActivity.onReqChangeFragment(MainActivity.FragmentID.FRAGMENT_SETTING_INFO);
				break;
			default:
				break;
			}
		}
	}
	
}
