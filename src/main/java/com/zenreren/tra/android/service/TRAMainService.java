/*
 * Runs a long-lived background service that drives a remote-control SDK session and relays results
 * to bound activities over a Messenger. onCreate builds everything in initInstance: the SDK, the
 * message handler and client list, the REST observer, the addon binding, receivers and a polling
 * task, and onDestroy undoes it in destroyInstance. Clients register with message 1, then send
 * requests whose replies and REST results go to every registered Messenger. Flags written by
 * receivers and the handler are read by the polling task. With auto-login saved, destruction arms
 * a one-second repeating alarm that the next onCreate cancels.
 */
package com.zenreren.tra.android.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.zenreren.tra.R;
import com.zenreren.tra.android.data.TRAProperties;
import com.zenreren.tra.android.observer.RestCommandObserver;
import com.zenreren.tra.android.restful.Api;
import com.zenreren.tra.android.util.TRANotificationManager;
import com.zenreren.tra.android.util.TRAPreference;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.jallanor.anysupport.addon.IAddon;
import net.jallanor.anysupport.addon.ScreenFormatData;
import net.jallanor.anysupport.sdk.KNORemoteSDK;
import net.jallanor.anysupport.sdk.KNORemoteSDKEvent;
import net.jallanor.anysupport.ui.customize.CustomResource;
import net.jallanor.anysupport.util.AnySupportLog;

public class TRAMainService extends Service implements KNORemoteSDKEvent, RestCommandObserver{

    /**
     * Static, so it is shared by every instance; set only by the license receiver (true on error
     * code 0) and reset to false in both initInstance and destroyInstance. Message 5 refuses to
     * start a session while it is false.
     */
    private static boolean isKLMActive = false;
    private IAddon mAddonService;
    private AddonServiceConnection mAddonServiceConnection;

    private Context mContext;
    private KNORemoteSDK mKNORemoteSDK;
    private Handler mMainHandler;
    private Handler mHandler;
    private PackageReceiver mPackageReceiver;
    private DozeStateReceiver mDozeStateReceiver;
    /**
     * Updated by the idle-mode receiver and read by message 5 to pick a 4000 ms instead of 1000 ms
     * delay before the SDK start.
     */
    private boolean isDoze = false;
    private SamsungLicenseReceiver samsungLicenseReceiver;
    /**
     * Static and held only inside RunWakeUp; a non-null value makes RunWakeUp return without
     * acquiring again.
     */
    private static PowerManager.WakeLock sCpuWakeLock;
    /**
     * Volatile because the polling task's background thread reads it as its loop condition; set
     * once in destroyInstance so the loop ends.
     */
    private volatile boolean serviceDestroy = false;

    private Api mApi;

    // Messenger related
    private ArrayList<Messenger> mClients;
    private Messenger mServiceMessenger;
    private ServiceMessageHandler mServiceMessageHandler;

    // TRA Preference
    private TRAPreference traPref;
    private TRAProperties mTRAProperties;

    private ConnectionCheckTask traConnectionCheckTask;
    /**
     * Volatile because messages 3 and 4 write it on the handler thread while the polling task
     * reads it on a worker thread.
     */
    private volatile boolean isMeshConnected = false;
    /**
     * True while a client registered with arg1 equal to 1 or while an auto launch is in flight; it
     * stops the polling task and startAutoActivity from launching the activity again.
     */
    private volatile boolean isActiveActivity = false;

    /**
     * When binding to the service, we return an interface to our messenger for sending messages to the service.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // The messenger is created in initInstance during onCreate, which the platform runs before
        // any bind reaches this method.
        return mServiceMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        // Cancels the restart alarm that onDestroy may have armed, so the one-second broadcasts
        // stop once the service is alive again; this runs before initInstance so it happens even
        // if setup later fails.
        unregisterRestartAlarm();
        initInstance();
        super.onCreate();
        startAutoActivity();
    }

    /**
     * Only with auto-login saved: wakes the screen, then launches the app's launcher activity with
     * FLAG_AUTO_RUN, once, by setting isActiveActivity before starting it. The polling task also
     * calls this every 5 seconds while the mesh is connected.
     */
    private void startAutoActivity(){
        if(traPref.getValue("PREF_AUTO_LOGIN", false)){
            RunWakeUp();
            if(!isActiveActivity){
                isActiveActivity = true;
                PackageManager pm = this.getPackageManager();
                Intent launchIntent = pm.getLaunchIntentForPackage(mContext.getPackageName());
                launchIntent.putExtra("FLAG_AUTO_RUN",true);
                startActivity(launchIntent);
            }
        }
    }

    @Override
    public void onDestroy() {
        Log.d("PARK", "TRAMainService onDestroy().");
        // Teardown comes first; the restart alarm is armed afterwards so it is not cancelled by
        // any step of destroyInstance.
        destroyInstance();
        if(traPref.getValue("PREF_AUTO_LOGIN", false))
            registerRestartAlarm();
        super.onDestroy();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The base class result is returned unchanged, so the restart mode is the Service default.
        initAutoRun(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    private void initAutoRun(Intent intent){
        if(intent==null){
            return;
        }
        try{
            boolean isAutorun = false;
            // The extra's key is read from a string resource; a missing extra yields false.
            isAutorun = intent.getBooleanExtra(getResources().getString(R.string.flag_autorun),false);
            String savedGroup = traPref.getValue("PREF_LOGIN_GROUP", "");
            // Without a saved login group nothing is recorded in TRAProperties and no auto run
            // starts, whatever the extra says.
            if(savedGroup.equals(""))
                return;
            // Both the current auto-run flag and its initial state take the same value here; every
            // exception in this method is swallowed.
            mTRAProperties.setIsAutoRun(isAutorun);
            mTRAProperties.setInitAutoRunState(isAutorun);
            if(isAutorun)
                autoRunStart();
        }catch(Exception e){}
    }

    private void checkDeviceIdleWhitelist(){
    }

    /**
     * Same steps as startAutoActivity but wrapped so any failure, such as in launching the
     * activity, is swallowed instead of reaching the caller.
     */
    public void autoRunStart(){
        try{
            if(traPref.getValue("PREF_AUTO_LOGIN", false)){
                RunWakeUp();
                if(!isActiveActivity){
                    isActiveActivity = true;
                    PackageManager pm = this.getPackageManager();
                    Intent launchIntent = pm.getLaunchIntentForPackage(mContext.getPackageName());
                    launchIntent.putExtra("FLAG_AUTO_RUN",true);
                    startActivity(launchIntent);
                }
            }
        }catch(Exception e){}
    }

    /**
     * Order matters: the Messenger must exist before any bind, and mKNORemoteSDK must be
     * initialised before bindService and the receivers, because both read the addon package and
     * class names from its properties.
     */
    private void initInstance(){
        Log.d("Park", "TRAMainService initInstance start.");
        mContext = this;
        mMainHandler = new Handler();

        traPref = new TRAPreference(this);
        mTRAProperties = TRAProperties.getInstance();

        mKNORemoteSDK = new KNORemoteSDK();
        mKNORemoteSDK.init(mContext);
        // Registers this service for SDK callbacks such as onDisconnect and OnConnectSuccess.
        mKNORemoteSDK.setJallanorAVCEvent(this);
        mHandler = new Handler();

        mClients = new ArrayList<Messenger>(); // Keeps track of all current registered clients.
        mServiceMessageHandler = new ServiceMessageHandler(this);
        mServiceMessenger = new Messenger(mServiceMessageHandler);

        // Reset on each creation because isKLMActive is static and could carry a value from an
        // earlier instance.
        isActiveActivity = false;
        isKLMActive = false;
        isMeshConnected = false;

        mApi = Api.getInstance("dev-server.example");
        mApi.createAsyncHttpClint(true);
        // REST results come back through restUpdate, which forwards them to clients.
        mApi.registerRestObserver(this);

        mAddonServiceConnection = new AddonServiceConnection();
        bindService();

        checkDeviceIdleWhitelist();
        registerReceivers();
        // Starts the polling task last, after the flags above are reset, so its first check after
        // 5 seconds sees this instance's state.
        ConnectionCheckThread();
        Log.d("Park", "TRAMainService initInstance end.");
    }

    private void destroyInstance(){
        try{
            // Flags are cleared first so the polling task exits on its next wake and no new
            // session or launch is triggered during teardown.
            isKLMActive = false;
            serviceDestroy = true;
            isMeshConnected = false;
            isActiveActivity = false;

            if(mKNORemoteSDK!=null){
                // The SDK session is stopped before release frees its resources.
                mKNORemoteSDK.stop();
                mKNORemoteSDK.release();
            }

            stopService();
            unbindService();
            stopConnectionCheckThread();

            // The notification dismissal is posted to the handler rather than run inline.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    TRANotificationManager.dismissConnectionNotification(TRAMainService.this);
                }
            });
        }catch(Exception e){
        }finally{
            // In finally so receivers are unregistered even when an earlier teardown step throws.
            unRegisterReceivers();
        }
    }

    @Override
    public void restUpdate(short command, String responseBody, Message msg) {
        switch(command) {
            case 1234:
                try {
                    Message result = Message.obtain(null, 1234);
                    result.arg1 = msg.arg1;
                    result.obj = msg.obj;
                    sendMessageToClients(result);
                }catch(Exception e) {
                }
                break;
            case 1235:
                try {
                    sendMessageToClients(Message.obtain(null, 1235));
                }catch(Exception e) {
                }
                break;
            default:
                break;
        }
    }

    /**
     * Handle incoming messages from Activities or others
     */
    private void HandleServiceMessage(Message msg){
        // Dispatches on msg.what: 1 and 2 register and unregister clients, 3 and 4 track mesh
        // state, 5 starts a remote-control session and 6 requests group info; unknown codes are
        // ignored.
        if(msg==null) return;
        switch(msg.what){
            case 1: // register client
                Log.d("PARK","MSG_REGISTER_CLIENT! : " + msg.arg1);
                // arg1 equal to 1 marks the client as the app's activity, which suppresses auto
                // launches from the polling task.
                if(msg.arg1 == 1){
                    isActiveActivity = true;
                }
                mClients.add(msg.replyTo);
                // The acknowledgement goes to every registered client, not just the new one.
                sendMessageToClients(Message.obtain(null, 1));
                break;
            case 2: // unregister client
                // Only the activity client (arg1 1) clears the flag and dismisses the
                // notification; other clients are just removed.
                if(msg.arg1 == 1){
                    isActiveActivity = false;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            TRANotificationManager.dismissConnectionNotification(TRAMainService.this);
                        }
                    });
                }
                Log.d("PARK","MSG_UNREGISTER_CLIENT! : " + msg.arg1);
                mClients.remove(msg.replyTo);
                break;

            case 3: // mesh connected
                Log.d("PARK","ProtocolInternal.MSG_MESH_CONNECTED");
                isMeshConnected = true;
                // The connection notification appears one second after the mesh-connected message.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TRANotificationManager.showConnectionNotification(TRAMainService.this);
                    }
                }, 1000);
                break;
            case 4: // mesh disconnected
                Log.d("PARK","ProtocolInternal.MSG_MESH_DISCONNECTED");
                isMeshConnected = false;
                break;

            case 5: // remote control start
                Log.e("PARK", "MSG_REMOTE_CONTROL start!.");
                // Without an active license the session is refused and clients get message 7
                // instead.
                if (!isKLMActive) {
                    Log.e("PARK", "KLM Not Active.");
                    Message Msg2 = Message.obtain(null, 7);
                    sendMessageToClients(Msg2);
                    return;
                }

                // Any running session is stopped before a new one starts; a failure there does not
                // block the new start.
                try{
                    if(mKNORemoteSDK!=null)
                        mKNORemoteSDK.stop();
                }catch(Exception e){}

                // The bundle must carry serverIP, serverPort and matchingNumber; missing ints read
                // as 0 and a missing IP as null.
                final Bundle remoteData = msg.getData();
                final String serverIP = remoteData.getString("serverIP");
                final int serverPort = remoteData.getInt("serverPort");
                final int matchingNumber = remoteData.getInt("matchingNumber");
                RunWakeUp();

                long runningTime = 1000;
                // The screen is woken first; in idle mode the start waits 4000 ms instead of 1000
                // ms, for example a message in idle mode starts the SDK four seconds later.
                if(isDoze)
                    runningTime = 4000;

                mMainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("Park","mKNORemoteSDK.start : [" + serverIP + "][" + serverPort + "][" + matchingNumber + "][443]");
                        // The fourth argument is fixed at 443 regardless of the requested
                        // serverPort.
                        mKNORemoteSDK.start(serverIP, serverPort, matchingNumber, 443);
                    }
                }, runningTime);
                break;
            case 6: // get group info
                final Bundle loginData = msg.getData();
                final String  username = loginData.getString("username");
                final String password = loginData.getString("password");
                // The result arrives later through restUpdate, which forwards it to clients.
                mApi.GetGroupInfoAPI(this, username, password);
                break;
            default:
                break;
        }
    }

    /**
     * Sends a fresh copy of msg to each client, since one Message instance cannot be queued more
     * than once, and returns how many clients remain registered.
     */
    private int sendMessageToClients(Message msg) {
        Log.e("PARK","sendMessageToClients size " + mClients.size());
        for (int i = 0; i < mClients.size(); i++) {
            try {
                mClients.get(i).send(Message.obtain(msg));
            } catch (RemoteException e) {
                // Remove the dead client
                Log.e("PARK","sendMessageToClients RemoteException : " + e.toString());
                // Drops a client whose remote side has died; i is stepped back so the element that
                // shifts into this slot is not skipped. Other exceptions leave the client in
                // place.
                mClients.remove(i--);
            } catch (Exception e) {
            }
        }
        return mClients.size();
    }


    @SuppressWarnings("deprecation")
    public void unlockKeyguard() {
        try{
        KeyguardManager km = (KeyguardManager) mContext.getSystemService(Context.KEYGUARD_SERVICE);
        KeyguardManager.KeyguardLock keyLock = km.newKeyguardLock("keyguard");
        keyLock.disableKeyguard();
        } catch (Exception e){
        }
    }

    @Override
    public void onDisconnect(int statusCode) {
        if(CustomResource.isLinkMeMineVer()){
            mKNORemoteSDK.getAnySupportProperties().finishAllActivity();
        }
    }

    @Override
    public void onDisconnectByAgent(int statusCode) {
        if(CustomResource.isLinkMeMineVer()){
            mKNORemoteSDK.getAnySupportProperties().finishAllActivity();
        }
    }

    @Override
    public void OnConnectFail(int statusCode) {
    }

    @Override
    public void OnConnectSuccess(int statusCode) {
    }

    @Override
    public void OnInitFail(int statusCode) {

    }

    @Override
    public void OnInitSuccess(int statusCode) {

    }

    @Override
    public void onCTOSReady() {

    }

    /**
     * --------------------------------------------------------------------------------------------
     * FOR AddonService
     * --------------------------------------------------------------------------------------------
     */
    private boolean bindService(){
        boolean result = false;
        Intent intent = new Intent().setComponent(new ComponentName(mKNORemoteSDK.getAnySupportProperties().getAddonPackageName(),
                mKNORemoteSDK.getAnySupportProperties().getAddonServiceClassName()));
        intent.setPackage(mKNORemoteSDK.getAnySupportProperties().getAddonPackageName());

        try{
            result = bindService(intent, mAddonServiceConnection, Context.BIND_AUTO_CREATE);
        }catch (Exception e){
            AnySupportLog.v("Park", String.format("[RemoteAgent] bindService <error : %s>", e.toString()));
        }
        AnySupportLog.v("Park", "[RemoteAgent] bindService <result: " + result + ">");
        return result;
    }

    /**
     * Nulling the connection makes a second call a no-op, so a failed addon init and a later
     * destroyInstance do not both unbind.
     */
    private void unbindService(){
        // Bound once in initInstance, connected or not: unbound once, here.
        if(mAddonServiceConnection!=null){
            unbindService(mAddonServiceConnection);
            mAddonServiceConnection = null;
        }
    }

    /**
     * Builds the same explicit intent as bindService, so it addresses the same addon service.
     */
    private void stopService(){
        Intent intent = new Intent().setComponent(new ComponentName(mKNORemoteSDK.getAnySupportProperties().getAddonPackageName(),
                mKNORemoteSDK.getAnySupportProperties().getAddonServiceClassName()));
        intent.setPackage(mKNORemoteSDK.getAnySupportProperties().getAddonPackageName());

        try{
            stopService(intent);
        }catch (Exception e){
            AnySupportLog.v("Park", String.format("[RemoteAgent] stopService <error : %s>", e.toString()));
        }
    }

    private class AddonServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // Wraps the binder as the addon interface, then immediately sets addon mode 2 and
            // initialises it with a new ScreenFormatData.
            mAddonService = IAddon.Stub.asInterface(service);
            init(2);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            if(mAddonService!=null){
                mAddonService = null;
            }
        }

        private boolean init(int addonMode) {
            try {
                ScreenFormatData screenFormatData = new ScreenFormatData();
                mAddonService.setAddonMode(addonMode);

                return mAddonService.init(screenFormatData);
            } catch (Exception e) {
                // On any failure the interface is dropped and the binding released, so the addon
                // is not used half-initialised.
                mAddonService = null;
                unbindService();
                return false;
            }
        }
    }

    /**
     * --------------------------------------------------------------------------------------------
     * FOR PackageReceiver
     * --------------------------------------------------------------------------------------------
     */
    private class PackageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter adds the package data scheme, so the scheme-specific part of the data URI
            // is the installed package's name.
            String packageName = intent.getData().getSchemeSpecificPart();

            if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
                // Reacts only when the addon package itself is installed.
                if(packageName.equals(mKNORemoteSDK.getAnySupportProperties().getAddonPackageName())){
                    checkDeviceIdleWhitelist();
                }
            } else if(action.equals(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED)){
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                if(pm.isDeviceIdleMode()){
                    AnySupportLog.v("Park", String.format("[Service] is DeviceIdleMode"));
                } else {
                    AnySupportLog.v("Park", String.format("[Service] is not DeviceIdleMode"));
                }
            }
        }
    }

    /**
     * --------------------------------------------------------------------------------------------
     * FOR DozeStateReceiver
     * --------------------------------------------------------------------------------------------
     */
    private class DozeStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // getSystemService by class needs API 23, matching the version check that guards
                // this receiver's registration.
                PowerManager powerManager = context.getSystemService(PowerManager.class);
                // Records the current idle state on every broadcast, whether idle mode is entering
                // or leaving.
                isDoze = powerManager.isDeviceIdleMode();
                if(isDoze){
                    checkDeviceIdleWhitelist();
                }
            } catch (Exception e){}

            AnySupportLog.d("Park", "isDoze: " + isDoze);
        }
    }

    /**
     * --------------------------------------------------------------------------------------------
     * FOR SamsungLicenseReceiver
     * --------------------------------------------------------------------------------------------
     */
    private class SamsungLicenseReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent or action counts as an inactive license rather than leaving the
            // previous state.
            if(intent==null){
                Log.e("PARK","SamsungLicenseReceiver error1.");
                isKLMActive = false;
                return;
            }
            final String action = intent.getAction();
            if(action==null) {
                Log.e("PARK","SamsungLicenseReceiver error2.");
                isKLMActive = false;
                return;
            }

            if (action.equals("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS")) {
                // A missing error code defaults to -1, which leaves the license inactive; only 0
                // activates it.
                int errorCode = intent.getIntExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE", -1);
                Log.e("PARK","SamsungLicenseReceiver errorCode : " + errorCode);
                if(errorCode == 0) // KNOX_LICENSE_ERROR_NONE
                    isKLMActive = true;
                else
                    isKLMActive = false;
            }
        }

    }

    /**
     * --------------------------------------------------------------------------------------------
     * Register Broadcast Receiver
     * --------------------------------------------------------------------------------------------
     */
    private void registerReceivers(){
        // The idle-mode broadcast and isDeviceIdleMode exist from API 23, so both receivers are
        // registered only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mPackageReceiver = new PackageReceiver();
            IntentFilter packageReceiverFilter = new IntentFilter();
            packageReceiverFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            packageReceiverFilter.addDataScheme("package");
            registerReceiver(mPackageReceiver, packageReceiverFilter);

            mDozeStateReceiver = new DozeStateReceiver();
            IntentFilter intentFilter= new IntentFilter(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
            registerReceiver(mDozeStateReceiver, intentFilter);
        }

        // For KLM ACTIVE
        samsungLicenseReceiver = new SamsungLicenseReceiver();
        IntentFilter samsungFilter = new IntentFilter();
        samsungFilter.addAction("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS");
        registerReceiver(samsungLicenseReceiver, samsungFilter);
    }

    /**
     * --------------------------------------------------------------------------------------------
     * Unregister Broadcast Receiver
     * --------------------------------------------------------------------------------------------
     */
    private void unRegisterReceivers(){
        // Mirrors the API gate and null checks in registerReceivers so only receivers that were
        // registered are unregistered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(mPackageReceiver!=null){
                unregisterReceiver(mPackageReceiver);
            }
            if(mDozeStateReceiver!=null){
                unregisterReceiver(mDozeStateReceiver);
            }
        }

        if (samsungLicenseReceiver !=null) {
            unregisterReceiver(samsungLicenseReceiver);
        }
    }

    /**
     * --------------------------------------------------------------------------------------------
     * Handler of incoming messages from clients.
     * --------------------------------------------------------------------------------------------
     */
    private static class ServiceMessageHandler extends Handler {
        /**
         * A weak reference lets the service be collected while messages are still queued; messages
         * arriving after that are dropped.
         */
        private final WeakReference<TRAMainService> mService;

        public ServiceMessageHandler(TRAMainService service){
            mService = new WeakReference<TRAMainService>(service);
        }

        @Override
        public void handleMessage(Message msg){
            TRAMainService service = mService.get();
            if(service!=null){
                service.HandleServiceMessage(msg);
            }
        }

    }

    @SuppressWarnings("deprecation")
    private void RunWakeUp() {
        try{
            if (sCpuWakeLock != null) {
                return;
            }
            PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
            sCpuWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
                    "lmm:hi");
            sCpuWakeLock.acquire();

            if (sCpuWakeLock != null) {
                sCpuWakeLock.release();
                sCpuWakeLock = null;
            }
        }catch(Exception e){}
    }

    /**
     * Returns true when a running process has this package's name, and also true if the lookup
     * throws.
     */
    private boolean isAppRunning(Context context) {
        try{
            ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();

            for (int i = 0; i < procInfos.size(); i++) {
                if (procInfos.get(i).processName.equals(context.getPackageName())) {
                    return true;
                }
            }
            return false;
        }catch (Exception e){ return true;}
    }

    // RestartService 등록
    private void registerRestartAlarm(){
        Log.i("PARK", "registerRestartAlarm()...");

        Intent intent = new Intent(this, RestartService.class);
        intent.setAction("ACTION.Restart.TRABackgroundService");
        intent.putExtra("FLAG_AUTO_RUN",true);
        // The PendingIntent targets RestartService as a broadcast with request code 0; extras are
        // ignored when matching PendingIntents, so unregisterRestartAlarm's intent without
        // FLAG_AUTO_RUN still finds and cancels it.
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);

        long firstTime = SystemClock.elapsedRealtime(); // 안드로이드 부팅후 시간(단위 : 1/1000초)
        // With elapsedRealtime at 50000 ms the alarm first fires at 51000 ms, then every 1000 ms,
        // waking the device each time.
        firstTime += 1000; // 1초 뒤에 알람

        // 시스템에 알람을 등록
        AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                firstTime, 1000, sender);
    }

    // RestartService 해제
    private void unregisterRestartAlarm(){
        Intent intent = new Intent(this, RestartService.class);
        intent.setAction("ACTION.Restart.TRABackgroundService");
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);

        AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
        am.cancel(sender);
    }

    /**
     * Cancels any earlier task before starting a new one, so only one polling loop runs per
     * instance.
     */
    private void ConnectionCheckThread(){
        try{
            if(traConnectionCheckTask!=null){
                traConnectionCheckTask.cancel(true);
                traConnectionCheckTask = null;
            }
        }catch(Exception e){}

        try{
            this.traConnectionCheckTask = new ConnectionCheckTask();
            // Runs on AsyncTask's default serial executor, so other AsyncTasks in the process
            // queue behind this loop until it ends.
            traConnectionCheckTask.execute(null, null, null);
        }catch(Exception e){}
    }

    private void stopConnectionCheckThread(){
        try{
            if(traConnectionCheckTask!=null){
                // cancel(true) interrupts the sleep, which ends the loop through the catch below.
                traConnectionCheckTask.cancel(true);
                traConnectionCheckTask = null;
            }
        }catch(Exception e){}
    }

    private class ConnectionCheckTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Every 5 seconds, while the mesh is connected and no activity is active,
                // relaunches the activity through startAutoActivity, which only acts with
                // auto-login saved. An interrupt or other exception ends the loop for good.
                while(!serviceDestroy) {
                    Thread.sleep(5000);
                    if(isMeshConnected){
                        if(!isActiveActivity){
                            startAutoActivity();
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("Park", "ConnectionCheckTask exception : " + e);
            }
            return null;
        }
    }
}
