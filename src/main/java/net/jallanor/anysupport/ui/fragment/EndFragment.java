/*
 * Shows the summary screen after a support session ends: the start and end times and the agent's
 * name and phone number, read from AnySupportProperties. After filling the views it wakes any
 * thread waiting on mIsEndFragmentWait. The exit button closes the activity and ends the whole
 * process.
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

import java.util.Calendar;
import java.util.Locale;

import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.ui.customize.CustomResource;
import net.jallanor.anysupport.util.AnySupportLog;
import net.jallanor.anysupportMobile.R;

public class EndFragment extends Fragment  implements View.OnClickListener {

	private static final String TAG = "DEV";

	public interface EndFragmentListner {
		void onReqPrevFragment();
	}
	
	private AnySupportProperties mAnySupportProperties = AnySupportProperties.getInstance();
	private EndFragmentListner mMainActivity;
		
	public EndFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.screen_end, container,
				false);
	}

	@Override
	public void onAttach(Activity activity){
		super.onAttach(activity);
		mMainActivity = (EndFragmentListner) activity;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		CustomResource.setLogoImage(getActivity());
		CustomResource.setMainTitleImage(getActivity());

		TextView textViewStartTime = (TextView) getActivity().findViewById(R.id.screen_end_text_start_time);
		TextView textViewEndTime = (TextView) getActivity().findViewById(R.id.screen_end_text_end_time);
		TextView textViewName = (TextView) getActivity().findViewById(R.id.screen_end_text_name);
		TextView textViewPhone = (TextView) getActivity().findViewById(R.id.screen_end_text_phone);
		Button btnAppExit = (Button) getActivity().findViewById(R.id.button_end_app_exit);

		// Both times are stored as epoch milliseconds and formatted by timeToString.
		textViewStartTime.setText(timeToString(mAnySupportProperties.getLongInformation(getActivity(), "START_TIME")));
		textViewEndTime.setText(timeToString(mAnySupportProperties.getLongInformation(getActivity(), "END_TIME")));
		textViewName.setText(mAnySupportProperties.getInformation(getActivity(), "AGENT_NAME"));
		textViewPhone.setText(mAnySupportProperties.getInformation(getActivity(), "AGENT_PHONE"));

		btnAppExit.setOnClickListener(this);

		// notifyAll needs the monitor of the object it is called on, hence the synchronized block.
		// It wakes every thread waiting for this screen to be built.
		synchronized (mAnySupportProperties.mIsEndFragmentWait) {
			AnySupportLog.v(TAG, String.format("[Main] EndFragment started"));
			mAnySupportProperties.mIsEndFragmentWait.notifyAll();
		}

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onClick(View v) {
		
		if (v.getId() == R.id.button_end_app_exit)
			onBackPressed();
	}

	/**
	 * finish alone would leave the process running; System.exit(0) then terminates it.
	 */
	public void onBackPressed() {

		getActivity().finish();
		System.exit(0);
	}

	/**
	 * Only the time of day survives, in the device's default time zone. A value 3 h 5 min 9 s
	 * after local midnight prints as "03:05:09" whatever its date.
	 */
	private String timeToString(long time) {
		int hour;
		int minute;
		int second;

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);

		hour = calendar.get(Calendar.HOUR_OF_DAY);
		minute = calendar.get(Calendar.MINUTE);
		second = calendar.get(Calendar.SECOND);

		return String.format(Locale.getDefault(), "%02d:%02d:%02d", hour, minute, second);
	}
}
