/*
 * A lock screen for a blocked app, showing the icon and name of the package passed in the intent
 * extra. Three of the buttons give the package to the shared AppAccessManager as a single-use,
 * session or persistent grant and then close the screen. Cancel and back both send the user to the
 * home screen instead. While the screen is in front, agent input is switched off through the
 * shared properties object, and the activity registers itself there for as long as it exists.
 */
package net.jallanor.anysupport.addoption.appacesscontrol;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.util.AnySupportLog;
import net.jallanor.anysupportMobile.R;

public class LockAppActivity extends Activity implements View.OnClickListener{
	private static final String TAG = "PARK";
	
	private String mPackageName;
	private AnySupportProperties mAnySupportProperties;
	
	/**
	 * Fetching the shared properties object at construction, before onCreate, makes it available
	 * to every handler.
	 */
	public LockAppActivity(){
		mAnySupportProperties = AnySupportProperties.getInstance();
	}
	
    @Override
    public void onBackPressed() {
    	cancel();
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);    
        
		setContentView(R.layout.screen_check_app);		
		
		// variable initialize
		mPackageName = getIntent().getStringExtra("PACKAGE_NAME");
		
		// find buttons and click Listener setting
		Button btnOne = (Button) findViewById(R.id.button_check_app_one);
		Button btnThis = (Button) findViewById(R.id.button_check_app_this);
		Button btnAlways = (Button) findViewById(R.id.button_check_app_always);
		Button btnCancel = (Button) findViewById(R.id.button_check_app_cancel);
		btnOne.setOnClickListener(this);
		btnThis.setOnClickListener(this);
		btnAlways.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		
		// application icon and name setting
	    ImageView appIcon = (ImageView) findViewById(R.id.application_icon);
		TextView appName = (TextView) findViewById(R.id.application_name);
		PackageManager pm = getPackageManager();
		try {
			ApplicationInfo appInfo = pm.getApplicationInfo(mPackageName, 0);
			Drawable drawable = appInfo.loadIcon(pm);
			appIcon.setBackgroundDrawable(drawable);
			String appNameStr = appInfo.loadLabel(pm).toString();
			// A blank label falls back to the package name so the name line is not left empty.
			if(appNameStr.isEmpty()){
				appNameStr = mPackageName;
			}
			appName.setText(appNameStr);

		} catch (PackageManager.NameNotFoundException e) {
			AnySupportLog.v(TAG, String.format("[Main] Lock App <error : %s>", e.toString()));			
			appName.setText(mPackageName);
		}		
	        
	    mAnySupportProperties.addActivity(this);
	}
	
	@Override
	protected void onDestroy() {
		mAnySupportProperties.removeActivity(this);
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		// block agent's input while this screen is shown
		mAnySupportProperties.mIsPermitAgentInput.set(false);
		super.onResume();
	}
	
	@Override  
	public void onPause() {
		super.onPause();
		
		// permit agent's input value
		mAnySupportProperties.mIsPermitAgentInput.set(true);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_check_app_one:
			// Finishing brings the blocked app back to the front, and the grant recorded just
			// before lets the next poll pass it.
			mAnySupportProperties.mAppAccessManager.addOnceAccessibleApp(mPackageName);
			finish();
			break;
		case R.id.button_check_app_this:
			mAnySupportProperties.mAppAccessManager.addAccessibleList(mPackageName);
			finish();
			break;
		case R.id.button_check_app_always:
			mAnySupportProperties.mAppAccessManager.addAlwaysAccessibleList(mPackageName);
			finish();
			break;
		case R.id.button_check_app_cancel:
			cancel();
			break;
		}
	}
	
	/**
	 * Finishing alone would uncover the blocked app underneath, so the home intent brings a
	 * launcher forward, and launchers always count as allowed.
	 */
	private void cancel(){
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
        finish();	
	}
}
