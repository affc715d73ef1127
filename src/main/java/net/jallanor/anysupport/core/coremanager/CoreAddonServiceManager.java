package net.jallanor.anysupport.core.coremanager;

import android.content.Context;

// SHELL (coordinator): compiles only; the session engine (issue 3) writes it.
public class CoreAddonServiceManager extends CoreManager {

    public CoreAddonServiceManager(Context context, CoreManagerListener listener) {
    }
}
