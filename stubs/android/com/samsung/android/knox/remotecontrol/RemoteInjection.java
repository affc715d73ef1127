/*
 * Stand-in for the Samsung Knox SDK's RemoteInjection (a device SDK, not rebuilt here). Without
 * Knox no event can be injected into other apps, so every event is refused.
 */
package com.samsung.android.knox.remotecontrol;

import android.view.KeyEvent;
import android.view.MotionEvent;

public class RemoteInjection {

    /**
     * Returns false: the event was not injected.
     */
    public boolean injectPointerEvent(MotionEvent event, boolean sync) {
        return false;
    }

    /**
     * Returns false: the event was not injected.
     */
    public boolean injectKeyEvent(KeyEvent event, boolean sync) {
        return false;
    }
}
