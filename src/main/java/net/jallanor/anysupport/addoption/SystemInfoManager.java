/*
 * Collects a snapshot of device, network, storage, memory, CPU, battery and app version details
 * and turns it into JSON. updateSystemInfo queries Android system services, /proc files and the
 * nested StorageInfo, MemInfo, CPUInfo and LocalAddress helpers, and stores each result as display
 * text in instance fields. getSystemInfoJsonData then reads those fields, so it reflects only the
 * most recent update and reports placeholders before the first one. The static helpers each answer
 * one question, such as connection type, SIM readiness or battery level, and do not touch the
 * snapshot. getMemoryInfo returns raw byte counts instead of formatted text.
 */
package net.jallanor.anysupport.addoption;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.core.os.EnvironmentCompat;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.util.AnySupportLog;
import net.jallanor.anysupport.util.AnySupportUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemInfoManager 
{
	private static final String TAG = "PARK";
	
	/**
	 * Snapshot fields written by updateSystemInfo and read by getSystemInfoJsonData; until the
	 * first update the strings are null and the numbers are zero.
	 */
	private String PhoneNumber;
	private String NetworkOperator;
	private String ModelNumber;
	private String SerialNumber;
	private String NetworkType;
	private String NetworkSubType;
	private String NetworkIP;
	/**
	 * Stays false, and the network fields keep their earlier values, when updateSystemInfo finds
	 * no connected active network, because only the connected branch assigns them.
	 */
	boolean NetworkRoaming;
	private String AndroidVersion;
	private String OSVersion;
	private String Processor;
	private String MemoryUsage;
	private String InternalStorage;
	private String ExternalStorage;
	int deviceWidth;
    int deviceHeight;
    private String language;
    /**
     * Selectors for the type argument of getMemoryInfo; GET_CPU reaches a case that assigns
     * nothing, so that call returns null.
     */
    private final int GET_MEMORY = 0;
    private final int GET_CPU = 1;
    private final int GET_DISK = 2;
    private String IMEI;
    private String appVersionInfo;

	/**
	 * Battery level as reported by the sticky battery broadcast; getSystemInfoJsonData appends "%"
	 * to it.
	 */
	private int mBattLevel = 0;
	private String Manufacturer;
	
	public SystemInfoManager() {
		
	}
	
	/**
	 * A value set here lasts only until the next updateSystemInfo call, which overwrites
	 * mBattLevel with a fresh reading.
	 */
	public void SetBattLevel(int iBatt) {
		mBattLevel = iBatt;
	}

	/**
	 * Must run before getSystemInfoJsonData for the JSON to carry real values. The lint
	 * suppression covers the telephony getters used here (line number, SIM serial, device id),
	 * which need phone-state permission at runtime.
	 */
	@SuppressLint("MissingPermission")
	public void updateSystemInfo(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		ConnectivityManager cm =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		(((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay())
        .getMetrics(displayMetrics);
		PhoneNumber = tm.getLine1Number();

		NetworkOperator = tm.getNetworkOperatorName();

		ModelNumber = android.os.Build.MODEL;

		SerialNumber = tm.getSimSerialNumber();

		// Type, subtype, roaming and IP are refreshed only while the active network reports
		// connected.
		if (ni != null && ni.isConnected()) {
			NetworkType = ni.getTypeName();
			NetworkSubType = ni.getSubtypeName();

			NetworkRoaming = ni.isRoaming();

			AnySupportProperties property = AnySupportProperties.getInstance();
			String strIp = property.getPrivIP(context);
			if (strIp.equalsIgnoreCase("0.0.0.0")) {
				NetworkIP = LocalAddress.getIPAddress(true);
			} else {
				NetworkIP = strIp;
			}

		}

		// Combines the release number with the build display id, giving text of the form
		// release(display).
		AndroidVersion = Build.VERSION.RELEASE + "(" + Build.DISPLAY + ")";

		OSVersion = System.getProperty("os.version");
		AnySupportLog.v(TAG, "OSVersion"+OSVersion);

		// From API 26 the processor is reported as the preferred ABI; older releases parse
		// /proc/cpuinfo through CPUInfo.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Processor = getSupportedAbi();
		} else {
			Processor = CPUInfo.getCpuInfo();
		}

		String[] memInfo = MemInfo.getMemInfo(context);
		// Index 0 is total memory from /proc/meminfo and index 2 is the system's available memory,
		// so "Free" here shows available memory rather than MemFree.
		MemoryUsage = (memInfo == null ? "Information not available" : String.format("Total: %1$s, Free: %2$s", memInfo[0], memInfo[2]));

		String[] intIStorInfo = StorageInfo.getInternalStorageInfo(context);
		InternalStorage = (intIStorInfo == null ? "Information not available" : String.format("Total: %1$s, Free: %2$s", intIStorInfo[0], intIStorInfo[1]));

		String[] externalStorInfo = StorageInfo.getExternalStorageInfo(context);
		ExternalStorage = (externalStorInfo == null ? "N/A" : String.format("Total: %1$s, Free: %2$s", externalStorInfo[0], externalStorInfo[1]));
		// When the external query lands on the same volume as internal storage, both formatted
		// strings match exactly, so the external entry is replaced to avoid reporting the same
		// volume twice.
		if(ExternalStorage.equals(InternalStorage)){
			ExternalStorage =  "Information not available";
		}

		Point pt = AnySupportUtil.getDeviceRealSize(context);
		deviceWidth = pt.x;
		deviceHeight = pt.y;
		
		language = System.getProperty("user.language");
		AnySupportLog.v(TAG, "language"+language);
		IMEI = tm.getDeviceId();
		// Overwrites any level given through SetBattLevel.
		mBattLevel = getyBatteryLevel(context);
		// The suffix is empty unless the current screen capture method is one of the three checked
		// in getKnoxAPILevelInfo.
		Manufacturer = AnySupportProperties.getManufacturer() + getKnoxAPILevelInfo();
		appVersionInfo = getAppVersionInfo(context);
	}
	
	/**
	 * Builds the JSON from the snapshot fields. Null strings become "Not Available", except
	 * NetworkType, IP, Manufacturer and AppVersionInfo, which are passed as they are; org.json
	 * drops a key whose value is null, so those keys may be missing. A JSONException is only
	 * printed, and the object is returned with whatever keys were set before the failure.
	 */
	public String getSystemInfoJsonData()
	{
		JSONObject jObject = new JSONObject();

		try {
			jObject.put("PhoneNumber", (PhoneNumber == null ? "Not Available" : PhoneNumber));
			jObject.put("NetworkOperator", (NetworkOperator == null ? "Not Available" : NetworkOperator));
			jObject.put("ModelNumber", (ModelNumber == null ? "Not Available" : ModelNumber));
			jObject.put("SerialNumber", (SerialNumber == null ? "Not Available" : SerialNumber));

			// Adds the subtype only when there is one, for example "MOBILE(LTE)", or just "WIFI"
			// when the subtype is empty.
			if (TextUtils.isEmpty(NetworkSubType)) jObject.put("NetworkType", NetworkType);
			else jObject.put("NetworkType", NetworkType + "(" + NetworkSubType + ")");

			jObject.put("IP", NetworkIP);

			jObject.put("Roaming", NetworkRoaming);

			jObject.put("AndVer", (AndroidVersion == null ? "Not Available" : AndroidVersion));

			jObject.put("OsVer", (OSVersion == null ? "Not Available" : OSVersion));

			jObject.put("Processor", (Processor == null ? "Not Available" : Processor));

			jObject.put("MemUsage", (MemoryUsage == null ? "Not Available" : MemoryUsage));

			jObject.put("InStorage", (InternalStorage == null ? "Not Available" : InternalStorage));

			jObject.put("ExStorage", (ExternalStorage == null ? "Not Available" : ExternalStorage));

			// Produces text such as "Width : 1080, Height : 2340" from the real display size
			// stored by updateSystemInfo.
			jObject.put("Resolution", String.format("Width : %s, Height : %s",deviceWidth,deviceHeight));
			jObject.put("Lang", (language == null ? "Not Available" : language));
			jObject.put("IMEI", (IMEI == null ? "Not Available" : IMEI));
			jObject.put("BattLevel",mBattLevel+"%");
			jObject.put("Manufacturer",Manufacturer);
			jObject.put("AppVersionInfo",appVersionInfo);
			AnySupportLog.v(TAG, jObject.toString());	

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jObject.toString();
	}

	/**
	 * Returns the active network's type name only while it is connected, otherwise "unknown".
	 */
	public static String getNetworkType(Context context) {
		String networkType = "unknown";
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null && ni.isConnected()) {
			networkType = ni.getTypeName();
		}
		return networkType;
	}
	
	/**
	 * True if either the mobile or the Wi-Fi network reports connected. The order of the checks
	 * does not change the result, and a null NetworkInfo counts as not connected.
	 */
	public static boolean connectedNetwork(Context context)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo Mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo Wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		boolean bConnected = false;
		
		if(Mobile!= null && Mobile.isConnected()) {
			bConnected = true;
		}
		else if(Wifi!= null && Wifi.isConnected()) {
			bConnected = true;
		}
		else {
			bConnected = false;
		}
		
		return bConnected;
	}
	
	/**
	 * Returns 1 for Wi-Fi, 2 for mobile and 3 for no connection. Wi-Fi is checked first, so a
	 * device connected to both reports 1.
	 */
	public static int checkNetworkConnection(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo Mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo Wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		
		int retNetwork = 0;
		
		if(Wifi!= null && Wifi.isConnected()) {
			retNetwork = 1;
		}
		else if(Mobile!= null && Mobile.isConnected()) {
			retNetwork = 2;
		}
		else {
			retNetwork = 3;
		}
		
		return retNetwork;
	}

	/**
	 * True only in SIM_STATE_READY. An absent, locked or still-loading SIM returns false.
	 */
	public static boolean insertedUsim(Context context)
	{
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int simStateInfo = tm.getSimState();

	    return simStateInfo == TelephonyManager.SIM_STATE_READY;
	}


	/**
	 * Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast returns the last
	 * battery intent without subscribing to updates. EXTRA_LEVEL is returned as it is, with -1
	 * when the extra is absent.
	 */
	public static int getyBatteryLevel(Context context) {
	    Intent batteryIntent = context.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED) );

	    return batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
	}

	/**
	 * From API 21 this returns the first entry of SUPPORTED_ABIS, the most preferred ABI. Earlier
	 * releases use CPU_ABI, then CPU_ABI2. It returns an empty string when none is available.
	 */
	public static String getSupportedAbi() {
		String abi = "";

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			String[] items = Build.SUPPORTED_ABIS;
			if (items != null && items.length > 0) {
				abi = items[0];
				AnySupportLog.d(TAG, "[getSupportedAbi] supported api:" + abi);
			}
		} else {
			AnySupportLog.d(TAG, "[getSupportedAbi] supported api:" + Build.CPU_ABI + "--- " + Build.CPU_ABI2);
			if (!TextUtils.isEmpty(Build.CPU_ABI)) {
				abi = Build.CPU_ABI;
			} else if (!TextUtils.isEmpty(Build.CPU_ABI2)) {
				abi = Build.CPU_ABI2;
			}
		}

		return abi;
	}


	/**
	 * Returns text like "(Knox API Level : 3)" for the three capture methods checked below and an
	 * empty string for any other method; updateSystemInfo appends the result to the manufacturer
	 * name.
	 */
	public String getKnoxAPILevelInfo(){
		String KNOX_API_LEVEL = "";
		AnySupportProperties property = AnySupportProperties.getInstance();	
		if(property.mScreenCaptureMethod == AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_SAMSUNG_ELM ||
		   property.mScreenCaptureMethod == AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_SAMSUNG_ELM_OLD ||
		   property.mScreenCaptureMethod == AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_LOLLIPOP_SAMSUNG){
			KNOX_API_LEVEL = String.format("(Knox API Level : %d)", AnySupportProperties.getKnoxAPILevel());
		}

		return KNOX_API_LEVEL;
	}
	
	/**
	 * Returns "main/addon", for example "3.1.0/2.0.4", when both version names are present, and
	 * only the main version when the addon name is null or empty. It returns an empty string
	 * whenever the main version is missing, even if an addon version exists.
	 */
	public String getAppVersionInfo(Context context) {
		String strRetInfo = "";
		
		AnySupportProperties property = AnySupportProperties.getInstance();
		String strMainAppVer = property.getMainAppVersionNanme(context);
		String strAddonAppVer = property.getAddonAppVersionNanme(context);
	
		if(strMainAppVer != null && !strMainAppVer.isEmpty()) {
			if(strAddonAppVer != null && !strAddonAppVer.isEmpty()) {
				strRetInfo = String.format("%s/%s", strMainAppVer, strAddonAppVer);
			}
			else {
				strRetInfo = String.format("%s", strMainAppVer);
			}
		}
		
		return strRetInfo;
	}

	/**
	 * Returns raw byte counts instead of formatted text. GET_DISK gives {total, available} for the
	 * data partition, GET_MEMORY gives MemInfo's {total, free, available} array, and GET_CPU or an
	 * unknown type gives null.
	 */
	public long[] getMemoryInfo(Context context, int type) {
		long[] memInfo = null;
		switch (type) {
		case GET_DISK:
			StatFs dataStat = new StatFs(Environment.getDataDirectory().getAbsolutePath());
			// API 18 added the long getters; the older int getters are used below that. In both
			// branches blockSize is a long, so a product such as 4096 × 1,000,000 blocks =
			// 4,096,000,000 does not overflow int.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				long blockSize = dataStat.getBlockSizeLong();
				memInfo = new long[] { blockSize * dataStat.getBlockCountLong(), blockSize * dataStat.getAvailableBlocksLong() };
			} else {
				long blockSize = dataStat.getBlockSize();
				memInfo = new long[] { blockSize * dataStat.getBlockCount(), blockSize * dataStat.getAvailableBlocks() };
			}
			break;
		case GET_MEMORY:
			memInfo = MemInfo.getMemState(context);
			break;
		case GET_CPU:
			break;
		}
		return memInfo;
	}

	/**
	 * Resolves internal and removable storage sizes as formatted text pairs {total, free}, and
	 * returns null whenever a volume cannot be found or read.
	 */
	private static class StorageInfo {

		public static boolean externalMemoryAvailable() {
			return android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
		}

		/**
		 * Returns null if the directory scan throws or finds nothing, or if primary external
		 * storage is not mounted. Only after these checks does it read sizes, using the API 18+
		 * path or the older environment-variable path.
		 */
		public static String[] getExternalStorageInfo(Context context) {
			String[] extInfo = null;
			String[] storInfo = null;

			try {
				storInfo = StorageInfo.getExternalStorageDirectories(context);
			} catch (Exception e) {
				return null;
			}

			if (storInfo != null) {
				// The paths are only logged here; the MR2 branch scans the directories again to
				// choose the volume.
				for (String path : storInfo) {
					AnySupportLog.v(TAG, "getExternalStorageInfo path : " + path);
				}
			} else {
				return null;
			}

			if (!externalMemoryAvailable()) {
				return null;
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				extInfo =  StorageInfo.getExternalStorageInfoForJellyBeanMR2(context);
			}else{
				extInfo =  StorageInfo.getExternalStorageInfoForJellyBeanMR2Under(context);
			}

			return extInfo;
		}
	
		public static String[] getInternalStorageInfo(Context context) {
			String[] intInfo = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				intInfo = StorageInfo.getStorageInfoForJellyBeanMR2(context, Environment.getDataDirectory());	
			}else{
				intInfo = StorageInfo.getStorageInfo(context, Environment.getDataDirectory());	
			}
			
			return intInfo;
		}
		
		/**
		 * Used below API 18. Returns null for a null file, when file.length() is not positive, or
		 * when StatFs throws.
		 */
		private static String[] getStorageInfo(Context context, File file) {
			String[] storInfo = null;
			
			// Same guard as the pre-API 18 variant: a null file, or a non-positive file.length(),
			// yields null before StatFs is tried.
			if (file == null || file.length() <= 0) {
				return null;
			}

			try {
				StatFs stat = new StatFs(file.getAbsolutePath());
				long blockSize = stat.getBlockSize();
				storInfo = new String[] { 
					Formatter.formatFileSize(context, blockSize * stat.getBlockCount()), 
					Formatter.formatFileSize(context, blockSize * stat.getAvailableBlocks()), 
				};
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			
			return storInfo;
		}
		 
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
		private static String[] getStorageInfoForJellyBeanMR2(Context context, File file) {
			String[] storInfo = null;
			
			if (file == null || file.length() <= 0) {
				return null;
			}

			try {
				StatFs stat = new StatFs(file.getAbsolutePath());
				long blockSize = stat.getBlockSizeLong();

				storInfo = new String[] { 
					Formatter.formatFileSize(context, blockSize * stat.getBlockCountLong()), 
					Formatter.formatFileSize(context, blockSize * stat.getAvailableBlocksLong()), 
				};
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

			return storInfo;
		}
		
		/**
		 * Measures the first removable directory found by getExternalStorageDirectories, falling
		 * back to the EXTERNAL_SDCARD_STORAGE environment variable when that entry is empty.
		 */
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
		private static String[] getExternalStorageInfoForJellyBeanMR2(Context context)
		{
			String extPath = "";
			String extInfo[] = null;
			
			String[] extPaths;
			
			extPaths = StorageInfo.getExternalStorageDirectories(context);
			
			if(extPaths.length > 0)
			{
				extPath = extPaths[0];

				if(extPath == null || extPath.length() == 0)
				{
					extPath = System.getenv("EXTERNAL_SDCARD_STORAGE");
				}

				if(extPath != null && extPath.length() > 0)
				{

					try
					{
						StatFs stat = new StatFs(extPath);
						long blockSize = stat.getBlockSizeLong();

						extInfo = new String[] {
								Formatter.formatFileSize(context, blockSize * stat.getBlockCountLong()),
								Formatter.formatFileSize(context, blockSize * stat.getAvailableBlocksLong()),
						};

						// The sizes are formatted first, but a volume with zero blocks still
						// returns null, so an unmounted or empty mount is reported as unavailable.
						if(stat.getBlockCountLong() == 0)
						{
							return null;
						}
					} catch (Exception e) {
						e.printStackTrace();
						return null;
					}
				}else{
					return null;
				}
			}
			
			return extInfo;
		}
		
		/**
		 * Lists the roots of removable volumes taken from the app's external files directories. It
		 * returns null when primary external storage is not mounted read-write, for one device
		 * model matched by name, before API 19, or when no candidate survives the filters.
		 */
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
		public static String[] getExternalStorageDirectories(Context context) {

			if(!isExternalMemoryAvailable(true))
			{
				return null;
			}

			if(Build.MODEL.equalsIgnoreCase("Redmi Note 3"))
			{
				return null;
			}

			List<String> results = new ArrayList<String>();
			// Removable volumes among the app's external files directories
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				File[] externalDirs = context.getExternalFilesDirs(null);
				for (File file : externalDirs) {
					// Cuts the app-specific suffix, so "/storage/1A2B-3C4D/Android/data/pkg/files"
					// becomes "/storage/1A2B-3C4D".
					String path = file.getPath().split("/Android")[0];

					boolean addPath = false;

					// From API 21 a path is kept only if its volume is removable. On API 19–20 any
					// mounted volume is kept, and the name filter below has to weed out internal
					// storage.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						addPath = Environment.isExternalStorageRemovable(file);
					}
					else{
						addPath = Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(file));
					}

					if (addPath)
						results.add(path);
				}
			}

			if (results.size() == 0) {
				return null;
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// Keep only paths ending in a volume id such as 1a2b-3c4d
				for (int i = 0; i < results.size(); i++) {
					// The path is lowercased before matching, so uppercase volume ids still match,
					// while "/storage/emulated/0" fails and is dropped. The i-- after remove makes
					// the loop re-check the element that shifted into slot i.
					if (!results.get(i).toLowerCase().matches(".*[0-9a-f]{4}[-][0-9a-f]{4}")) {
						AnySupportLog.v(TAG, results.get(i) + " might not be extSDcard");
						results.remove(i--);
					}
				}
			} else {
				for (int i = 0; i < results.size(); i++) {
					// Below API 23, a path survives only if its lowercased form contains "ext" or
					// "sdcard".
					if (!results.get(i).toLowerCase().contains("ext") && !results.get(i).toLowerCase().contains("sdcard")) {
						AnySupportLog.v(TAG, results.get(i) + " might not be extSDcard");
						results.remove(i--);
					}
				}
			}

			String[] storageDirectories = new String[results.size()];
			for (int i = 0; i < results.size(); ++i) {
				storageDirectories[i] = results.get(i);
			}
			
			return storageDirectories;
		}
		
		/**
		 * Used below API 18. It takes the path from the SECONDARY_STORAGE environment variable,
		 * then from EXTERNAL_SDCARD_STORAGE, and returns null when neither is set, when StatFs
		 * throws, or when the volume has zero blocks.
		 */
		private static String[] getExternalStorageInfoForJellyBeanMR2Under(Context context)
		{
			String extPath = "";
			String extInfo[] = null;
			
			extPath = System.getenv("SECONDARY_STORAGE");
			
			if(extPath == null || extPath.length() == 0)
			{
				extPath = System.getenv("EXTERNAL_SDCARD_STORAGE");
			}
			
			if(extPath != null && extPath.length() > 0)
			{
				try
				{
					StatFs stat = new StatFs(extPath);
					long blockSize = stat.getBlockSize();
					
					extInfo = new String[] { 
						Formatter.formatFileSize(context, blockSize * stat.getBlockCount()), 
						Formatter.formatFileSize(context, blockSize * stat.getAvailableBlocks())
					};
					
					if(stat.getBlockCountLong() == 0)
					{
						return null;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}
			
			return extInfo;
		}

		/**
		 * MEDIA_MOUNTED always counts as available. MEDIA_MOUNTED_READ_ONLY counts only when
		 * requireWriteAccess is false.
		 */
		private static boolean isExternalMemoryAvailable(boolean requireWriteAccess) {

			String state = Environment.getExternalStorageState();

			if(Environment.MEDIA_MOUNTED.equals(state))
			{
				return true;
			}

			if(!requireWriteAccess)
			{
				if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
				{
					return true;
				}
			}

			return false;
		}

	}
	
	/**
	 * Reads memory figures from /proc/meminfo and ActivityManager. Values are in bytes, and -1
	 * marks a figure that could not be parsed.
	 */
	private static class MemInfo {
		private static final String F_MEM_INFO = "/proc/meminfo";

		/**
		 * Get total memory amount, free memory amount and available memory amount.
		 */
		public static String[] getMemInfo(Context context) {
			long[] memInfo = getMemState(context);

			if (memInfo == null) {
				return null;
			}

			// A -1 entry becomes an empty string rather than a formatted size, so the total and
			// available slots may appear blank in MemoryUsage.
			String[] ret = new String[memInfo.length];
			int size = ret.length;
			for (int i = 0; i < size; ++i) {
				if (memInfo[i] == -1) {
					ret[i] = "";
				} else {
					ret[i] = Formatter.formatFileSize(context, memInfo[i]);
				}
			}
			return ret;
		}
		
		/**
		 * Returns {MemTotal, MemFree, availMem} in bytes, or null if reading /proc/meminfo or the
		 * ActivityManager query throws. Reading stops once both lines are found. A missing line
		 * leaves its slot at -1 through extractMemCount, and the reader is closed in finally on
		 * every path.
		 */
		static long[] getMemState(Context ctx) {
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(F_MEM_INFO))), 1024);
				String memTotalLine = null, memFreeLine = null, line;
				while ((line = reader.readLine()) != null) {
					if (line.startsWith("MemTotal")) {
						memTotalLine = line;
					} else if (line.startsWith("MemFree")) {
						memFreeLine = line;
					}

					if (memTotalLine != null && memFreeLine != null) {
						break;
					}
				}

				long[] memInfo = new long[3];
				memInfo[0] = extractMemCount(memTotalLine);
				memInfo[1] = extractMemCount(memFreeLine);

				ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
				ActivityManager.MemoryInfo infoAvailable = new ActivityManager.MemoryInfo();
				activityManager.getMemoryInfo(infoAvailable);

				memInfo[2] = infoAvailable.availMem;

				return memInfo;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}
		
		/**
		 * Parses a line like "MemTotal:  3857408 kB": the text after ':' is "3857408 kB", the last
		 * space separates the unit, and 3857408 × 1024 = 3,949,985,792 bytes. A missing colon or
		 * space, or a number that fails to parse, gives -1. A unit other than kB, MB or GB leaves
		 * the number as bytes.
		 */
		static long extractMemCount(String line) {
			if (line != null) {
				int index = line.indexOf(':');
				if (index != -1) {
					line = line.substring(index + 1).trim();

					index = line.lastIndexOf(' ');
					if (index != -1) {
						String unit = line.substring(index + 1);
						try {
							long memCount = Long.parseLong(line.substring(0, index).trim());
							if ("kb".equalsIgnoreCase(unit)) {
								memCount *= 1024;
							} else if ("mb".equalsIgnoreCase(unit)) {
								memCount *= 1024 * 1024;
							} else if ("gb".equalsIgnoreCase(unit)) {
								memCount *= 1024 * 1024 * 1024;
							} // default - byte
							return memCount;
						} catch (Exception e) {
							e.printStackTrace();
							return -1;
						}
					}
				}
			}

			return -1;
		}
	}
	
	/**
	 * Describes the CPU from cpufreq and /proc/cpuinfo. It is used only below API 26.
	 */
	private static class CPUInfo {
		private static final String F_CPU_INFO = "/proc/cpuinfo";

		// Current CPU clock
		private static final String F_SCALE_FREQ = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq";

		/**
		 * Get the CPU model, followed by its clock in MHz when known.
		 * 
		 * @return CPU description, or an empty string if it cannot be read.
		 */
		public static String getCpuInfo() {
			String[] cpuInfo = getCpuState();
			if(cpuInfo != null && cpuInfo.length == 2) {
				if(cpuInfo[1] == null) {
					return cpuInfo[0];
				}
				else {
					return cpuInfo[0] + "  " + cpuInfo[1];
				}
			}
			else {
				return "";
			}
		}

		/**
		 * Returns {model, null} when a "model name" line exists. Otherwise it returns {processor,
		 * clock + "MHz"}, and the clock comes from the scaling frequency when that file can be
		 * read, or else from the BogoMIPS value. It returns null on any read failure or when
		 * neither pattern is found.
		 */
		static String[] getCpuState() {
			BufferedReader reader = null;
			try {
				String processor = null;
				String mips = null;
				String model = null;

				// get scaling frequency
				File scaleFreqFile = new File(F_SCALE_FREQ);
				if (scaleFreqFile.exists()) {
					try {
						reader = new BufferedReader(new InputStreamReader(new FileInputStream(scaleFreqFile)), 32);
						String line = reader.readLine();
						if (line != null) {
							line = line.trim();
							long clock = Long.parseLong(line);
							// scaling_cur_freq is in kHz, so "1800000" becomes 1800 MHz. Because
							// mips is then non-null, the BogoMIPS line in /proc/cpuinfo is
							// ignored.
							clock = clock / 1000;
							mips = String.valueOf(clock);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (reader != null) {
							try {
								reader.close();
								// Clearing reader stops the outer finally from closing this stream
								// a second time once reader points at /proc/cpuinfo.
								reader = null;
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
				
				reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(F_CPU_INFO))), 1024);
				String line;
				
				while ((line = reader.readLine()) != null) {
					if (processor == null && line.startsWith("Processor")) {
						processor = line;
					}
					else if (mips == null && line.startsWith("BogoMIPS")) {
						mips = line;
					}
					
					if(model == null && line.startsWith("model name")) {
						model = line;
					}
					
					// Stops at the first model name line, or once both Processor and a clock value
					// are known. When the clock came from cpufreq, the Processor line alone is
					// enough.
					if (model != null || (processor != null && mips != null)) {
						break;
					}
				}
				
				if(model != null) {
					int index = model.indexOf(':');
					if (index != -1) {
						return new String[] {model.substring(index + 1).trim(), null};
					}
				}
				else if (processor != null && mips != null) {
					int index = processor.indexOf(':');
					if (index != -1) {
						processor = processor.substring(index + 1).trim();

						index = mips.indexOf(':');
						if (index != -1) {
							mips = mips.substring(index + 1).trim();
						}

						return new String[] {processor, mips + "MHz"};
					}
				}
				
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}
	}
	
	/**
	 * Helpers for bytes, files and interface addresses; updateSystemInfo calls only getIPAddress.
	 */
	public static class LocalAddress {

		public static String bytesToHex(byte[] bytes) {
			StringBuilder sbuf = new StringBuilder();

		    for(int idx=0; idx < bytes.length; idx++) {
		      // Masking with 0xff turns a negative byte into 0–255, and the padding zero keeps two
		      // digits per byte, so {0x0A, (byte) 0xFF} becomes "0AFF".
		      int intVal = bytes[idx] & 0xff;
		      if (intVal < 0x10) sbuf.append("0");
		      sbuf.append(Integer.toHexString(intVal).toUpperCase());
		    }
		    return sbuf.toString();
		  }
		 
		public static byte[] getUTF8Bytes(String str) {
			// Returns null instead of throwing if the encoding lookup fails.
			try { return str.getBytes("UTF-8"); } catch (Exception ex) { return null; }
		}
		 
		
		public static String loadFileAsString(String filename) throws java.io.IOException {
			BufferedInputStream is = new BufferedInputStream(new FileInputStream(filename), 1024);
			
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
				
				byte[] bytes = new byte[1024];
				
				boolean isUTF8 = false;
				int count = 0, read = 0;
				
				while ((read = is.read(bytes)) != -1) {
					// A UTF-8 byte-order mark is detected only in the first chunk, where count is
					// still 0, and its three bytes are skipped. With a BOM the text is decoded as
					// UTF-8; without one the platform default charset is used.
					if (count == 0 && bytes[0] == (byte) 0xEF && bytes[1] == (byte) 0xBB && bytes[2] == (byte) 0xBF ) {
						isUTF8 = true;
						baos.write(bytes, 3, read - 3); // drop UTF8 bom marker
					}
					else {
						baos.write(bytes, 0, read);
					}
					count += read;
				}
				
				return isUTF8 ? new String(baos.toByteArray(), "UTF-8") : new String(baos.toByteArray());
			}
			finally {
				try { is.close(); } catch(Exception ignored) {}
			}
		}
		 
		/**
		 * Walks every interface and returns the first non-loopback IPv4 address it finds. It
		 * returns an empty string when there is none or when enumeration throws.
		 */
		public static String getIPAddress(boolean useIPv4) {
			try {
				List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());

				for (NetworkInterface intf : interfaces) {
					List<InetAddress> addrs = Collections.list(intf.getInetAddresses());

					for (InetAddress addr : addrs) {
						if (!addr.isLoopbackAddress()) {
							String sAddr = addr.getHostAddress().toUpperCase();
							boolean isIPv4 = addr instanceof Inet4Address;
							
							if(isIPv4) {
								return sAddr;
							}
						}
					}
				}
			}
			catch (Exception ignored) {
			}
			
			return "";
		}
	}
}
