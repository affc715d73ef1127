/*
 * Collects a snapshot of running app processes with per-process memory, CPU share and display
 * labels, serializes it as JSON, and also reports overall memory, CPU and disk usage and kills
 * processes on request. updateProcessInfo drives the snapshot: it samples the aggregate CPU
 * counters from /proc/stat, builds a ProcessItem per running process from /proc/<pid>/stat, sleeps
 * briefly, samples again, then turns each process's tick delta into a percentage of the total
 * delta. The CPU counter fields and mProcessList are shared state, so getProcessJsonData and
 * getCPUUsage reflect the most recent updateProcessInfo call. The kill and lookup helpers are
 * static and re-query the process list on every call.
 */
package net.jallanor.anysupport.addoption;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.StringTokenizer;
import java.util.TreeMap;

import net.jaredrummler.android.processes.AndroidProcesses;
import net.jallanor.anysupport.network.ByteUtil;
import net.jallanor.anysupport.util.AnySupportLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProcessManager {
    private static final String TAG = "PARK";
    /**
     * Mode selectors passed to SystemInfoManager.getMemoryInfo to choose which figures it returns.
     */
    private static final int GET_MEMORY = 0;
    private static final int GET_CPU = 1;
    private static final int GET_DISK = 2;
    /**
     * Rebuilt from scratch on every updateProcessInfo call; entries whose second stat read fails
     * are kept but flagged as terminated.
     */
    private ArrayList<ProcessItem> mProcessList = new ArrayList<ProcessItem>();
    /**
     * Whole-system CPU usage in percent, clamped to 0..100 and recomputed by each
     * updateTotalCPUUsage call.
     */
    private int mCPUUsage;
    /**
     * Difference in total (busy plus idle) jiffies between the last two samples; also the
     * denominator for every per-process percentage.
     */
    private long mTotalCPUDelta;
    /**
     * Previous total and busy jiffy counts; zero means no sample has been taken yet, so no delta
     * is formed.
     */
    private long mTotalCPULoad;
    private long mTotalCPUWork;
    private long mCPUWorkDelta;
    /**
     * Milliseconds between the two CPU samples in updateProcessInfo; a shorter gap gives coarser
     * percentages because fewer ticks elapse.
     */
    private static final long UPDATEINTERVAL = 100;

    /**
     * Set when SystemInfoManager.checkNetworkConnection returns 1, and decides whether an "icon"
     * key is added per process in getProcessJsonData.
     */
    private boolean mIsWIFI = false;

    /**
     * Order matters: the first updateTotalCPUUsage and each readProcessStat record starting
     * counters, and only after the sleep do the second updateTotalCPUUsage and
     * updateProcessCPUUsage produce deltas over the same interval.
     */
    public void updateProcessInfo(Context context) {
        if (SystemInfoManager.checkNetworkConnection(context) == 1) {
            mIsWIFI = true;
        }

        updateTotalCPUUsage();
        ProcessItem item;
        ActivityManager am;
        List<ActivityManager.RunningAppProcessInfo> processList;
        PackageManager pm;

        am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        pm = context.getPackageManager();

        // Fetch Running Processes
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            processList = AndroidProcesses.getRunningAppProcessInfo(context);
        } else {
            processList = am.getRunningAppProcesses();
        }

        // Convert RunningAppProcessInfo to ProcessItem
        mProcessList.clear();
        for (ActivityManager.RunningAppProcessInfo info : processList) {
            item = new ProcessItem(info.pid);

            readProcessStat(context, item);

            // A failed label lookup of any kind falls back to the raw process name, so every item
            // has a non-null label.
            try {
                item.label = getProcessLabel(info.processName, pm);
            } catch (Exception e) {
                item.label = info.processName;
            }
            item.name = info.processName;
            item.icon = null;

            mProcessList.add(item);
        }

        // Wait so the second CPU sample yields a measurable delta
        try {
            Thread.sleep(UPDATEINTERVAL);
        } catch (Exception e) {
            e.printStackTrace();
        }

        updateTotalCPUUsage();
        for (ProcessItem it : mProcessList) {
            // A process whose stat file can no longer be read during the second pass has most
            // likely exited; flagging it keeps it out of the JSON output.
            if (!updateProcessCPUUsage(it)) {
                it.isTerminated = true;
            }
        }
    }

    /**
     * Loads the package's launcher icon, scales it to 16x16 without filtering and encodes it with
     * ByteUtil.bitmapToString; returns null when the package is not installed.
     */
    private String getProcessIcon(String pname, PackageManager pm) {
        BitmapDrawable drawable = null;
        String output = null;

        try {
            drawable = (BitmapDrawable) pm.getApplicationIcon(pname);
        } catch (PackageManager.NameNotFoundException e) {
            AnySupportLog.v(TAG, "younju [Main] get Process Icon : " + e.toString());
        }

        if (drawable != null) {
            Bitmap bit = Bitmap.createScaledBitmap(drawable.getBitmap(), 16, 16, false);
            output = ByteUtil.bitmapToString(bit);
        }

        return output;
    }

    /**
     * Returns JSON array strings of live processes; an empty process list yields an empty
     * ArrayList rather than "[]". When every item is terminated, the single element is "[]".
     */
    public ArrayList<String> getProcessJsonData() {
        ArrayList<String> output = new ArrayList<String>();

        if (mProcessList.size() <= 0) {
            return output;
        }

        JSONObject jObject;
        JSONArray jArray = new JSONArray();

        for (ProcessItem it : mProcessList) {
            try {
                if (!it.isTerminated) {
                    jObject = new JSONObject();
                    jObject.put("pid", it.pid);
                    jObject.put("mem", it.mem);
                    jObject.put("label", it.label);
                    jObject.put("cpu", it.cpuUsage);
                    jObject.put("name", it.name);
                    if (mIsWIFI) {
                        jObject.put("icon", it.icon);
                    }
                    jArray.put(jObject);
                }
            } catch (JSONException e) {
                AnySupportLog.v(TAG, "younju[Main] get Process Json Data " + e.toString());
            }

            // Split the output into chunks once the array grows too large
            final int MAX = (30 * 1000) * 1000;
            // The size check runs after each item is added, so a chunk can pass 30,000,000
            // characters by one object before it is flushed. The final array is always appended,
            // even if it is empty right after a flush.
            if (jArray.toString().length() > MAX) {
                output.add(jArray.toString());
                jArray = new JSONArray();
            }
        }

        output.add(jArray.toString());

        return output;
    }

    /**
     * On API 22 and later this resolves the PID to a process name, asks ActivityManager to kill
     * it, waits one second, and reports success only if the PID is gone. A PID that is already
     * absent therefore yields true. Below API 22 it kills only background-class processes and
     * returns true without re-checking. An interrupted wait returns false.
     */
    public static boolean KillProcess(Context context, int targetPID) {
        String name;
        int ret;
        boolean exist = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            name = getAppNameByPID(context, targetPID);

            ActivityManager am;
            am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            am.killBackgroundProcesses(name);

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return false;
            }

            exist = isRunningProcessByPID(context, targetPID);
            return !exist;
        }

        ret = getImportanceByPID(context, targetPID);
        // These are the RunningAppProcessInfo importance levels for service (300), background
        // (400) and empty (500) processes. A process not found reports 100, the foreground level,
        // so it is refused.
        if (ret == 300 || ret == 400 || ret == 500) {
            name = getAppNameByPID(context, targetPID);
            ActivityManager am;
            am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            am.killBackgroundProcesses(name);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same flow as the PID overload, but it matches by name. The success check compares process
     * names case-insensitively, so a process that is still running under the same name counts as a
     * failure.
     */
    public static boolean KillProcess(Context context, String target) {
        boolean exist = false;
        ActivityManager am;
        int ret;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            am.killBackgroundProcesses(target);

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return false;
            }

            exist = isRunningProcessByProcessName(context, target);
            return !exist;
        }

        ret = getImportanceByProcessName(context, target);
        if (ret == 300 || ret == 400 || ret == 500) {
            am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            am.killBackgroundProcesses(target);
            return true;

        } else {
            return false;
        }
    }

    // process name of the given PID, or "" if it is not running
    public static String getAppNameByPID(Context context, int target) {
        int pid;
        ActivityManager manager;
        manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processList;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            processList = AndroidProcesses.getRunningAppProcessInfo(context);
        } else {
            processList = manager.getRunningAppProcesses();
        }

        for (ActivityManager.RunningAppProcessInfo process : processList) {
            pid = process.pid;

            // The first entry with a matching PID wins; the caller gets "" when none matches.
            if (pid == target) {
                return process.processName;
            }
        }

        return "";
    }

    /**
     * True as soon as any listed process has the target PID. Each call fetches a fresh list, so
     * repeated checks see processes as they come and go.
     */
    public static boolean isRunningProcessByPID(Context context, int target) {
        ActivityManager manager;
        int pid;

        manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processList;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            processList = AndroidProcesses.getRunningAppProcessInfo(context);
        } else {
            processList = manager.getRunningAppProcesses();
        }

        for (ActivityManager.RunningAppProcessInfo process : processList) {
            pid = process.pid;
            if (pid == target) {
                return true;
            }
        }

        return false;
    }

    public static boolean isRunningProcessByProcessName(Context context, String processname) {
        ActivityManager manager;
        String pname;

        manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processList;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            processList = AndroidProcesses.getRunningAppProcessInfo(context);
        } else {
            processList = manager.getRunningAppProcesses();
        }

        for (ActivityManager.RunningAppProcessInfo process : processList) {
            pname = process.processName;
            // The match ignores case, so "com.Example" and "com.example" are treated as the same
            // process.
            if (pname.equalsIgnoreCase(processname)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the importance of the process with this PID, or 100 when no process matches.
     * KillProcess treats 100 as a value that must not be killed.
     */
    public static int getImportanceByPID(Context context, int target) {
        ActivityManager manager;
        int pid;

        manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processList;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            processList = AndroidProcesses.getRunningAppProcessInfo(context);
        } else {
            processList = manager.getRunningAppProcesses();
        }

        for (ActivityManager.RunningAppProcessInfo process : processList) {
            pid = process.pid;
            if (pid == target) {
                return process.importance;
            }
        }

        return 100;
    }

    public static int getImportanceByProcessName(Context context, String processname) {
        ActivityManager manager;
        String pname;

        manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processList;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            processList = AndroidProcesses.getRunningAppProcessInfo(context);
        } else {
            processList = manager.getRunningAppProcesses();
        }

        for (ActivityManager.RunningAppProcessInfo process : processList) {
            pname = process.processName;
            if (pname.equalsIgnoreCase(processname)) {
                return process.importance;
            }
        }

        return 100; //not running
    }

    /**
     * Process names with a suffix such as ":remote" are not package names, so lookups for them hit
     * NameNotFoundException and return the name unchanged.
     */
    private String getProcessLabel(String packageName, PackageManager pm) {
        ApplicationInfo appi;
        try {
            appi = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return pm.getApplicationLabel(appi).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    /**
     * Computes the busy share of CPU time between this sample and the previous one. After one call
     * the stored totals are only primed, and usage stays 0 until a second call forms a delta.
     */
    public void updateTotalCPUUsage() {
        long[] load;
        long cpuload;
        long cpuwork;

        load = readCpuLoad();
        // When /proc/stat can't be read, the sample counts as zero busy and zero idle time.
        cpuload = load == null ? 0 : load[0] + load[1];
        // The guard skips the delta on the very first sample. Without it, the whole counter since
        // boot would be treated as one interval.
        if (mTotalCPULoad != 0) {
            mTotalCPUDelta = cpuload - mTotalCPULoad;
        }
        mTotalCPULoad = cpuload;

        cpuwork = load == null ? 0 : load[0];
        if (mTotalCPUWork != 0) {
            mCPUWorkDelta = cpuwork - mTotalCPUWork;
        }
        mTotalCPUWork = cpuwork;

        // Example: busy delta 30 over total delta 120 gives 3000 / 120 = 25 percent. Integer
        // division truncates, and a zero total delta yields 0.
        mCPUUsage = (int) (mTotalCPUDelta != 0 ? mCPUWorkDelta * 100 / mTotalCPUDelta : 0);
        if (mCPUUsage < 0) {
            mCPUUsage = 0;
        } else if (mCPUUsage > 100) {
            mCPUUsage = 100;
        }
    }

    public int getCPUUsage() {
        return mCPUUsage;
    }

    // returns { busy time, idle time } from the first 7 fields of the "cpu" line
    private long[] readCpuLoad() {
        BufferedReader reader = null;
        StringTokenizer tokens;
        String load;

        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), 256);
            // The trailing space in "cpu " selects the aggregate line and skips per-core lines
            // such as "cpu0"; substring(3) then drops the "cpu" label.
            if ((load = reader.readLine()) != null && load.startsWith("cpu ")) {
                load = load.substring(3).trim();
                tokens = new StringTokenizer(load);

                long totaltime = 0;
                long idletime = 0;

                // Reads at most the first seven counters (user, nice, system, idle, iowait, irq,
                // softirq). Index 3 is idle and the other six are summed as busy; later counters
                // are ignored. Example: "cpu 100 0 50 800 10 0 5" gives busy 165 and idle 800.
                for (int i = 0; tokens.hasMoreTokens() && i < 7; i++) {
                    String tk = tokens.nextToken();
                    if (i == 3) {
                        idletime = Long.parseLong(tk);
                    } else {
                        totaltime += Long.parseLong(tk);
                    }
                }
                return new long[] { totaltime, idletime };
            }
        } catch (Exception e) {
            AnySupportLog.e(ProcessManager.class.getName(), e.getLocalizedMessage() + e.toString());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    AnySupportLog.e(ProcessManager.class.getName(), e.getLocalizedMessage() + e.toString());
                }
            }
        }
        return null;
    }

    /**
     * Fills the first-sample fields of the item: combined user and system ticks, the same value as
     * lastcputime, the resident page count, and a formatted memory size. Any read or parse error
     * is printed and leaves the item partly filled.
     */
    private static void readProcessStat(Context context, ProcessItem info) {
        InputStream in = null;
        StringTokenizer tokens;
        String line;
        int ch;

        try {
            in = new FileInputStream("/proc/" + info.pid + "/stat");

            //Input Streams to Strings
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            int i;
            byte[] buf = new byte[512];
            int amt = 0;
            while ((amt = in.read(buf)) != -1) {
                bo.write(buf, 0, amt);
            }
            bo.close();
            line = bo.toString();

            if (line != null) {
                line = line.trim();
                // The command name sits in parentheses and may itself contain spaces or ')'.
                // Cutting after the last ')' leaves only the fixed numeric fields.
                ch = line.lastIndexOf(')');
                if (ch != -1) {
                    line = line.substring(ch + 1).trim();
                    tokens = new StringTokenizer(line);

                    // fields after the command name: utime, stime and rss
                    String rss = null;
                    String utime = null;
                    String stime = null;
                    // Token i here is stat field i+3 because the PID and command are cut off, so
                    // 11 is utime, 12 is stime and 21 is rss. The loop stops once rss is found.
                    for (i = 0; tokens.hasMoreTokens(); i++) {
                        String tk = tokens.nextToken();
                        switch (i) {
                        case 11:
                            utime = tk;
                            break;
                        case 12:
                            stime = tk;
                            break;
                        case 21:
                            rss = tk;
                            break;
                        }
                        if (rss != null) {
                            break;
                        }
                    }
                    if (utime != null) {
                        info.cputime = Long.parseLong(utime);
                    }
                    if (stime != null) {
                        info.cputime += Long.parseLong(stime);
                    }
                    // Snapshotting the ticks here gives updateProcessCPUUsage the baseline it
                    // subtracts from after the sleep.
                    info.lastcputime = info.cputime;
                    long nrss = Long.parseLong(rss);
                    if (info.rss != nrss || info.mem == null) {
                        info.rss = nrss;
                        // RSS is counted in 4 KiB pages here. Example: 2500 pages become 2500 * 4
                        // * 1024 = 10,240,000 bytes before Formatter turns the number into
                        // readable text.
                        info.mem = Formatter.formatFileSize(context, info.rss * 4 * 1024);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Re-reads the stat file after the sleep and converts the tick growth into a share of
     * mTotalCPUDelta. It returns false on any exception, for example when the file vanished
     * because the process exited.
     */
    private boolean updateProcessCPUUsage(ProcessItem info) {
        InputStream in = null;
        StringTokenizer tokens;
        String line;
        int ch;

        try {
            in = new FileInputStream("/proc/" + info.pid + "/stat");

            //Input Streams to Strings
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            int i;
            byte[] buf = new byte[512];
            int amt = 0;
            while ((amt = in.read(buf)) != -1) {
                bo.write(buf, 0, amt);
            }
            bo.close();
            line = bo.toString();

            if (line != null) {
                line = line.trim();
                ch = line.lastIndexOf(')');
                if (ch != -1) {
                    line = line.substring(ch + 1).trim();
                    tokens = new StringTokenizer(line);

                    String utime = null;
                    String stime = null;
                    for (i = 0; tokens.hasMoreTokens(); i++) {
                        String tk = tokens.nextToken();
                        switch (i) {
                        case 11:
                            utime = tk;
                            break;
                        case 12:
                            stime = tk;
                            break;
                        }
                    }
                    if (utime != null) {
                        info.cputime = Long.parseLong(utime);
                    }
                    if (stime != null) {
                        info.cputime += Long.parseLong(stime);
                    }

                    // A zero baseline means the first read did not record ticks, so the delta is
                    // taken as 0 instead of the full lifetime total. Example: lastcputime 500,
                    // cputime 512 and total delta 80 give 12 * 100 / 80 = 15 percent.
                    long delta = info.lastcputime == 0 ? 0 : info.cputime - info.lastcputime;
                    info.cpuUsage = (int) (mTotalCPUDelta != 0 ? delta * 100 / mTotalCPUDelta : 0);

                    if (info.cpuUsage < 0) {
                        info.cpuUsage = 0;
                    }
                    if (info.cpuUsage > 100) {
                        info.cpuUsage = 100;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Builds a JSON summary from SystemInfoManager's memory and disk arrays plus the last computed
     * CPU usage. It returns null only when JSON building fails. CPUPercentage is fresh only if
     * updateProcessInfo or updateTotalCPUUsage ran shortly before.
     */
    public String getMemoryInfo(Context context) {
        long memoryPer;
        long memoryUsage;
        int memoryPercentage;
        int cpuPercentage;
        long diskUsage;
        int diskPercentage;
        SystemInfoManager sm = new SystemInfoManager();
        long[] memory = sm.getMemoryInfo(context, GET_MEMORY);
        long[] disk = sm.getMemoryInfo(context, GET_DISK);

        // Used memory is element 0 minus element 2, and the percentage divides it by element 0
        // after both pass through ByteUtil.byteToKilloByte. Example: 3000 of 4000 gives 75,
        // truncated by long division.
        memoryUsage = memory[0] - memory[2];
        memoryUsage = ByteUtil.byteToKilloByte(memoryUsage);
        memoryPer = ByteUtil.byteToKilloByte(memory[0]);
        memoryPercentage = (int) (memoryUsage * 100L / memoryPer);
        cpuPercentage = getCPUUsage();

        diskUsage = disk[0] - disk[1];
        diskUsage = ByteUtil.byteToKilloByte(diskUsage);
        memoryPer = ByteUtil.byteToKilloByte(disk[0]);
        // Disk uses double division before the int cast, so the fraction is truncated rather than
        // rounded. Example: 1234 of 5000 gives 24.68, stored as 24.
        diskPercentage = (int) (100 * diskUsage / (double) memoryPer);


        AnySupportLog.v(TAG, String.format("[Main] get Memory Info <diskUsage : %d>" +
                "<disk[0] : %d><disk[1] : %d><diskPercentage :%d>",
                diskUsage, disk[0], disk[1], diskPercentage));


        JSONObject jObject = new JSONObject();
        String output = null;
        try {
            jObject.put("MemoryUsage", memoryUsage);
            jObject.put("MemoryPercentage", memoryPercentage);
            jObject.put("CPUPercentage", cpuPercentage);
            jObject.put("DiskUsage", diskUsage);
            jObject.put("DiskPercentage", diskPercentage);
            output = jObject.toString();
        } catch (JSONException e) {
            AnySupportLog.v(TAG, String.format("[Main] get Memory Info <error : %s>", e.toString()));
        }

        return output;
    }

    /**
     * Logs the package that looks foreground. On API 21 and later that is the usage-stats entry
     * with the latest last-used time over the past 1,000,000 ms (about 16.7 minutes); below that
     * it is the first entry of the running-process list.
     */
    private void printForegroundTask(Context context) {
        String currentApp = "NULL";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            long time = System.currentTimeMillis();
            List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,
                    time - 1000 * 1000, time);
            if (appList != null && appList.size() > 0) {
                SortedMap<Long, UsageStats> mySortedMap = new TreeMap<Long, UsageStats>();
                for (UsageStats usageStats : appList) {
                    // Keying by last-used time makes lastKey the most recent app. Two entries with
                    // the same timestamp collapse to whichever was inserted last.
                    mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                }
                if (mySortedMap != null && !mySortedMap.isEmpty()) {
                    currentApp = mySortedMap.get(
                            mySortedMap.lastKey()).getPackageName();
                }
            }
        } else {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.RunningAppProcessInfo foreground;
            List<ActivityManager.RunningAppProcessInfo> list;

            list = am.getRunningAppProcesses();
            foreground = list.get(0);
            currentApp = foreground.processName;
        }
        AnySupportLog.e(TAG, "Current App in foreground is: " + currentApp);
    }

    /**
     * Holds one process's snapshot. cputime and lastcputime are user plus system clock ticks, rss
     * is a page count, mem is its formatted size, and cpuUsage is a 0..100 share of all CPUs over
     * the sampling interval.
     */
    private class ProcessItem {
        int pid;
        long cputime;
        long lastcputime;
        long rss;
        int cpuUsage;
        String mem;
        String label;
        String name;
        String icon;

        boolean isTerminated = false;

        public ProcessItem(int pid) {
            this.pid = pid;
        }
    }
}
