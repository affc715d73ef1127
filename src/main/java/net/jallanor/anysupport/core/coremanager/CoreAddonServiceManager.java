/*
 * Binds the add-on app's service and reports readiness through
 * mCoreManagerListener.onCoreEventManagerPrepareResult. A bind that is refused or throws reports
 * false right away from prepare. An accepted bind reports later from onServiceConnected, with the
 * result of initAddon. release undoes the bind and drops the service reference.
 */
package net.jallanor.anysupport.core.coremanager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import net.jallanor.anysupport.addon.IAddon;
import net.jallanor.anysupport.addon.ScreenFormatData;
import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.core.AnySupportProtocol;
import net.jallanor.anysupport.util.AnySupportLog;

/**
 * Screen capture and input through the add-on app (another program): prepare() binds its service
 * and initialises it. When the add-on app is missing or does not answer, the result is false.
 */
public class CoreAddonServiceManager extends CoreManager {

    /**
     * Null until the service connects, and cleared again on disconnect or release.
     */
    private IAddon mAddonService;
    /**
     * Whether bindService accepted the request, so release unbinds only a connection that was
     * registered.
     */
    private boolean mIsBound = false;

    private ServiceConnection mAddonServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mAddonService = IAddon.Stub.asInterface(service);
            // This callback can run again after the service reconnects, which sends a second
            // prepare result.
            mCoreManagerListener.onCoreEventManagerPrepareResult(initAddon());
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // mIsBound stays true, so the binding remains in place and release still unbinds it.
            mAddonService = null;
        }
    };

    public CoreAddonServiceManager(Context context, CoreManagerListener listener) {
        super(context, listener);
    }

    @Override
    public void prepare() {
        AnySupportProperties anySupportProperties = AnySupportProperties.getInstance();
        Intent intent = new Intent().setComponent(new ComponentName(anySupportProperties.getAddonPackageName(),
                anySupportProperties.getAddonServiceClassName()));

        try {
            // BIND_AUTO_CREATE starts the service if it is not running; a false return means the
            // system would not bind it.
            mIsBound = mContext.bindService(intent, mAddonServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            AnySupportLog.v(TAG, String.format("[Core] bind addon service <error : %s>", e.toString()));
        }

        // An exception leaves mIsBound false, so a throwing bind also reports false here.
        if (!mIsBound) {
            mCoreManagerListener.onCoreEventManagerPrepareResult(false);
        }
    }

    /**
     * Samsung devices capture through Samsung's API inside the add-on, others through the add-on's
     * own.
     */
    private boolean initAddon() {
        if (mAddonService == null) {
            return false;
        }
        try {
            // The manufacturer comparison ignores case, so any capitalisation of the Samsung name
            // selects the Samsung mode.
            mAddonService.setAddonMode(AnySupportProperties.getManufacturer().equalsIgnoreCase(AnySupportProperties.MANUFACTURER_SAMSUNG_NAME)
                    ? AnySupportProtocol.ADDONMODE_SAMSUNGAPI : AnySupportProtocol.ADDONMODE_KOINOAPI);
            // init's answer becomes the prepare result; any remote failure is caught below and
            // reported as false.
            return mAddonService.init(new ScreenFormatData());
        } catch (Exception e) {
            AnySupportLog.v(TAG, String.format("[Core] init addon service <error : %s>", e.toString()));
            return false;
        }
    }

    @Override
    public void release() {
        if (mIsBound) {
            // Unbinding a connection that was never bound would throw, hence the flag check.
            mContext.unbindService(mAddonServiceConnection);
            mIsBound = false;
        }
        mAddonService = null;
    }
}
