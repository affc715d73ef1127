/*
 * Runs the splash and login screens in one container and links them to TRAMainService through
 * Messengers. onCreate picks the first fragment from the launch extras and swaps it in.
 * readyToService, a callback from a fragment listener interface, then starts and/or binds the
 * service. Once bound, the activity registers its own Messenger as the reply target, so answers to
 * login requests (what 6) reach MainMessageHandler and are passed to the login fragment. onDestroy
 * unregisters and unbinds, and onReqExit also stops the service.
 */
package com.zenreren.tra.android.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenreren.tra.R;
import com.zenreren.tra.android.data.TRAProperties;
import com.zenreren.tra.android.service.TRAMainService;
import com.zenreren.tra.android.ui.fragment.LoginFragment;
import com.zenreren.tra.android.ui.fragment.SplashFragment;
import com.zenreren.tra.android.util.TRAPreference;

import java.lang.ref.WeakReference;

import org.json.JSONArray;

public class PreActivity extends AppCompatActivity implements SplashFragment.SplashFragmentListener, LoginFragment.LoginFragmentListener {

	public enum FragmentID {
		FRAGMENT_SPLASH, FRAGMENT_LOGIN, FRAGMENT_END
	}
	
	private FragmentID mPreviousFragmentIndex;
	/**
	 * Decides which fragment gets the back press and whether the splash is told that the service
	 * connected.
	 */
	private FragmentID mCurrentFragmentIndex;
	private SplashFragment mSplashFragment;
	private LoginFragment mLoginFragment;
	
	private Messenger mServiceMessenger;
	private Messenger mMainMessenger;
	private MainMessageHandler mMainHandler;
	private TRAServiceConnection mTRAServiceConnection;		
	private TRAProperties mTRAProperties;
	/**
	 * Both flags come from the launch extras. When either is true, readyToService binds without
	 * starting the service.
	 */
	boolean backAction = false;
	boolean isAutoRun = false;
	
	private TRAPreference traPref;
	
	private Context mContext;
	
	/**
	 * The fields are built here rather than in onCreate, because onCreate already uses
	 * mTRAProperties and mLoginFragment.
	 */
	public PreActivity() {
		initInstance();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {					
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		setContentView(R.layout.screen_base_tra);
		
		super.onCreate(savedInstanceState);	
		
		mContext = this;
		
		mTRAProperties.setIsActivityRun(true);		
		backAction = false;
		isAutoRun = false;
		// getExtras() returns null when the intent has no extras. The exception is then swallowed,
		// both flags stay false and setAutoRun is skipped. A missing key just reads as false.
		try {
			Intent intent = getIntent();
			backAction = intent.getExtras().getBoolean("action");		
			isAutoRun = intent.getExtras().getBoolean("FLAG_AUTO_RUN");
			mLoginFragment.setAutoRun(isAutoRun);
		} catch (Exception e) {}
		
		if(backAction) {
			// values()[X.ordinal()] is X itself, so a back action starts on the login fragment and
			// anything else starts on the splash.
			mPreviousFragmentIndex = FragmentID.values()[FragmentID.FRAGMENT_LOGIN.ordinal()];				
			mCurrentFragmentIndex = FragmentID.values()[FragmentID.FRAGMENT_LOGIN.ordinal()];
		} else {
			mPreviousFragmentIndex = FragmentID.values()[FragmentID.FRAGMENT_SPLASH.ordinal()];				
			mCurrentFragmentIndex = FragmentID.values()[FragmentID.FRAGMENT_SPLASH.ordinal()];	
		}
		
		changeFragment(mCurrentFragmentIndex);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {		
		super.onConfigurationChanged(newConfig);
	}	
	
	@Override
	public void readyToService() {			
		// bindService with BIND_AUTO_CREATE creates the service if needed. A service that was only
		// bound and never started stops once its last client unbinds.
		if(backAction || isAutoRun) {
			bindTRAService();
		} else {
			startTRAService();
			// changeFragment never stores FRAGMENT_END, so after onCreate this test is true.
			if(mCurrentFragmentIndex != FragmentID.FRAGMENT_END) {
				bindTRAService();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);				
	}

	@Override
	protected void onResume() {
		super.onResume();
	}	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Unregistration needs the service messenger, which is still set here unless the service
		// disconnected.
		unbindTRAService();
	}

	@Override
	public void onReqExit() {
		// Clears the saved group and turns off auto-login before stopping the service. finish()
		// then leads to onDestroy, which unbinds.
		traPref.put("PREF_LOGIN_GROUP", "");
		traPref.put("PREF_AUTO_LOGIN", false);
		stopTRAService();
		finish();
	}

	@Override
	public void onBackPressed() {		
		try {
			// Back presses go to the current fragment. Any exception they raise is swallowed.
			switch(mCurrentFragmentIndex) {
			case FRAGMENT_SPLASH:
				mSplashFragment.onBackPressed();
				break;
			case FRAGMENT_LOGIN:
				mLoginFragment.onBackPressed();
				break;
			default:
				super.onBackPressed();
				break;
			}
		} catch(Exception ex) {}		
	}
	
	private void initInstance() {
		mTRAProperties = TRAProperties.getInstance();
		traPref = new TRAPreference(this);
		mSplashFragment = new SplashFragment();
		mLoginFragment = new LoginFragment();
		mTRAServiceConnection = new TRAServiceConnection();
		// The handler keeps only a weak reference, so queued replies from the service do not keep
		// a finished activity alive.
		mMainHandler = new MainMessageHandler(PreActivity.this);
		mMainMessenger = new Messenger(mMainHandler);
	}

	@Override
	public void onReqChangeFragment(FragmentID fragmentId) {
		changeFragment(fragmentId);
	}

	/**
	 * Returns the same two instances every time. FRAGMENT_END, and any other id, gives null.
	 */
	private Fragment getFragment(FragmentID fragmentId) {
		switch(fragmentId) {
		case FRAGMENT_SPLASH:
			return mSplashFragment;
		case FRAGMENT_LOGIN:
			return mLoginFragment;
		}
		return null;
	}

	private void changeFragment(FragmentID fragmentId) {
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();

		// An id with no fragment, such as FRAGMENT_END, is ignored and both indexes stay
		// unchanged.
		if(getFragment(fragmentId) == null) {
			return;
		}

		transaction.replace(R.id.layout_parent, getFragment(fragmentId));
		// Allows the swap after state has been saved, for example when it comes from a callback,
		// instead of throwing. The swap may then be lost if the activity is restored.
		transaction.commitAllowingStateLoss();
		mPreviousFragmentIndex = mCurrentFragmentIndex;
		mCurrentFragmentIndex = fragmentId;
	}

	@Override
	public void onReqTRALogin(String username, String password) {
		// Credentials travel in the message Bundle. If the service is not yet connected, the
		// request fails at once, as a failed login does.
		Message message = Message.obtain(null, 6);
		Bundle credentials = new Bundle();
		credentials.putString("username", username);
		credentials.putString("password", password);
		message.setData(credentials);
		if(!sendToServiceMessenger(message))
			mLoginFragment.onLoginResult(-1, null);
	}

	/**
	 * For 1234, arg1 is the result code and obj must be a JSONArray. A wrong type throws
	 * ClassCastException, which is swallowed, and the fragment then gets nothing.
	 */
	private void HandleMainMessage(Message msg) {
		try {
			switch(msg.what) {
				case 1234: // login result from the service
					mLoginFragment.onLoginResult(msg.arg1, (JSONArray)msg.obj);
					break;
				case 1235: // login failed
					mLoginFragment.onLoginResult(-1, null);
					break;
				case 7:
					Log.d("PARK", "PreActivity MSG_REQ_NOT_SAMSUNG_INIT.");
					break;
				default:
					break;
			}			
		}catch(Exception e) {
			
		}
	}	

	private static class MainMessageHandler extends Handler {
		private final WeakReference<PreActivity> mActivity; 

		public MainMessageHandler(PreActivity activity) { 
			mActivity = new WeakReference<PreActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) { 
			PreActivity activity = mActivity.get(); 
			if (activity != null) { 
				activity.HandleMainMessage(msg);
			}		
		}
	}	
	
	private class TRAServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {			
			// Sending what 1 with replyTo set lets the service address its replies to this
			// activity's handler. The splash is told only if it is still the current fragment.
			mServiceMessenger = new Messenger(service);			
			// register this activity as a client of the service
			Message message = Message.obtain(null, 1);
			message.replyTo = mMainMessenger;
			message.arg1 = 0;
			sendToServiceMessenger(message);
			
			if(mCurrentFragmentIndex == FragmentID.FRAGMENT_SPLASH) {
				mSplashFragment.onServiceConnected();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// From now on every send returns false, so a login request fails at once.
			mServiceMessenger = null;
		}		
	}	
	
	/**
	 * Returns false when not connected or when send throws, for example a RemoteException after
	 * the service process died. Callers decide what a failure means.
	 */
	private boolean sendToServiceMessenger(Message message) {
		boolean result = false;
		if(mServiceMessenger == null) {
			return result;
		}

		try {
			mServiceMessenger.send(message);
			result = true;
		} catch (Exception e) {
			Log.d("PARK", "[PreActivity]sendToServiceMessenger exception : " + e.toString());
		}
		return result;
	}		
	
	public void startTRAService() {
		startService(new Intent(this, TRAMainService.class));
		Log.d("PARK", "PreActivity startTRAService...");
	}
	
	public void stopTRAService() {				
		stopService(new Intent(this, TRAMainService.class));
	}	
	
	private void bindTRAService() {		
		// The bind result is only logged. Failing to bind leaves mServiceMessenger null.
		boolean result = bindService(new Intent(this, TRAMainService.class), mTRAServiceConnection, BIND_AUTO_CREATE);	
		Log.d("PARK", "PreActivity bindTRAService : " + result);
	}
	
	private void unbindTRAService() {
		// Unregister happens only while connected. The unbind always runs; it throws, and is
		// ignored, when the service was never bound.
		if(mServiceMessenger != null) {
			// unregister this activity from the service
			Message message = Message.obtain(null, 2);
			message.replyTo = mMainMessenger;
			message.arg1 = 0;
			sendToServiceMessenger(message);
		}
		try {
			unbindService(mTRAServiceConnection);
		} catch (Exception ex) {}
	}
}
