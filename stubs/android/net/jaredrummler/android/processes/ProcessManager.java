/*
 * Stand-in for net.jaredrummler.android.processes.ProcessManager (android-processes library),
 * under the package the code names. It hands on to the platform's UsageStatsManager, which needs
 * the usage access permission.
 */
package net.jaredrummler.android.processes;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;

public class ProcessManager {

    private static final long LOOKBACK_MILLIS = 60 * 1000;

    /**
     * Package of the app that last came to the foreground within the past minute, or null when
     * none did.
     */
    public static String getForegroundApp(Context context) {
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long time = System.currentTimeMillis();
        UsageEvents events = usm.queryEvents(time - LOOKBACK_MILLIS, time);
        UsageEvents.Event event = new UsageEvents.Event();
        String foreground = null;
        while (events != null && events.getNextEvent(event)) {
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                foreground = event.getPackageName();
            }
        }
        return foreground;
    }
}
