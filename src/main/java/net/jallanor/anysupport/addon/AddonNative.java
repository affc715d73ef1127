/*
 * Loads one of three native add-on libraries, chosen from the Knox API level and whether the Knox
 * SDK is in use, and reports whether loading succeeded. The instance keeps the listener passed to
 * its constructor and passes each integer signal given to onAddonSignalEvent on to it. The
 * remaining methods are native declarations, so a library providing them must be loaded, as load
 * does, before any is called, or the runtime throws UnsatisfiedLinkError.
 */
package net.jallanor.anysupport.addon;

import android.content.Context;

import java.io.FileDescriptor;

import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.util.AnySupportLog;

public class AddonNative {

    private final static String TAG = "PARK";

    private AddonNativeListener mAddonServiceListener = null;

    public AddonNative(Context context, AddonNativeListener listener) {
        this.mAddonServiceListener = listener;
    }

    public boolean load(Context context) {
        boolean result = false;

        try {
            // Level 27 or higher picks anysupportAddonPie whatever the SDK check says; below 27
            // the SDK check picks anysupportAddon when true and anysupportAddonOld when false.
            if(AnySupportProperties.getKnoxAPILevel() >= 27){
                AnySupportLog.v(TAG, "try load libanysupportAddonPie.so (using System.loadLibrary)");
                System.loadLibrary("anysupportAddonPie");
            }else {
                if (AnySupportProperties.checkUseOfKnoxSDK()) {
                    AnySupportLog.v(TAG, "try load libanysupportAddon.so (using System.loadLibrary)");
                    System.loadLibrary("anysupportAddon");
                }else {
                    AnySupportLog.v(TAG, "try load libanysupportAddonOld.so (using System.loadLibrary)");
                    System.loadLibrary("anysupportAddonOld");
                }
            }
            result = true;
        } catch (Throwable e) {
            // Any Throwable, including UnsatisfiedLinkError, is logged under the same branch
            // choice, and load then returns false instead of throwing.
            if(AnySupportProperties.getKnoxAPILevel() >= 27){
                AnySupportLog.v(TAG, "load libanysupportAddonPie.so failed (using System.loadLibrary)" + e.toString());
            }else {
                if (AnySupportProperties.checkUseOfKnoxSDK()) {
                    AnySupportLog.v(TAG, "load libanysupportAddon.so failed (using System.loadLibrary)" + e.toString());
                }else {
                    AnySupportLog.v(TAG, "load libanysupportAddonOld.so failed (using System.loadLibrary)" + e.toString());
                }
            }
        }

        if (result) return true;
        else return false;
    }

    public void onAddonSignalEvent(int signal){
        mAddonServiceListener.onAddonSignalEvent(signal);
    }

    public native void startScreenCapture();

    public native FileDescriptor getScreenDataFD();

    public native FileDescriptor getShareFlagFD();

    public native int[] init(NativeAddonParameter param);

    public native void setScaledSize(int displayWidth, int displayHeight);

    public native void endScreenCapture();

}
