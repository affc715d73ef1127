/*
 * Stand-in for net.jaredrummler.android.processes.ProcessManager (android-processes library),
 * under the package the code names. It hands on to the platform's UsageStatsManager, which needs
 * the usage access permission.
 */
package net.jaredrummler.android.processes;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import java.util.List;

public class ProcessManager {

    private static final long LOOKBACK_MILLIS = 60 * 1000;

    /**
     * Package of the app used last within the past minute, or null when none is known.
     */
    public static String getForegroundApp(Context context) {
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long time = System.currentTimeMillis();
        List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - LOOKBACK_MILLIS, time);
        UsageStats last = null;
        if (appList != null) {
            for (UsageStats usageStats : appList) {
                if (last == null || usageStats.getLastTimeUsed() > last.getLastTimeUsed()) {
                    last = usageStats;
                }
            }
        }
        return last != null ? last.getPackageName() : null;
    }
}
