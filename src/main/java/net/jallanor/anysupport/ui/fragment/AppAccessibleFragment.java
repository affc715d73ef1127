/*
 * Shows the app entries stored in the app-access database and lets the user clear all of them at
 * once. Only the entries that AppAccessManager.checkExistApp returns are listed. onAttach captures
 * the host activity as the listener. onActivityCreated opens the database adapter and then calls
 * initAppList, which looks up views through the activity, so the fragment's layout must already be
 * attached. The "lift all" button goes through onClick to deleteAppList, and back presses are
 * passed to the host through onReqPrevFragment.
 */
package net.jallanor.anysupport.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import net.jallanor.anysupport.addoption.appacesscontrol.AccessAppDBAdapter;
import net.jallanor.anysupport.addoption.appacesscontrol.AccessAppListAdapter;
import net.jallanor.anysupport.addoption.appacesscontrol.AppAccessManager;
import net.jallanor.anysupport.ui.customize.CustomResource;
import net.jallanor.anysupportMobile.R;

public class AppAccessibleFragment extends Fragment implements OnClickListener {

	private ListView mAppListView = null;
	/**
	 * Adapter behind the list view; deleteAppList throws it away and installs a new empty one.
	 */
	private AccessAppListAdapter mAccessibleAppList = null;
	private AccessAppDBAdapter mAccessibleAppDB = null;

	/**
	 * Host activity, cast in onAttach and used only by onBackPressed.
	 */
	private AppAccessibleFragmentListner mMainActivity;

	public interface AppAccessibleFragmentListner {
		public void onReqPrevFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

		return inflater.inflate(R.layout.screen_accessible_app, container,
				false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_liftAll:
			deleteAppList();
			break;
		default:
			break;
		}
	}

	/**
	 * Not a Fragment override; the host has to call it explicitly.
	 */
	public void onBackPressed() {
		mMainActivity.onReqPrevFragment();
	}

	/**
	 * List에 App Init
	 */
	private void initAppList() {

		// Views are found through getActivity(), so they must be in the activity's hierarchy,
		// which is why this runs from onActivityCreated rather than onCreateView.
		mAppListView = (ListView) getActivity().findViewById(R.id.appListView);
		ArrayList<String> appList = new ArrayList<String>();
		// DB -> List 로드
		appList.addAll(mAccessibleAppDB.getAllApp());
		// app 존재여부 확인
		ArrayList<String> existAppList = AppAccessManager.checkExistApp(
				getActivity(), appList);

		// The adapter gets the filtered list from checkExistApp, not the raw database rows.
		mAccessibleAppList = new AccessAppListAdapter(getActivity(),
				R.layout.row_accessible_app, existAppList);
		mAppListView.setAdapter(mAccessibleAppList);

		Button deleteAll = (Button) getActivity().findViewById(R.id.btn_liftAll);
		deleteAll.setOnClickListener(this);
	}

	/**
	 * DB 등록 app 리스트 모두 삭제
	 */
	private void deleteAppList() {

		// The rows are read again from the database instead of taken from the adapter, so the
		// check reflects what is stored right now.
		ArrayList<String> appList = new ArrayList<String>();

		// DB -> List 로드
		appList.addAll(mAccessibleAppDB.getAllApp());

		// app 존재여부 확인
		ArrayList<String> existAppList = AppAccessManager.checkExistApp(
				getActivity(), appList);

		// If checkExistApp returns an empty list, nothing is deleted, even when the database still
		// holds rows that the check filtered out.
		if (existAppList.size() > 0) {
			mAccessibleAppDB.deleteAllApp();
			mAccessibleAppDB.dropTables();

			mAccessibleAppList.removeAll();
			mAccessibleAppList.notifyDataSetChanged();

			// A new adapter over an empty list replaces the cleared one, so the view starts from a
			// fresh empty adapter.
			mAccessibleAppList = new AccessAppListAdapter(getActivity(),
					R.layout.row_accessible_app, new ArrayList<String>());
			mAppListView.setAdapter(mAccessibleAppList);

		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the host does not implement AppAccessibleFragmentListner.
		mMainActivity = (AppAccessibleFragmentListner) activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		CustomResource.setLogoImage(getActivity());
		CustomResource.setMainTitleImage(getActivity());

		// Must exist before initAppList reads from it on the next line.
		mAccessibleAppDB = new AccessAppDBAdapter(getActivity());

		// Show 어플리케이션
		initAppList();

		super.onActivityCreated(savedInstanceState);
	}
}
