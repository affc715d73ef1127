package net.jallanor.anysupport.Native;

import android.content.Context;

// SHELL (coordinator): compiles only; the session engine (issue 3) writes it.
public class NativeAnySupport {

    public NativeAnySupport(Context context) {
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
