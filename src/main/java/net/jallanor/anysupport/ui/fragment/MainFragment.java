/*
 * Shows the in-session screen: the agent's name and phone, a clock with the connection start time
 * and elapsed time, and buttons to pause screen sharing, open chat or end the session. Each
 * control reports to the host activity through MainFragmentListner, which onAttach requires the
 * activity to implement. The pause state is also kept in the shared AnySupportProperties
 * singleton, so a rebuilt view reopens in the same state. The host calls onBackPressed,
 * onScreenSharingResumeByAgent and onSessionRestored, which look up views through getActivity and
 * so need the layout to be created first.
 */
package net.jallanor.anysupport.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import java.util.Calendar;
import java.util.Locale;

import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.ui.AnySupportCustomDialogFragment;
import net.jallanor.anysupport.ui.JallanorProgressDialogFragment;
import net.jallanor.anysupport.ui.customize.CustomResource;
import net.jallanor.anysupport.ui.customize.MainActivity;
import net.jallanor.anysupportMobile.R;

public class MainFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

	/**
	 * Clock view whose base is the connection start time; the tick listener replaces its default
	 * text with the elapsedTimetoString format.
	 */
	private Chronometer mChronometerTime;
	/**
	 * Host activity, cast in onAttach, that receives pause, chat and disconnect requests.
	 */
	private MainFragmentListner mMainActivity;
	/**
	 * Progress dialog shown while a session restores; it stays null until
	 * showSessionRestroingProgressBar runs, so every dismiss checks for null first.
	 */
	private JallanorProgressDialogFragment mConnectingProgressDialog;
	/**
	 * Most recent exit confirmation dialog; each showExitDialog call replaces it.
	 */
	private AnySupportCustomDialogFragment mAnySupportCustomDialog;
	private AnySupportProperties mAnySupportProperties;
	
	/**
	 * Callbacks the host activity must provide; onAttach fails with a ClassCastException if the
	 * activity does not implement them.
	 */
	public interface MainFragmentListner{
		public void onReqPause(boolean isPause);
		public void onReqPrevFragment();
		public void onReqChangeFragment(MainActivity.FragmentID id);
		public void onDisconnectedByAgent();
	}
	
	public MainFragment(){
		super();
		mAnySupportProperties = AnySupportProperties.getInstance();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.screen_main, container, false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mMainActivity = (MainFragmentListner)activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		CustomResource.setLogoImage(getActivity());
		CustomResource.setMainTitleImage(getActivity());
		// Views are found through the activity, which works because this fragment's layout is
		// already in the activity's hierarchy by onActivityCreated.
		mChronometerTime = (Chronometer)getActivity().findViewById(R.id.screen_main_text_time);
		TextView textViewName = (TextView)getActivity().findViewById(R.id.screen_main_text_name);
		TextView textViewPhone = (TextView)getActivity().findViewById(R.id.screen_main_text_phone);
		ToggleButton btnPause = (ToggleButton)getActivity().findViewById(R.id.button_main_app_pause);
		Button btnChat = (Button)getActivity().findViewById(R.id.button_chat);
		Button btnEnd = (Button)getActivity().findViewById(R.id.button_end);
		
		mChronometerTime.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
			@Override
			public void onChronometerTick(Chronometer chronometer) {
				
				mChronometerTime.setText(elapsedTimetoString());
			}
		});
		// elapsedTimetoString treats this base as wall-clock milliseconds, comparing it with
		// System.currentTimeMillis and formatting it as a time of day.
		mChronometerTime.setBase(mAnySupportProperties.mConnectionStartTime);
		mChronometerTime.start();
		
		textViewName.setText(mAnySupportProperties.mAgentName);
		textViewPhone.setText(mAnySupportProperties.mAgentPhone);
		
		btnPause.setOnCheckedChangeListener(this);
		btnChat.setOnClickListener(this);
		btnEnd.setOnClickListener(this);
		
		// The pause button is hidden when capture is not permitted, or when either Lollipop
		// capture method is chosen but capture has not started; in every other case it is shown.
		if(mAnySupportProperties.mScreenCaptureMethod == AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_NOT_PERMITTED ||
		  (mAnySupportProperties.mScreenCaptureMethod == AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_LOLLIPOP && !mAnySupportProperties.mLollipopScreenCaptureStarted)||
		  (mAnySupportProperties.mScreenCaptureMethod == AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_LOLLIPOP_SAMSUNG && !mAnySupportProperties.mLollipopScreenCaptureStarted)){
			
			hidePauseButton();
		}else{
			showPauseButton();
		}
		
		// The listener is already attached, so setChecked(true) runs onCheckedChanged if the
		// button was unchecked, and that reports onReqPause(true) to the activity again.
		if(mAnySupportProperties.mIsScreenSharingPaused.get()){
			btnPause.setBackgroundResource(R.drawable.main_toggle_play);
			btnPause.setChecked(true);
		}
		
		
		// While a restore is in progress, a blocking progress dialog covers the screen until
		// onSessionRestored or the exit dialog dismisses it.
		if(mAnySupportProperties.mIsSessionResotring.get()){
			showSessionRestroingProgressBar();
		}
			
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		
		// Chat swaps to the chat fragment; End does not disconnect at once but asks for
		// confirmation first.
		switch(v.getId()){
		case R.id.button_chat:
			mMainActivity.onReqChangeFragment(MainActivity.FragmentID.FRAGMENT_CHAT);
			break;
		case R.id.button_end:
			showExitDialog();
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		switch(buttonView.getId()){
		case R.id.button_main_app_pause:
			// Checked means paused and shows the play image. The shared flag is set before the
			// activity is notified, so the activity reads the new state.
			if(isChecked){
				buttonView.setBackgroundResource(R.drawable.main_toggle_play);
				mAnySupportProperties.mIsScreenSharingPaused.set(true);
				mMainActivity.onReqPause(true);
			}else{
				buttonView.setBackgroundResource(R.drawable.main_toggle_stop);
				mAnySupportProperties.mIsScreenSharingPaused.set(false);
				mMainActivity.onReqPause(false);
			}
			break;
		}
	}
	
	
	/**
	 * Called by the host activity; back never leaves the session directly and only opens the exit
	 * confirmation.
	 */
	public void onBackPressed() {
		showExitDialog();
	}
	
	public void onScreenSharingResumeByAgent(){
		ToggleButton btnPause = (ToggleButton)getActivity().findViewById(R.id.button_main_app_pause);
		// With the listener attached, unchecking runs onCheckedChanged, which clears the paused
		// flag and calls onReqPause(false). If the button is already unchecked, nothing fires and
		// only the image below is set.
		btnPause.setChecked(false);
		btnPause.setBackgroundResource(R.drawable.main_toggle_stop);	
	}

	/**
	 * Closes whichever dialogs were created, using dismissAllowingStateLoss so this also works
	 * after the activity has saved its state. It then shows a reconnect toast, except in the
	 * Bluebird version, and finishes the activity.
	 */
	public void onSessionRestored(){ 
		
		if(mConnectingProgressDialog != null)
			mConnectingProgressDialog.dismissAllowingStateLoss();
		
		if(mAnySupportCustomDialog != null)
			mAnySupportCustomDialog.dismissAllowingStateLoss();
				
		String message;
		message = getResources().getString(R.string.toast_session_reconnected);
		if(!CustomResource.isBluebirdVer())Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_LONG).show();
		
		getActivity().finish();
	}
	
	@Override
	public void onDestroyView() {
		// Stops ticks so the listener no longer updates the clock after the view is gone.
		mChronometerTime.stop();
		super.onDestroyView();
	}

	/**
	 * Formats start time and elapsed minutes. For example, a base of 10:15:30 local time read at
	 * 10:18:05 gives 155 seconds, so min 2 and sec 35, and the text "10:15:30 (02:35 label)".
	 * Minutes are not folded into hours, so 75 minutes prints as 75.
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
	
	private void hidePauseButton(){
		
		ToggleButton btnPause = (ToggleButton)getActivity().findViewById(R.id.button_main_app_pause);
		Button btnChat = (Button)getActivity().findViewById(R.id.button_chat);
		RelativeLayout.LayoutParams btnChatLayoutParam;
		
		// Acting only while the button is visible keeps repeated calls from editing the layout
		// rules again. The chat button moves from right alignment to the center so it does not sit
		// off-center beside the gap.
		if(btnPause.getVisibility() == View.VISIBLE){
			btnChatLayoutParam = (RelativeLayout.LayoutParams)btnChat.getLayoutParams();
			btnChatLayoutParam.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			btnChatLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
			btnChat.setLayoutParams(btnChatLayoutParam);
			btnPause.setVisibility(View.GONE);
		}
	}
	
	private void showPauseButton(){
		
		ToggleButton btnPause = (ToggleButton)getActivity().findViewById(R.id.button_main_app_pause);
		Button btnChat = (Button)getActivity().findViewById(R.id.button_chat);
		RelativeLayout.LayoutParams btnChatLayoutParam;
		
		// This mirrors hidePauseButton: it acts only when the button is gone, and it moves chat
		// back to the right before showing pause.
		if(btnPause.getVisibility() == View.GONE){
			btnChatLayoutParam = (RelativeLayout.LayoutParams)btnChat.getLayoutParams();
			btnChatLayoutParam.removeRule(RelativeLayout.CENTER_IN_PARENT);
			btnChatLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			btnChat.setLayoutParams(btnChatLayoutParam);
			btnPause.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Builds a non-cancelable Yes/No dialog. OK closes any restore progress dialog, asks the
	 * activity to disconnect through onDisconnectedByAgent, then closes itself. Cancel only closes
	 * the dialog. The listeners read mAnySupportCustomDialog when clicked.
	 */
	private void showExitDialog(){
		
		mAnySupportCustomDialog = (new AnySupportCustomDialogFragment.Builder())
		.setDialogMessage(getResources().getString(R.string.dialog_msg_quit))
		.setOKButton(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(mConnectingProgressDialog != null)
					mConnectingProgressDialog.dismissAllowingStateLoss();
				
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
	
	/**
	 * Non-cancelable progress dialog; its cancel button opens the exit confirmation on top instead
	 * of closing the progress dialog.
	 */
	private void showSessionRestroingProgressBar(){
		
		mConnectingProgressDialog = new JallanorProgressDialogFragment(getActivity(), getActivity().getResources().getString(R.string.screen_end_message_02));
		mConnectingProgressDialog.setCancelable(false);
		mConnectingProgressDialog.setCancelOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showExitDialog();
			}
		});
		
		mConnectingProgressDialog.show(getFragmentManager(), "");
	}

}
