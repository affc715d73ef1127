/*
 * Gathers static Android helpers for audio routing, opening other apps and system screens, display
 * size and orientation, URL checks, package and task queries, device-admin registration and XML
 * parsing. Each method takes the Context, Fragment, View or Resources it needs, and the class
 * keeps only constants, so calls share no state and need no order. getCurrentOrientation builds on
 * getDeviceRotationAngle, and activateElm hands off to activateKLM. Most failures are caught and
 * logged through AnySupportLog, leaving a default result such as false, -1, null, zero, an empty
 * string or a map holding only "count".
 */
package net.jallanor.anysupport.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityManager.RecentTaskInfo;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.webkit.URLUtil;

import androidx.fragment.app.Fragment;

import com.samsung.android.knox.license.KnoxEnterpriseLicenseManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import net.jallanor.anysupport.core.AnySupportDeviceAdminReceiver;
import net.jallanor.anysupport.core.license.StringObfuscation;
import net.jallanor.anysupportMobile.R;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class AnySupportUtil {

    /**
     * Log tag passed to every AnySupportLog call in this class.
     */
    private static final String TAG = "DEVLOG";

    /**
     * Switches call audio: true sets in-call mode and turns the speakerphone on; false sets normal
     * mode and turns it off. The mode is set before the speaker flag.
     */
    public static void setSpeakerPhone(final Context context, boolean isHand) {
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if(isHand)
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        else
            audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(isHand);
    }

    public static boolean isSpeakerphoneOn(final Context context) {
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.isSpeakerphoneOn();
    }

    public static void openURL(final Context context, final String urlData) {
        try {
            URL url = new URL(urlData);

            Uri uri = Uri.parse(url.toString());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context such as a service
            // or the application context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(intent);
        } catch (MalformedURLException e) {
            AnySupportLog.v(TAG, String.format("[Main] url is invalid <url : %s>", urlData));
        }
    }

    /**
     * Opens the system image-capture screen without an output Uri and without waiting for a
     * result; the new-task flag lets a non-Activity context start it.
     */
    public static void launchCamera(final Context context) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Expands the notification shade through reflection on the StatusBarManager class and the
     * "statusbar" service. Returns true only when the reflective call completes. A null service
     * gives false without an exception, and each listed reflection failure is logged and also
     * gives false.
     */
    public static boolean statusbarDown(final Context context) {

        boolean bResult = false;

        int currentApiVersion = Build.VERSION.SDK_INT;
        final Object sbservice = context.getSystemService("statusbar");

        try {
            final Class<?> statusbarManager = Class.forName("android.app.StatusBarManager");

            if(statusbarManager != null)
            {
                AnySupportLog.v(TAG, "statusbarManager != null");
            }
            else
            {
                AnySupportLog.v(TAG, "statusbarManager == null");
            }

            if(sbservice != null)
            {
                AnySupportLog.v(TAG, "sbservice != null");
            }
            else
            {
                AnySupportLog.v(TAG, "sbservice == null");
            }

            if(sbservice != null) {
                Method expand;
	           /* for expanding the status bar */
                if (currentApiVersion <= 16) {
                    expand = statusbarManager.getMethod("expand");
                } else {
                    expand = statusbarManager.getMethod("expandNotificationsPanel", (Class[]) null);
                    Method[] methods = statusbarManager.getDeclaredMethods();
                    for (Method method : methods) {
                        AnySupportLog.v(TAG, "statusbarManager/methods : " + method.toString());
                    }

                    if(expand != null)
                    {
                        AnySupportLog.v(TAG, "expandNotificationsPanel != null");
                    }
                    else
                    {
                        AnySupportLog.v(TAG, "expandNotificationsPanel == null");
                    }
                }

                // setAccessible lets the call go through even when the method is not public on
                // this build.
                expand.setAccessible(true);
                expand.invoke(sbservice);

                bResult = true;
            }
        } catch (ClassNotFoundException e) {
            AnySupportLog.v(TAG, String.format("[Main] statusbarDown <error : %s>", e.toString()));
        } catch (NoSuchMethodException e) {
            AnySupportLog.v(TAG, String.format("[Main] statusbarDown <error : %s>", e.toString()));
        } catch (IllegalArgumentException e) {
            AnySupportLog.v(TAG, String.format("[Main] statusbarDown <error : %s>", e.toString()));
        } catch (IllegalAccessException e) {
            AnySupportLog.v(TAG, String.format("[Main] statusbarDown <error : %s>", e.toString()));
        } catch (InvocationTargetException e) {
            AnySupportLog.v(TAG, String.format("[Main] statusbarDown <error : %s>", e.toString()));
            e.printStackTrace();
        }

        return bResult;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void statusbarUp(final Context context) {

        Intent collapse = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.getApplicationContext().sendBroadcast(collapse);
    }

    /**
     * Uses the current display metrics, so on a screen of density 2.0, 16 dp gives 32.0 px; the
     * result is not rounded.
     */
    public static float dpToPixel(final Context context, final float dp) {

        Resources resources = context.getResources();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    /**
     * Maps the display rotation to degrees with the two quarter turns swapped: ROTATION_90 gives
     * 270 and ROTATION_270 gives 90. A value outside the four constants leaves 0.
     */
    public static int getDeviceRotationAngle(final Context context) {

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();

        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0: degrees = 0; break;
            case Surface.ROTATION_90: degrees = 270; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 90; break;
        }

        return degrees;
    }

    // Returns 1: portrait, 2: landscape, 3: reverse portrait, 4: reverse landscape, -1: undefined
    public static int getCurrentOrientation(final Context context) {
        // The configuration gives portrait or landscape, and the swapped angle from
        // getDeviceRotationAngle picks normal or reverse. Landscape at ROTATION_270 gives angle
        // 90, so 2; landscape at ROTATION_90 gives 270, so 4; portrait at ROTATION_180 gives 180,
        // so 3. Any other configuration value keeps -1.
        int newOrientation = context.getResources().getConfiguration().orientation;

        // The byte -1 widens to the int -1 on return.
        byte orientationToChange = -1;

        int newRotation = getDeviceRotationAngle(context);

        switch (newOrientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                orientationToChange = (byte) ((newRotation == 0 || newRotation == 90) ? 2 : 4);
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                orientationToChange = (byte) ((newRotation == 0 || newRotation == 90) ? 1 : 3);
                break;
        }

        return orientationToChange;
    }

    /**
     * Infers the natural orientation: landscape while unrotated or upside down, or portrait while
     * turned a quarter, means the natural orientation is landscape. For example, a device at
     * ROTATION_90 showing portrait returns ORIENTATION_LANDSCAPE; every other case returns
     * ORIENTATION_PORTRAIT.
     */
    public static int getDeviceDefaultOrientation(final Context context) {

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        Configuration config = context.getResources().getConfiguration();

        int rotation = windowManager.getDefaultDisplay().getRotation();

        if ((((rotation == Surface.ROTATION_0) || (rotation == Surface.ROTATION_180)) && (config.orientation == Configuration.ORIENTATION_LANDSCAPE))
                || (((rotation == Surface.ROTATION_90) || (rotation == Surface.ROTATION_270)) && (config.orientation == Configuration.ORIENTATION_PORTRAIT))) {
            return Configuration.ORIENTATION_LANDSCAPE;
        }
        else {
            return Configuration.ORIENTATION_PORTRAIT;
        }
    }

    @SuppressLint("NewApi")
    public static Point getDeviceRealSize(final Context context) {

        Point deviceSize = new Point();
        ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(deviceSize);

        return deviceSize;
    }

    /**
     * getMetrics gives the size available to the app, which can leave out system decoration such
     * as the navigation bar, so it can be smaller than getDeviceRealSize.
     */
    public static Point getDeviceSize(final Context context) {

        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metrics);

        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static boolean isNetWorkAvailable(final Context context) {
        return true;
    }

    /**
     * Asks the system uninstaller to remove the package named by a "package:" URI, and the user
     * still confirms. The flags let a non-Activity caller start it and reuse an instance already
     * on top.
     */
    public static void uninstallApp(final Context context, final String packageName) {

        Intent removeIntent = new Intent(Intent.ACTION_DELETE);
        removeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        removeIntent.setData(Uri.parse("package:" + packageName));
        context.startActivity(removeIntent);
    }

    static final HostnameVerifier DO_NOT_VERIFY =
            new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession sslSession) {
                    return true;
                }
            };

    public static boolean checkUrlValidity(final String urlRawData) {

        if (urlRawData.isEmpty() || urlRawData.equals("")) {
            return false;
        }

        boolean bResult = false;

        HttpURLConnection urlConnect = null;
        String urlData = urlRawData;

        boolean bHttps = true;

        if (urlData.startsWith("http://")) { // url http check
            bHttps = false;
        } else if (urlData.startsWith("https://")) {
            bHttps = true;
        } else { // default https check
            bHttps = true;
            urlData = "https://" + urlData;
        }

        try {

            final URL url = new URL(urlData);

            if(bHttps)
            {
                HttpsURLConnection httpsConnect = (HttpsURLConnection)url.openConnection();

                urlConnect = httpsConnect;
            }
            else
            {
               urlConnect = (HttpURLConnection) url.openConnection();
            }

            // The 3000 ms limit covers only connecting; no read timeout is set.
            urlConnect.setConnectTimeout(3000);
            urlConnect.setDoOutput(true);
            urlConnect.setUseCaches(false);

            AnySupportLog.v(TAG, String.format("[Main<->Web] Url Check <url : %s><status : %d>", url, urlConnect.getResponseCode()));

            urlConnect.getResponseCode();
            bResult = true;

        } catch (Exception e) {
            AnySupportLog.v(TAG, String.format("[Main] Url Check <error : %s>", e.toString()));
        } finally {
            // disconnect runs whether or not the request succeeded, releasing the connection.
            if (urlConnect != null) {
                urlConnect.disconnect();
            }
        }

        return bResult;
    }

    /**
     * Accepts text matching Patterns.WEB_URL, or else an http or https URL that java.net.URL can
     * parse. Null or empty input returns false before either check.
     */
    public static boolean checkURL(final CharSequence input) {
        if (TextUtils.isEmpty(input)) {
            return false;
        }
        boolean isURL = Patterns.WEB_URL.matcher(input).matches();
        if (!isURL) {
            // Appending "" turns the CharSequence into a String for URLUtil and URL.
            String urlString = input + "";
            if (URLUtil.isNetworkUrl(urlString)) {
                try {
                    new URL(urlString);
                    isURL = true;
                } catch (Exception e) {
                }
            }
        }
        return isURL;
    }

    /**
     * Scans every installed application and compares package names without regard to case, so
     * "COM.Example.App" matches "com.example.app"; returns on the first match.
     */
    public static boolean checkApplicationInstall(final Context context, final String packageName) {

        AnySupportLog.v(TAG, String.format("[Main] checkApplicationInstall start <packageName : %s>", packageName));

        List<ApplicationInfo> packages;
        PackageManager manager;

        manager = context.getPackageManager();
        packages = manager.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo pInfo : packages) {
            if(pInfo.packageName.equalsIgnoreCase(packageName)) {
                AnySupportLog.v(TAG, String.format("[Main] Application has been Installed <packageName : %s>", packageName));
                return true;
            }
        }

        AnySupportLog.v(TAG, String.format("[Main] Application has not been Installed <packageName : %s>", packageName));
        return false;
    }

    /**
     * Returns the package's integer versionCode, or -1 when the package is not found.
     */
    public static int getApplicationVersion(final Context context, final String packageName) {

        int nVersion = -1;

        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo pInfo = manager.getPackageInfo(packageName, 0);

            if(pInfo != null)
            {
                nVersion = pInfo.versionCode;
            }

        } catch (PackageManager.NameNotFoundException e) {
            AnySupportLog.v(TAG, String.format("[Main] check application version <error : %s>", e.toString()));
        }

        return nVersion;
    }

    /**
     * Returns versionName, which is null when the package is not found and can also be null when
     * the package declares none.
     */
    public static String getApplicationVersionName(final Context context, final String packageName) {

        String versionName = null;

        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo pInfo = manager.getPackageInfo(packageName, 0);

            if(pInfo != null)
            {
                versionName = pInfo.versionName;
            }

        } catch (PackageManager.NameNotFoundException e) {
            AnySupportLog.v(TAG, String.format("[Main] check application version <error : %s>", e.toString()));
        }

        return versionName;
    }

    public static void installAppFromMarket(final Context context, final String packageName) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("market://details?id=" + packageName));
        context.startActivity(intent);
    }

    /**
     * Brings a package's existing task to the front. Nothing happens below API 11 or when no
     * matching task is found.
     */
    @SuppressWarnings("deprecation")
    public static void moveApplicationToFront(final Context context, final String packageName) {

        if(Build.VERSION.SDK_INT < 11) return; // Unsupported before API Level 11
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        RecentTaskInfo taskTaskInfo = null;

        if (Build.VERSION.SDK_INT >= 11 && Build.VERSION.SDK_INT < 21) { // For SDK 11 ~ 20

            // Below API 21 the full recent-task list is searched; id is -1 for a task that is not
            // running, so only a live task is moved.
            final List<RecentTaskInfo> recentTaskInfos = activityManager.getRecentTasks(Integer.MAX_VALUE, ActivityManager.RECENT_IGNORE_UNAVAILABLE);

            for (RecentTaskInfo recentTaskInfo : recentTaskInfos) {
                if (recentTaskInfo.baseIntent.getComponent().getPackageName().equals(packageName)) {
                    taskTaskInfo = recentTaskInfo;
                    break;
                }
            }

            if (taskTaskInfo != null && taskTaskInfo.id > -1) {
                activityManager.moveTaskToFront(taskTaskInfo.persistentId, ActivityManager.MOVE_TASK_WITH_HOME);
            }

        } else { // For SDK 21 ~

            // From API 21, getAppTasks lists only the calling app's own tasks, so a match is found
            // only for this app's package.
            final List<ActivityManager.AppTask> appTasks = activityManager.getAppTasks();

            for (ActivityManager.AppTask appTask : appTasks) {
                if (appTask.getTaskInfo().baseIntent.getComponent().getPackageName().equals(packageName)) {
                    taskTaskInfo = appTask.getTaskInfo();
                    break;
                }
            }

            if (taskTaskInfo != null && taskTaskInfo.id > -1) {
                activityManager.moveTaskToFront(taskTaskInfo.persistentId, ActivityManager.MOVE_TASK_WITH_HOME);
            }
        }
    }

	/**
	 * Opens the system screen that asks the user to activate AnySupportDeviceAdminReceiver,
	 * showing an explanation from resources. Returns true when the request was started and false
	 * when the admin is already active; the user's answer arrives in the fragment's
	 * onActivityResult with requestID. The fragment must be attached to an activity.
	 */
	public static boolean registerDeviceAdmin(final Fragment fragment, final int requestID) {

		ComponentName deviceAdmin = new ComponentName(fragment.getActivity(), AnySupportDeviceAdminReceiver.class);
		DevicePolicyManager devicePolicyManager = (DevicePolicyManager) fragment.getActivity().getSystemService(Context.DEVICE_POLICY_SERVICE);

		if (!devicePolicyManager.isAdminActive(deviceAdmin)) {
			Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
			intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, deviceAdmin);
			intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, fragment.getResources().getString(R.string.device_admin_explanation));
			fragment.startActivityForResult(intent, requestID);

			AnySupportLog.v(TAG, String.format("[Main] registerDeviceAdmin"));

            return true;
		}

        return false;
	}

	/**
	 * Removes the admin only when it is active, so repeated calls do nothing further.
	 */
	public static void unregisterDeviceAdmin(final Context context) {
		ComponentName deviceAdmin = new ComponentName(context, AnySupportDeviceAdminReceiver.class);
		DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		if(devicePolicyManager.isAdminActive(deviceAdmin)) {
			AnySupportLog.v(TAG, String.format("[Main] unregisterDeviceAdmin"));
			devicePolicyManager.removeActiveAdmin(deviceAdmin);
		}
	}

    /**
     * The flag is ignored; every call goes to activateKLM.
     */
    public static void activateElm(Context context, boolean isElmPre20) {
        activateKLM(context);
    }

    /**
     * Requests Knox license activation for this package. Any exception is logged and swallowed, so
     * the caller gets no success or failure result.
     */
    public static void activateKLM(final Context context) {

        final KnoxEnterpriseLicenseManager klmManager = KnoxEnterpriseLicenseManager.getInstance(context);

        try {
            StringObfuscation so = new StringObfuscation();
            so.AesDecrypt(so.getData2());

            String mKey = "YOUR_KLM_LICENSE_KEY";
            klmManager.activateLicense(mKey, context.getPackageName());

            AnySupportLog.v(TAG, String.format("[Main] ativate klm <getPackageName : %s>", context.getPackageName()));
        } catch (Exception e) {
            AnySupportLog.v(TAG, String.format("[Main] ativate klm <error : %s>", e.toString()));
        }
    }

    /**
     * Reads the stream as UTF-8 line by line and ends every line with "\n": "a\r\nb" becomes
     * "a\nb\n", and an empty stream gives "". On a read error the text read so far is returned.
     * The finally block closes the stream, so the caller gives up ownership of it.
     */
    public static String convertStreamToString(final InputStream inputStream) {

        StringBuilder sb = new StringBuilder();

        try
        {
            try
            {
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"), 8);

                String line = null;
                while ((line = reader.readLine()) != null)
                {
                    sb.append(line + "\n");
                }
            }
            catch (IOException e)
            {
                AnySupportLog.v(TAG, String.format("[Main] convertStreamToString <error : %s>", e.toString()));
            }
            finally
            {
                inputStream.close();
            }
        }
        catch (IOException e)
        {
            AnySupportLog.v(TAG, String.format("[Main] convertStreamToString <error : %s>", e.toString()));
        }

        return sb.toString();
    }

    /**
     * Keys are taken from the children of the first element named key, mapped to the value of
     * each child's first node. "count" starts at "0" and is not changed here. If no key element
     * exists, item(0) is null, and the resulting exception leaves only "count".
     */
    public static HashMap<String, String> xml2HashMap(final String xmlData, final String encoding, final String key) {

        HashMap<String, String> resultHashMap = new HashMap<String, String>();
        resultHashMap.put("count", "0");

        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();

            // Never resolve external entities
            db.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });

            // The string is turned back into bytes with the given encoding before parsing; an
            // unsupported encoding name throws and leaves only "count".
            InputStream source = new ByteArrayInputStream(xmlData.getBytes(encoding));

            Document doc = db.parse(source);

            Element recRoot = doc.getDocumentElement();
            // getElementsByTagName searches all descendants, so the first key element can sit at
            // any depth under the root.
            NodeList keyElements = recRoot.getElementsByTagName(key);

            NodeList recChildAll = keyElements.item(0).getChildNodes();

            for (int jj = 0; jj < recChildAll.getLength(); jj++) {
                Node child = recChildAll.item(jj);

                // Whitespace text nodes and empty elements have no first child and are skipped, so
                // indentation in the XML adds no entries.
                if (child.getFirstChild() == null) continue;

                final String nodeName = child.getNodeName();
                final String nodeValue = child.getFirstChild().getNodeValue();

                // A repeated child name overwrites the earlier value, and a child named count
                // replaces the "0" entry.
                resultHashMap.put(nodeName, nodeValue);

                AnySupportLog.v(TAG, String.format("[Main] xml2String <nodeName : %s><nodeValue : %s>", nodeName, nodeValue));
            }
        } catch (Exception e) {
            AnySupportLog.v(TAG, String.format("[Main] xml2String <error : %s>", e.toString()));
        }

        return resultHashMap;
    }

	public static int getStatusBarHeight(final View view) {

		return 0;
	}

    /**
     * Tests only the bit of SCREENLAYOUT_SIZE_XLARGE (4): large (3) & 4 is 0, giving false, while
     * xlarge (4) gives true.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_XLARGE) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Looks up the platform's navigation_bar_height dimension by name. getIdentifier returns 0
     * when it is absent, which leaves 0. The value is the configured height, whether or not a bar
     * is shown.
     */
    public static int getNavigationBarSize(Resources resource) {
        int result = 0;
        int resourceId = resource.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resource.getDimensionPixelSize(resourceId);
        }

        return result;
    }

    /**
     * Reads the framework's config_showNavigationBar flag and returns false when that resource
     * cannot be found.
     */
    public static boolean hasNavigationBar(Resources resource) {
        int id = resource.getIdentifier("config_showNavigationBar", "bool", "android");

        return (id > 0) && resource.getBoolean(id);
    }

	/**
	 * Compares the fully qualified class name exactly against each running service the system
	 * reports; on newer platforms that list holds only the caller's own services.
	 */
	public static boolean isServiceRunning(final Context context, final String serviceName) {

		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo runningServiceInfo : am.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceName.equals(runningServiceInfo.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

    /**
     * Same lookup as getNavigationBarSize, taking the resources from the context.
     */
    public static int getSoftMenuHeight(final Context context) {

        int result = 0;

        Resources resource = context.getResources();
        int resourceId = resource.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resource.getDimensionPixelSize(resourceId);
        }

        return result;
    }

    /**
     * Returns the view's top-left corner in screen coordinates. If the call throws, (0, 0) is
     * returned, which looks the same as a view at the origin.
     */
    public static Point getLocationOnScreen(final View view) {

        Point point = new Point(0, 0);

        try  {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            point.x = location[0];
            point.y = location[1];
        } catch (Exception e) {
            point.x = 0;
            point.y = 0;
        }

        return point;
    }
}
