/*
 * Hosts the core remote support object inside an Android service and feeds it device events.
 * onCreate switches the remote status monitor properties on. It then builds a main-thread Handler,
 * the core object, a Messenger around the core's component message handler and two broadcast
 * receivers, and acquires a full wake lock unless isBluebirdVer is true. onDestroy releases these
 * before switching the properties off. Bound clients reach the core only through the Messenger
 * binder, and configuration, screen and package events are forwarded to the core, each forwarder
 * returning early while the core reference is null.
 */
package net.jallanor.anysupport.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;
import android.os.PowerManager;

import net.jallanor.anysupport.core.AnySupportMain;
import net.jallanor.anysupport.ui.customize.CustomResource;
import net.jallanor.anysupport.util.AnySupportLog;
import net.jallanor.anysupport.util.AnySupportNotificationManager;
import net.jallanor.anysupport.util.AnySupportUtil;

public class AnySupportMainService  extends Service {

    private static final String TAG = "PARK";

    private Handler mMainHandler;
    private AnySupportMain mAnySupportMain;
    private AnySupportServiceReceiver mAnysupportReceviver;

    private PackageReceiver mPackageReceiver;

    /**
     * Held from initInstance until destroyInstance so the device stays awake while the service
     * lives; it stays null whenever isBluebirdVer is true.
     */
    PowerManager.WakeLock mWakeLock = null;

    /**
     * Set in initInstance during onCreate, which the framework always runs before onBind, so
     * onBind gets a ready Messenger.
     */
    private Messenger mServiceMessenger;



    @Override
    public void onCreate() {
        super.onCreate();
        AnySupportLog.v(TAG, String.format("[Main] Anysupport Service Create"));

        // Switched on before the core is built and off in onDestroy only after the core is
        // released, so the properties bracket the core's whole lifetime.
        boolean result = CustomResource.setRemoteStatusMonitorPropertiesOn(this);
        AnySupportLog.v(TAG, "setRemoteStatusMonitorProperties : " + result);
        initInstance();
    }

    @Override
    public int onStartCommand (Intent intent, int flags, int startId) {
        // Only isBluebirdVer builds move the service to the foreground with a hidden notification;
        // START_NOT_STICKY lets the system drop the service after killing it instead of recreating
        // it.
        if (CustomResource.isBluebirdVer()) {
            AnySupportNotificationManager.startHiddenForground(this, startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        AnySupportLog.v(TAG, String.format("[Main] Anysupport Service Destroy"));
        // Teardown runs before the properties are switched off, the reverse of onCreate where they
        // are switched on before initInstance.
        destroyInstance();

        boolean result = CustomResource.setRemoteStatusMonitorPropertiesOff(this);
        AnySupportLog.v(TAG, "setRemoteStatusMonitorPropertiesOff : " + result);

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        AnySupportLog.v(TAG, String.format("[Main] Anysupport Service onBind"));
        // The binder wraps the core's handler, so messages a client sends are handled by the core
        // rather than by this service.
        return mServiceMessenger.getBinder();
    }

    @Override
    public void onRebind (Intent intent) {
        AnySupportLog.v(TAG, String.format("[Main] Anysupport Service onRebind"));
    }

    @Override
    public boolean onUnbind(Intent intent) {
        AnySupportLog.v(TAG, String.format("[Main] Anysupport Service onUnbind"));
        return super.onUnbind(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Configuration changes are ignored until the core exists.
        if (mAnySupportMain == null) {
            return;
        }

        // Notify rotate event
        int newOrientation = getResources().getConfiguration().orientation;
        int newRotation = AnySupportUtil.getDeviceRotationAngle(AnySupportMainService.this);
        mAnySupportMain.onRotateEvent(newOrientation, newRotation);
    }

    private void registerReceivers() {
        mAnysupportReceviver = new AnySupportServiceReceiver();
        IntentFilter anysupportReceviverFilter = new IntentFilter();

        anysupportReceviverFilter.addAction("android.intent.action.BATTERY_CHANGED");
        // Screen on and off broadcasts reach only receivers registered at run time like this one,
        // not receivers declared in the manifest.
        anysupportReceviverFilter.addAction("android.intent.action.SCREEN_OFF");
        anysupportReceviverFilter.addAction("android.intent.action.SCREEN_ON");
        registerReceiver(mAnysupportReceviver, anysupportReceviverFilter);

        mPackageReceiver = new PackageReceiver();
        IntentFilter packageReceiverFilter = new IntentFilter();
        packageReceiverFilter.addAction("android.intent.action.PACKAGE_ADDED");
        packageReceiverFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        // Package broadcasts carry a package: data URI; without this scheme the filter would match
        // none of them, and PackageReceiver reads the package name from that URI.
        packageReceiverFilter.addDataScheme("package");
        registerReceiver(mPackageReceiver, packageReceiverFilter);
    }

    /**
     * Must follow registerReceivers, since unregistering a receiver that is not registered throws
     * IllegalArgumentException.
     */
    private void unRegisterReceivers() {
        unregisterReceiver(mAnysupportReceviver);
        unregisterReceiver(mPackageReceiver);
    }

    private void initInstance() {

        // A Handler built with no Looper binds to the calling thread's looper, the main thread
        // here because onCreate runs there.
        mMainHandler = new Handler();

        mAnySupportMain = new AnySupportMain(this, this, mMainHandler);
        mAnySupportMain.init(getApplicationContext());
        mServiceMessenger = new Messenger(mAnySupportMain.getComponetMessageHandler());
        registerReceivers();

        // The null check keeps the lock from being acquired twice; destroyInstance tests the same
        // isBluebirdVer condition before releasing it.
        if (!CustomResource.isBluebirdVer() && mWakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "wakelock");
            mWakeLock.acquire();
        }
    }

    private void destroyInstance() {
        // The core is released first; a failure while dismissing the notification is logged and
        // swallowed so the wake lock and receivers are still released afterwards.
        if(mAnySupportMain != null)  mAnySupportMain.release();
        try {
            AnySupportNotificationManager.dismissConnectionNotification(this);
        } catch (Exception e) {
            AnySupportLog.v(TAG, String.format("[Main] Anysupport dismissConnectionNotification error <error : %s>", e.toString()));
        }

        if (!CustomResource.isBluebirdVer() && mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
        unRegisterReceivers();
    }



    /**
     * Maps screen off to onPowerEvent(true) and screen on to onPowerEvent(false); any other action
     * does nothing.
     */
    private class AnySupportServiceReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {

            if (mAnySupportMain == null) {
                return;
            }

            String action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                mAnySupportMain.onPowerEvent(true);
            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                mAnySupportMain.onPowerEvent(false);
            }
        }
    }

    private class PackageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (mAnySupportMain == null) {
                return;
            }

            String action = intent.getAction();
            // For a URI such as package:com.example.app the scheme-specific part is
            // com.example.app, which is passed on with the raw action string.
            String packageName = intent.getData().getSchemeSpecificPart();

            mAnySupportMain.onPackageEvent(action, packageName);
        }
    }

}
