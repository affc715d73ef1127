/*
 * Application subclass whose onCreate only runs the platform implementation.
 */
package net.jallanor.anysupport.core;

import android.app.Application;

public class AnySupportApplication extends Application {
	
	@Override
    public void onCreate() {
        super.onCreate();
    }

}
