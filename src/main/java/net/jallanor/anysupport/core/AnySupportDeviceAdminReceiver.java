/*
 * Device-admin receiver whose onEnabled callback only calls the base DeviceAdminReceiver
 * implementation.
 */
package net.jallanor.anysupport.core;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

public class AnySupportDeviceAdminReceiver extends DeviceAdminReceiver {
	
	@Override
	public void onEnabled(Context context, Intent intent) {
		super.onEnabled(context, intent);
	}

}
