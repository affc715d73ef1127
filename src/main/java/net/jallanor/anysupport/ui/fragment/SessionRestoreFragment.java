/*
 * Shows the screen used while a session is being restored: the agent's name and phone, a clock
 * with connection start and elapsed time, and an End button. The host activity must implement
 * SessionRestoreFragmentListner; onAttach casts it, and only onDisconnectedByAgent is called here.
 * Both End and onBackPressed, which the host calls, open a non-cancelable confirmation whose OK
 * asks the host to disconnect. Clock formatting matches MainFragment.
 */
package net.jallanor.anysupport.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Calendar;
import java.util.Locale;

import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.ui.AnySupportCustomDialogFragment;
import net.jallanor.anysupport.ui.customize.CustomResource;
import net.jallanor.anysupport.ui.customize.MainActivity;
import net.jallanor.anysupportMobile.R;

public class SessionRestoreFragment extends Fragment implements View.OnClickListener{
	
	private Chronometer mChronometerTime;
	/**
	 * Host activity cast in onAttach; a ClassCastException is thrown if it lacks the interface.
	 */
	private SessionRestoreFragmentListner mMainActivity;
	private AnySupportCustomDialogFragment mAnySupportCustomDialog;	
	private AnySupportProperties mAnySupportProperties;

	public interface SessionRestoreFragmentListner{
		public void onReqPrevFragment();
		public void onReqChangeFragment(MainActivity.FragmentID id);
		public void onDisconnectedByAgent();
	}
	
	public SessionRestoreFragment() {
		super();
		mAnySupportProperties = AnySupportProperties.getInstance();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		return inflater.inflate(R.layout.screen_sessionrestore, container, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mMainActivity = (SessionRestoreFragmentListner)activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		CustomResource.setLogoImage(getActivity());
		CustomResource.setMainTitleImage(getActivity());
		// Views are found through the activity because the fragment's layout is already attached
		// to it at this point.
		mChronometerTime = (Chronometer)getActivity().findViewById(R.id.screen_main_text_time);
		TextView textViewName = (TextView)getActivity().findViewById(R.id.screen_main_text_name);
		TextView textViewPhone = (TextView)getActivity().findViewById(R.id.screen_main_text_phone);
		Button btnEnd = (Button)getActivity().findViewById(R.id.button_end);
		
		mChronometerTime.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
			@Override
			public void onChronometerTick(Chronometer chronometer) {
				
				mChronometerTime.setText(elapsedTimetoString());
			}
		});
		// The base is the shared connection start time, so the clock continues from when the
		// session began, not from when this screen opened.
		mChronometerTime.setBase(mAnySupportProperties.mConnectionStartTime);
		mChronometerTime.start();
		
		textViewName.setText(mAnySupportProperties.mAgentName);
		textViewPhone.setText(mAnySupportProperties.mAgentPhone);
		
		btnEnd.setOnClickListener(this);
		
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()){
		case R.id.button_end:
			showExitDialog();
			break;
		}
	}

	public void onBackPressed() {
		showExitDialog();
	}
	
	@Override
	public void onDestroyView() {
		// Stops the clock so its tick listener does not run once the view is destroyed.
		mChronometerTime.stop();
		super.onDestroyView();
	}

	/**
	 * For example, a base of 09:00:00 read at 09:01:10 gives 70 seconds, so "09:00:00 (01:10
	 * label)". Minutes are not wrapped into hours.
	 */
	private String elapsedTimetoString(){
		
		long elapedTime;
		
		elapedTime = (System.currentTimeMillis() - mChronometerTime.getBase()) / 1000;
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(mChronometerTime.getBase());
		
		long sec = elapedTime % 60;
		long min = elapedTime / 60;
		
		return String.format(Locale.getDefault(), "%02d:%02d:%02d (%02d:%02d %s)",
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE),
				calendar.get(Calendar.SECOND),
				min,
				sec,
				getResources().getString(R.string.screen_main_time_elapsed));
	}
	
	/**
	 * Each call builds and shows a new dialog and stores it in the field. OK notifies the host
	 * before dismissing; Cancel only dismisses.
	 */
	private void showExitDialog(){
		
		mAnySupportCustomDialog = (new AnySupportCustomDialogFragment.Builder())
		.setDialogMessage(getResources().getString(R.string.dialog_msg_quit))
		.setOKButton(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mMainActivity.onDisconnectedByAgent();
				mAnySupportCustomDialog.dismissAllowingStateLoss();
				
			}
		}).setCancelButton(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAnySupportCustomDialog.dismissAllowingStateLoss();
			}
		}).build();
		
		mAnySupportCustomDialog.setCancelable(false);
		
		mAnySupportCustomDialog.show(getFragmentManager(), "");
	}
	
}
