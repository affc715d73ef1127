package net.jallanor.anysupport.core.coremanager;

import android.content.Context;

// SHELL (coordinator): compiles only; the session engine (issue 3) writes it.
public class CoreLollipopScreenCaptureManager extends CoreManager {

    public CoreLollipopScreenCaptureManager(Context context, CoreManagerListener listener) {
    }
}
