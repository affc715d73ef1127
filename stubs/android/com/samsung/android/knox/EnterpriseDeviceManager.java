/*
 * Stand-in for the Samsung Knox SDK's EnterpriseDeviceManager (a device SDK, not rebuilt here).
 * This machine has no Knox: the API level is 0, and the remote injection it hands out injects
 * nothing.
 */
package com.samsung.android.knox;

import android.content.Context;

import com.samsung.android.knox.remotecontrol.RemoteInjection;

public class EnterpriseDeviceManager {

    private final RemoteInjection mRemoteInjection = new RemoteInjection();

    public static EnterpriseDeviceManager getInstance(Context context) {
        return new EnterpriseDeviceManager();
    }

    /**
     * 0: no Knox API on this device.
     */
    public static int getAPILevel() {
        return 0;
    }

    public RemoteInjection getRemoteInjection() {
        return mRemoteInjection;
    }
}
