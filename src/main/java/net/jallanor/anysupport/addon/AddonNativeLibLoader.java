/*
 * Loads a native library into the process, either by name through System.loadLibrary or from an
 * absolute file path, with every method synchronized on the class so concurrent callers run one at
 * a time. The two load overloads share the static done flag: once either succeeds, later calls to
 * either return at once. loadFromPath ignores that flag and reports a missing file as false.
 * Failures each method catches are rethrown as IllegalStateException.
 */
package net.jallanor.anysupport.addon;

import android.content.Context;

import java.io.File;

import net.jallanor.anysupport.util.AnySupportLog;

public class AddonNativeLibLoader {

    private final static String TAG = "PARK";

    /**
     * Set only after a successful load, so a failed attempt leaves later calls free to try again.
     */
    private static boolean done = false;

    static protected synchronized void load(final String libraryname) {
        if (done) {
            return;
        }
        try {
            System.loadLibrary(libraryname);
            done = true;
            AnySupportLog.v(TAG, "library is initialized (loadLibrary)");

        } catch (Exception e) {
            // Only Exception subclasses are caught here, so an UnsatisfiedLinkError from
            // loadLibrary propagates unchanged and done stays false.
            throw new IllegalStateException(libraryname + "library is not initialized.");
        }
    }

    static protected synchronized boolean loadFromPath(final String libraryPath) {
        if(new File(libraryPath).exists() == false){
            AnySupportLog.v(TAG, "library is initialized fail (load absolute path)" + libraryPath) ;

            return false;
        }

        try {
            System.load(libraryPath);
            AnySupportLog.v(TAG, "library is initialized (load absolute path)" + libraryPath);

            return true;
        } catch (Throwable e) {
            e.printStackTrace();
            throw new IllegalStateException(libraryPath + " / library is not initialized.");
        }
    }

    // Prefers the copy under /system/vendor/lib and falls back to the bundled library.
    static protected synchronized void load(Context context, final String libraryname) {
        if (done) {
            return;
        }

        // For libraryname foo this gives /system/vendor/lib/libfoo.so.
        String vendorLibraryPath = "/system/vendor/lib/lib" + libraryname + ".so";

        if(new File(vendorLibraryPath).exists()){
            try {
                System.load(vendorLibraryPath);
                done = true;
                AnySupportLog.v(TAG, "library is initialized (load absolute path)");

            } catch (Throwable e) {
                e.printStackTrace();

                // Any Throwable from loading the vendor copy falls back to loading by name.
                try {
                    System.loadLibrary(libraryname);
                    done = true;
                    AnySupportLog.v(TAG, "library is initialized (loadLibrary)");

                } catch (Exception e1) {
                    throw new IllegalStateException(libraryname + "library is not initialized.");
                }
            }
        }else{
            try {
                System.loadLibrary(libraryname);
                done = true;
                AnySupportLog.v(TAG, "library is initialized (loadLibrary)");

            } catch (Exception e) {
                throw new IllegalStateException(libraryname + "library is not initialized.");
            }
        }
    }
}
