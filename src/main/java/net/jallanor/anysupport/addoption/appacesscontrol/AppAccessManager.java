/*
 * Polls the foreground app twice a second on a background thread and opens a lock screen when that
 * app is not allowed. An app is allowed if it is this app, the system UI package, a home launcher
 * found at construction, or covered by a grant. There are three kinds of grant: a single-use name,
 * a session list held in memory, and a list stored in the database and loaded at construction. The
 * grant methods share the object lock with the permission check because the lock screen calls them
 * on the UI thread while the monitor thread reads them. Allowed third-party apps are reported to
 * the listener each time they come to the front.
 */
package net.jallanor.anysupport.addoption.appacesscontrol;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import net.jaredrummler.android.processes.ProcessManager;
import net.jallanor.anysupport.util.AnySupportLog;
import net.jallanor.anysupportMobile.R;

public class AppAccessManager{	
	private final static String TAG = "PARK";
	
	public interface AppAccessManagerListener{
		public void onActivityStarting(String packageName);
	}
	
	private ArrayList<String> mHomeLauncherList;
	private Context mContext;
	private MonitoringThread mMonitoringThread;
	private AppAccessManagerListener mAppAccessManagerListener;
	private String mOnceAccessibleAppPackageName = "";
	private String mPreviousPackageName = "";
	/**
	 * Session grants live only in memory and end with this object.
	 */
	private ArrayList<String> mAccessibleAppList;
	private AccessAppDBAdapter mAccessibleAppDB;
	/**
	 * Loaded once from the database at construction; later additions go to both the database and
	 * this list.
	 */
	private ArrayList<String> mAlwaysAccessibleAppList;
	
	public AppAccessManager(Context context, AppAccessManagerListener appAccessManagerListener){
		mContext = context;
		mMonitoringThread = new MonitoringThread();
		mHomeLauncherList = getHomeLauncherList();
		
		mAccessibleAppDB = new AccessAppDBAdapter(context);
		mAccessibleAppList = new ArrayList<String>();
		mAlwaysAccessibleAppList = mAccessibleAppDB.getAllApp();
		
		mAppAccessManagerListener = appAccessManagerListener;
	}
	
	public void start(){
		mMonitoringThread.start();
	}
	
	/**
	 * Interrupting ends the sleep in run, which ends the loop, and the wait for the thread is
	 * capped at three seconds. A fresh unstarted thread replaces the old one because a Thread can
	 * be started only once, so start works again after stop.
	 */
	public void stop(){
		mMonitoringThread.interrupt();
		try {
			mMonitoringThread.join(3000);
		} catch (InterruptedException e) {
			AnySupportLog.v(TAG, String.format("[Main] Stop App Access Manager Thread <error : %s>", e.toString()));			
		}
		
		mMonitoringThread = new MonitoringThread();
	}
	
	public synchronized void addAccessibleList(String packageName){
		mAccessibleAppList.add(packageName);
	}

	public synchronized void addAlwaysAccessibleList(String packageName){
		// The insert result is ignored, so the in-memory list gets the name either way.
		mAccessibleAppDB.insertApp(packageName);
		mAlwaysAccessibleAppList.add(packageName);
	}
	
	public synchronized void addOnceAccessibleApp(String packageName){
		// Only one single-use grant is held at a time; a new one replaces any earlier one.
		mOnceAccessibleAppPackageName = packageName;
	}
	
	/**
	 * Removes names of packages that are no longer installed from both the database and the given
	 * list, editing the list in place and returning it. After a removal the index steps back so
	 * the element that moved into that slot is still checked. For example, with [a, b, c] and b
	 * missing, b is removed at index 1, and c, now at index 1, is checked next.
	 */
	public static ArrayList<String> checkExistApp(Context context, ArrayList<String> applist){
		for(int position = 0; position < applist.size(); position++){
			try {
				PackageManager pm = context.getPackageManager();
				pm.getApplicationInfo(applist.get(position), 0);
			} catch (PackageManager.NameNotFoundException e) {
				AnySupportLog.v(TAG, String.format("[Main] check Exist App <error : %s>", e.toString()));	
				AccessAppDBAdapter db = new AccessAppDBAdapter(context);
				db.deleteApp(applist.get(position));
				db.close();
				applist.remove(position);
				position--;
			}			
		}		
		return applist;
	}
	
	private void monitoring() throws InterruptedException{
		ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		String foregroundTaskPackageName = "";		
		
		// On API 22 and above the library call supplies the package. Below API 21 it comes from
		// the top running task, and on API 21 from the first running process's name.
		if(Build.VERSION.SDK_INT >= 22){
			foregroundTaskPackageName = ProcessManager.getForegroundApp(mContext);
		}		
		else if(Build.VERSION.SDK_INT < 21){
			@SuppressWarnings("deprecation")
			ActivityManager.RunningTaskInfo foregroundTaskInfo = activityManager.getRunningTasks(1).get(0); // android.permission.GET_TASKS
			foregroundTaskPackageName = foregroundTaskInfo.topActivity.getPackageName();	    	
		}
		else{
			ActivityManager.RunningAppProcessInfo foregroundTaskInfo = activityManager.getRunningAppProcesses().get(0);
			foregroundTaskPackageName = foregroundTaskInfo.processName;
		}

		if(foregroundTaskPackageName == null || foregroundTaskPackageName.isEmpty()){
			return;
		}
		
		// Acting only when the foreground package changes raises the lock screen once per switch
		// rather than on every poll; the comparison ignores case.
		if(mPreviousPackageName.equalsIgnoreCase(foregroundTaskPackageName)){
			return;
		}
		mPreviousPackageName = foregroundTaskPackageName;
		
		// Home launchers and default apps short-circuit before isAccessibleApp, so a single-use
		// grant is spent only when the granted app itself comes to the front.
		if(isAllowedApp(foregroundTaskPackageName) == false){
			showLockAppActivity(foregroundTaskPackageName);
		}
		else{
			if((!isDefaultApp(foregroundTaskPackageName)) && (!isHomeLauncherApp(foregroundTaskPackageName))){
				mAppAccessManagerListener.onActivityStarting(foregroundTaskPackageName);
			}
		}
	}	
	
	private boolean isAllowedApp(String packageName){
		return  ((isDefaultApp(packageName) == true) || 
				 (isHomeLauncherApp(packageName) == true) ||
				 (isAccessibleApp(packageName) == true));
	}
	
	private boolean isDefaultApp(String packageName){
		return  (packageName.equalsIgnoreCase(mContext.getPackageName()) ||
	     	     packageName.equalsIgnoreCase(mContext.getResources().getString(R.string.systemUI_package_name)));
	}
	
	private boolean isHomeLauncherApp(String packageName){	
		for (String homeLauncherPackageName : mHomeLauncherList){
	 		if (packageName.equalsIgnoreCase(homeLauncherPackageName)){
	 			return true;
	 		}
		}
		return false;
	}	
	
	private synchronized boolean isAccessibleApp(String packageName){
		// The grant is cleared on its first match, so the app passes once and is checked again the
		// next time it comes to the front.
		if (packageName.equalsIgnoreCase(mOnceAccessibleAppPackageName)){
			mOnceAccessibleAppPackageName = "";
			return true;
		}
	
		for (String accessiblePackageName : mAccessibleAppList){
	 		if (packageName.equalsIgnoreCase(accessiblePackageName)){
	 			return true;
	 		}
		}
		
		for (String accessiblePackageName : mAlwaysAccessibleAppList){
	 		if (packageName.equalsIgnoreCase(accessiblePackageName)){
	 			return true;
	 		}
		}

		return false;
	}

	/**
	 * Returns an empty string when the package is not installed.
	 */
	private String getAppName(String packageName){
		String AppName = "";
		PackageManager packageManager = mContext.getPackageManager();
	 	
	 	try {
			PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
			AppName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
		} catch (PackageManager.NameNotFoundException e) {
			AnySupportLog.v(TAG, String.format("[Main] get App Name <error : %s>", e.toString()));			
		}
	 	
		return AppName;
	}
	
	/**
	 * Every package that answers the home intent counts as a launcher; the list is built once, in
	 * the constructor.
	 */
	private ArrayList<String> getHomeLauncherList(){
		final PackageManager pm = mContext.getPackageManager();
		Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> homeApps = pm.queryIntentActivities(homeIntent, PackageManager.GET_ACTIVITIES);
		ArrayList<String> homeLauncher = new ArrayList<String>();
		
		for(ResolveInfo info : homeApps){
			homeLauncher.add(info.activityInfo.packageName);
		}
		
		return homeLauncher;
	}
	
	private class MonitoringThread extends Thread{
		@Override
		public void run() {	
			try {
				while (Thread.currentThread().isInterrupted() == false){	
					// poll the foreground app every 500 ms
					Thread.sleep(500);
					monitoring();
				}
			} catch (InterruptedException e) {
				AnySupportLog.v(TAG, String.format("[Main] App Accessible Check Thread <error : %s>", e.toString()));					
			}		
		}
	}
	
	private void showLockAppActivity(String packageName){
		Intent intent = new Intent();
		intent.setClass(mContext, LockAppActivity.class);
		intent.putExtra("PACKAGE_NAME", packageName);
		// NEW_TASK allows the start from a context that is not an activity. SINGLE_TOP together
		// with CLEAR_TOP reuses a lock screen already on top instead of stacking another.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext.startActivity(intent);
	}

}
