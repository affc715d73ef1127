package net.jallanor.anysupport.Native;

import android.content.Context;

import net.jallanor.anysupport.network.NativePartEventListener;

// SHELL (coordinator): compiles only; the session engine (issue 3) writes it.
// (engine: start/stop/setNativePartEventListener added compile-only, as CONTRACTS.md gives them;
// the server branch's class replaces this file whole.)
public class NativeAnySupport {

    public NativeAnySupport(Context context) {
    }

    public static void setNativePartEventListener(NativePartEventListener listener) {
    }

    public boolean start(NativeThreadParameter param) {
        return false;
    }

    public void stop() {
    }

    public boolean isRunning() {
        return false;
    }

    public boolean isConnecting() {
        return false;
    }

    public void sendDataToNativePart(NativePartPacket nativePartPacket) {
    }
}
