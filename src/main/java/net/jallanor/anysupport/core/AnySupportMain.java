package net.jallanor.anysupport.core;

import android.content.Context;
import android.os.Handler;

import net.jallanor.anysupport.service.AnySupportMainService;

// SHELL (coordinator): compiles only; the session engine (issue 3) writes it.
public class AnySupportMain {

    public AnySupportMain(Context context, AnySupportMainService service, Handler mainHandler) {
    }

    public void init(Context context) {
    }

    public Handler getComponetMessageHandler() {
        return new Handler();
    }

    public void release() {
    }

    public void onRotateEvent(int orientation, int rotation) {
    }

    public void onPowerEvent(boolean isScreenOff) {
    }

    public void onPackageEvent(String action, String packageName) {
    }
}
