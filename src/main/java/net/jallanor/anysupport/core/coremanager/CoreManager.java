package net.jallanor.anysupport.core.coremanager;

import android.content.Context;

import net.jallanor.anysupport.util.AnySupportLog;

/**
 * One way of getting at the screen: prepare() makes it ready and answers through
 * onCoreEventManagerPrepareResult, release() gives it up.
 */
public abstract class CoreManager {

    protected static final String TAG = "PARK";

    public interface CoreManagerListener {
        void onCoreEventManagerPrepareResult(boolean result);

        void onLollipopScreenChanged(byte[] pixels, int imgFormat, int image_width, int image_length);
    }

    protected Context mContext;
    protected CoreManagerListener mCoreManagerListener;

    public CoreManager(Context context, CoreManagerListener listener) {
        mContext = context;
        mCoreManagerListener = listener;
    }

    public abstract void prepare();

    /**
     * Stand-in: installing an application without the user's consent is what the add-on app (a
     * system-signed outside program) does. Nothing here can, so nothing is installed.
     */
    public void installApplication(String body) {
        AnySupportLog.v(TAG, String.format("[Core] installApplication not available <body : %s>", body));
    }

    public abstract void release();
}
