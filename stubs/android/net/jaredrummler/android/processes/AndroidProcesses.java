/*
 * Stand-in for net.jaredrummler.android.processes.AndroidProcesses (android-processes library),
 * under the package the code names. It hands on to the platform's ActivityManager.
 */
package net.jaredrummler.android.processes;

import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AndroidProcesses {

    /**
     * The running app processes the platform reports; an empty list when it reports none.
     */
    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcessInfo(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processList = am.getRunningAppProcesses();
        return processList != null ? processList : new ArrayList<ActivityManager.RunningAppProcessInfo>();
    }
}
