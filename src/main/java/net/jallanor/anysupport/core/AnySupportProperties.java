/*
 * Holds process-wide settings and session state for the remote-support app in a lazily created
 * singleton, and decides how this device's screen will be captured. Most fields are public and
 * shared with the managers it references, so other code reads and writes them directly; only the
 * activity list has its own lock. getMobileInfo and getKmsAddr fetch server settings into fields
 * that the version, force-update and capture checks read later, and values passed in by URL scheme
 * take priority over fetched ones. Persistent values go through one private SharedPreferences file
 * by way of the saveInformation and getInformation overloads.
 */
package net.jallanor.anysupport.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.samsung.android.knox.EnterpriseDeviceManager;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.URL;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import net.jallanor.anysupport.addoption.AddOptionManager;
import net.jallanor.anysupport.addoption.appacesscontrol.AppAccessManager;
import net.jallanor.anysupport.addoption.chat.TextChatManager;
import net.jallanor.anysupport.core.control.ControlManager;
import net.jallanor.anysupport.core.coremanager.CoreManager;
import net.jallanor.anysupport.filetransfer.FileTransferManager;
import net.jallanor.anysupport.ui.DialogActivity;
import net.jallanor.anysupport.ui.customize.CustomResource;
import net.jallanor.anysupport.util.AnySupportLog;
import net.jallanor.anysupport.util.AnySupportUtil;
import net.jallanor.anysupportMobile.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnySupportProperties
{
    private static final String TAG = "PARK";

    public static final String MANUFACTURER_KRIZER_NAME = "KRIZER";
    public static final String MANUFACTURER_NEXELL_NAME = "NEXELL";
    public static final String MANUFACTURER_SAMSUNG_NAME = "samsung";
    public static final String MANUFACTURER_TJMEDIA_NAME = "TJMEDIA";
    public static final String MANUFACTURER_LGE_NAME = "LGE";
    public static final String MANUFACTURER_KT_NAME = "KTTech";
    public static final String MANUFACTURER_ALPS_NAME = "ALPS";
    public static final String MANUFACTURER_BLUEBIRD_NAME = "bluebird";
    public static final String MANUFACTURER_PANTECH_NAME = "PANTECH";
    public static final String MANUFACTURER_ROCKCHIP_NAME = "rockchip";
    public static final String MANUFACTURER_IMUZ_NAME = "imuz";
    public static final String MANUFACTURER_POSBANK_NAME = "posbank";
    public static final String MANUFACTURER_QUBER_NAME = "quber";

    /**
     * Not final because the constructor replaces it for the Medialog build;
     * getAddonServiceClassName returns whichever value is current.
     */
    private String ADDON_SERVICE_CLASS_NAME = "net.jallanor.anysupport.addon.AddonService";
    /**
     * Path appended to the server URL by getMobileInfo.
     */
    private static final String MOBIL_INFO_URL = "/_system/mobileinfo.php";
    /**
     * Path appended to the server URL by getKmsAddr, followed by the accesscode query parameter.
     */
    private static final String CHECK_KMS_URL = "/_system/checkkms.php";
    /**
     * Keys inside the single preferences file named by SHAREDPREFERENCES_TAG; renaming one orphans
     * any value already saved under the old key.
     */
    public static final String SHAREDPREFERENCES_AMS_LAST_LOG_LINE = "AMS_LAST_LOG_LINE";
    public static final String SHAREDPREFERENCES_AMS_LAST_LOG_DATE = "LAST_LOG_DATE";
    public static final String SHAREDPREFERENCES_START_TIME = "START_TIME";
    public static final String SHAREDPREFERENCES_END_TIME = "END_TIME";
    public static final String SHAREDPREFERENCES_AGENT_PHONE = "AGENT_PHONE";
    public static final String SHAREDPREFERENCES_AGENT_NAME = "AGENT_NAME";
    public static final String SHAREDPREFERENCES_PRIV_IP = "PRIV_IP";
    public static final String SHAREDPREFERENCES_SAVE_CHAT = "SAVE_CHAT";
    public static final String SHAREDPREFERENCES_SERVER_URL = "SERVER_URL";
    public static final String SHAREDPREFERENCES_AMS_SYSTEM_ID = "AMS_SYSTEM_ID";
    public static final String SHAREDPREFERENCES_AMS_AGENTVER_SENT = "AGENTVER_SENT";


    /**
     * Name of the private SharedPreferences file used by every save, get and remove helper below.
     */
    private static final String SHAREDPREFERENCES_TAG = "TRAAGENT";

    public int mServerNum;
    /**
     * Replaced by determineCryptUse from a string resource.
     */
    public boolean mUseCrypt = true;
    /**
     * Replaced by determineDediacatedApp; while false, checkUseOfSaumsungDediacatedApp always
     * returns false.
     */
    public boolean mUseSamsungDediacatedApp = false;
    /**
     * When false, hasDrawDisablePermissionFunctionRight returns true whatever mMobileSetting
     * holds.
     */
    public boolean mAppDrawPermission = true;
    public double mScreenCaptureScale = 1;
    public double mControlScale = 1;
    public double mReverseScale = 1;
    /**
     * Bit mask tested against the AnySupportProtocol FR_ flags by the has...FunctionRight methods.
     */
    public int mMobileSetting;

    public boolean mLandScapeDevice = false;
    public int mDefaultOrientation = 0;
    public int mCurruntRotation = 0;
    public int mRotationByAgent = 0;
    public boolean mLollipopScreenCaptureStarted = false;
    public int mP2PPort = 7002;
    public int mConnectionType = 443;


    /**
     * Filled by getMobileInfo and left at 0 until a fetch gets that far; the check methods compare
     * against these values.
     */
    public int mVersionCodeFromServer;
    public int mAddonVersionCodeFromServer;
    public int mMainForceUpdate;
    public int mAddonForceUpdate;
    /**
     * Reset to false at the start of each getMobileInfo, then set by a manufacturer match there or
     * by checkUseOfAddon for two manufacturers.
     */
    public boolean mAddonServiceSupportedDevice;
    /**
     * Set by getKmsAddr or getMobileInfo; getKmsAddr may store the raw URL-scheme string,
     * getMobileInfo stores a resolved address.
     */
    public String mKmsIP;
    public int mKmsPort;
    public String mAp2pIP;
    public int mAp2pPort;
    public String mPriIP = "0.0.0.0";

    /**
     * Values passed in by URL scheme; an empty string or 0 means "not given", and getServerUrl,
     * getKmsAddr and getMobileInfo check these first.
     */
    public String mUrlSchemeAccessCode = "";
    public String mUrlSchemeKmsAddr = "";
    public String mUrlSchemeAp2pAddr = "";
    public int mUrlSchemeKmsPort = 0;
    public int mUrlSchemeAp2pPort = 0;
    public String mUrlSchemeUrlAddr = "";

    public String mAgentName = "관리자";
    public String mAgentPhone = "";
    public int mConnectedShortKey;

    public long mConnectionStartTime;
    public long mConnectionEndTime;

    public ControlManager mControlManager = null;
    public CoreManager mCoreManager = null;
    public CoreManager mCoreManager2 = null;
    public FileTransferManager mFileTransferManager;
    public AddOptionManager mAddOptionManager;
    public TextChatManager mTextChatManager;
    public AppAccessManager mAppAccessManager;

    /**
     * Guarded by synchronizing on the list itself in every method below.
     */
    private ArrayList<Activity> mActivityList = new ArrayList<Activity>();


    /**
     * Atomic so that flags set on one thread are seen on others without extra locking.
     */
    public AtomicBoolean mIsScreenSharingPaused = new AtomicBoolean(false);
    public AtomicBoolean mIsAutoScreenRotateOn = new AtomicBoolean(true);

    public AtomicBoolean mIsConnected = new AtomicBoolean(false);
    public AtomicBoolean mIsSessionConnected = new AtomicBoolean(false);
    public AtomicBoolean mIsSessionResotring = new AtomicBoolean(false);
    public AtomicBoolean mIsPermitAgentInput = new AtomicBoolean(true);
    public AtomicBoolean mIsEndFragmentWait = new AtomicBoolean(true);

    /**
     * Set in the constructor, then rechosen by getScreenCaptureMethod.
     */
    public ScreenCaptureMethod mScreenCaptureMethod;
    /**
     * Null until the Bluebird build sets it in the constructor or getMobileInfo finds a matching
     * manufacturer.
     */
    public String mAddonPackageName;
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile AnySupportProperties instance = null;

    @Override
    protected void finalize() throws Throwable {
        AnySupportLog.v(TAG, "Properties - getInstance() is finalize");
        super.finalize();
    }

    /**
     * Private so that getInstance is the only way to get an object; sets the build-specific
     * starting capture method and addon names.
     */
    private AnySupportProperties ()
    {
        if (true == CustomResource.isBluebirdVer())
        {
            //Default값은 SCREEN_CAPTURE_NOT_PERMITTED이나, BLUEBIRD는 SCREEN_CAPTURE_ADDON_SERVICE 사용
            mScreenCaptureMethod = ScreenCaptureMethod.SCREEN_CAPTURE_ADDON_SERVICE;
        }
        else
        {
            mScreenCaptureMethod = ScreenCaptureMethod.SCREEN_CAPTURE_NOT_PERMITTED;
        }

        //커스텀 버전 처리 시작
        if (true == CustomResource.isBluebirdVer())
        {
            mAddonPackageName = "net.jallanor.anysupport.addon.bluebird";
        }

        if(true == CustomResource.isMedialogVer()) {
            ADDON_SERVICE_CLASS_NAME = "kr.co.uplus.support.addon.AddonService";
        }
        //커스텀 버전 처리 끝
    }

    /**
     * Double-checked locking: the unsynchronized first test skips the lock once the instance
     * exists, and the second test inside the lock stops two threads that both saw null from each
     * building one.
     */
    public static AnySupportProperties getInstance()
    {
        if (instance == null)
        {
            synchronized (AnySupportProperties.class)
            {
                if(instance == null)
                {
                    instance = new AnySupportProperties();
                }
            }
        }
        return instance;
    }

    /**
     * Candidate capture methods; getScreenCaptureMethod tries them in a fixed priority order and
     * stores the winner in mScreenCaptureMethod.
     */
    public enum ScreenCaptureMethod
    {
        SCREEN_CAPTURE_NOT_PERMITTED,
        SCREEN_CAPTURE_ADDON_SERVICE,
        SCREEN_CAPTURE_SAMSUNG_DEDIACATED_APP,
        SCREEN_CAPTURE_SAMSUNG_ELM_OLD,
        SCREEN_CAPTURE_SAMSUNG_ELM,
        SCREEN_CAPTURE_LOLLIPOP,
        SCREEN_CAPTURE_LOLLIPOP_SAMSUNG
    }

    /**
     * Returns the live list, not a copy; the lock covers only reading the reference, so any
     * iteration by the caller happens outside it.
     */
    public ArrayList<Activity> getActivityList()
    {
        synchronized (mActivityList)
        {
            return mActivityList;
        }
    }

    public void addActivity(Activity act)
    {
        synchronized (mActivityList)
        {
            mActivityList.add(act);
        }
    }

    public void removeActivity(Activity act)
    {
        synchronized (mActivityList)
        {
            mActivityList.remove(act);
        }
    }

    /**
     * Calls clear on each DialogActivity while holding the lock; the list itself is left
     * unchanged.
     */
    public void clearDialogActivity()
    {
        synchronized (mActivityList)
        {
            for (Activity act : mActivityList)
            {
                if (act instanceof DialogActivity)
                {
                    ((DialogActivity)act).clear();
                }
            }
        }
    }

    /**
     * Removes entries through the iterator so the list can shrink during traversal; calling
     * list.remove inside a for-each here would throw ConcurrentModificationException.
     */
    public void finishDialogActivity()
    {
        synchronized (mActivityList)
        {
            Iterator<Activity> iterator = mActivityList.iterator();
            while (iterator.hasNext())
            {
                Activity act = iterator.next();
                if (act instanceof DialogActivity)
                {
                    iterator.remove();
                    act.finish();
                }
            }
        }
    }

    /**
     * Finishes every registered activity under the lock; the entries stay in the list here.
     */
    public void finishAllActivity()
    {
        synchronized (mActivityList)
        {
            for (Activity act : mActivityList)
            {
                act.finish();
            }
        }
    }

    /**
     * Returns nothing despite its name: it stores the chosen method in mScreenCaptureMethod.
     * Checks run in priority order and the first match wins. Example: a Samsung device on API 19
     * with Knox API level 15 fails checkUseOfAddon (Samsung on 17 or higher) and the dedicated-app
     * check (needs below 17), and fails the with-device-admin check (Knox 11 or higher), so it
     * gets SCREEN_CAPTURE_SAMSUNG_ELM; isLollipopControl is false for Samsung, so that choice
     * stands.
     */
    public void getScreenCaptureMethod(Context context)
    {
        // No branch here assigns LOLLIPOP_SAMSUNG, so once the field holds it, it can only change
        // elsewhere.
        if (mScreenCaptureMethod == ScreenCaptureMethod.SCREEN_CAPTURE_LOLLIPOP_SAMSUNG)
        {
            // SCREEN_CAPTURE_LOLLIPOP_SAMSUNG 으로 시작했을 경우는 SCREEN_CAPTURE_LOLLIPOP_SAMSUNG으로 고정시킴.
            return;
        }
        else if (checkUseOfAddon() == true)
        {
            mScreenCaptureMethod = ScreenCaptureMethod.SCREEN_CAPTURE_ADDON_SERVICE;

            AnySupportLog.v(TAG, String.format("[Main] Remotecontrol Start <SCREEN_CAPTURE_ADDON_SERVICE>"));
        }
        else if (checkUseOfSaumsungDediacatedApp(context) == true)
        {
            mScreenCaptureMethod = ScreenCaptureMethod.SCREEN_CAPTURE_SAMSUNG_DEDIACATED_APP;

            AnySupportLog.v(TAG, String.format("[Main] Remotecontrol Start <SCREEN_CAPTURE_SAMSUNG_EXCLUSIVE>"));
        }
        else if(checkUseSamsungElmWithDeviceAdmin(context) == true)
        {
            mScreenCaptureMethod = ScreenCaptureMethod.SCREEN_CAPTURE_SAMSUNG_ELM_OLD;

            AnySupportLog.v(TAG, String.format("[Main] Remotecontrol Start <SCREEN_CAPTURE_SAMSUNG_ELM_OLD>"));
        }
        else if(checkUseOfSamsungElmWithoutDeviceAdmin(context) == true)
        {
            mScreenCaptureMethod = ScreenCaptureMethod.SCREEN_CAPTURE_SAMSUNG_ELM;

            AnySupportLog.v(TAG, String.format("[Main] Remotecontrol Start <SCREEN_CAPTURE_SAMSUNG_ELM>"));
        }
        else if(useLollipopCapture())
        {
            mScreenCaptureMethod = ScreenCaptureMethod.SCREEN_CAPTURE_LOLLIPOP;

            AnySupportLog.v(TAG, String.format("[Main] Remotecontrol Start <SCREEN_CAPTURE_LOLLIPOP>"));
        }
        else
        {
            mScreenCaptureMethod = ScreenCaptureMethod.SCREEN_CAPTURE_NOT_PERMITTED;

            AnySupportLog.v(TAG, String.format("[Main] Remotecontrol Start <SCREEN_CAPTURE_NOT_PERMITTED>"));
        }

        // Overrides whatever the chain picked, including ADDON_SERVICE. Example: the Bluebird
        // build on API 25 reports manufacturer bluebird, so it ends with SCREEN_CAPTURE_LOLLIPOP.
        if (isLollipopControl())
        {
            mScreenCaptureMethod = ScreenCaptureMethod.SCREEN_CAPTURE_LOLLIPOP;

            AnySupportLog.v(TAG, String.format("[Main] Remotecontrol Start <SCREEN_CAPTURE_LOLLIPOP_CONTROL>"));
        }
    }

    /**
     * Sets the process-wide default socket factory for every HttpsURLConnection opened afterwards,
     * not just the next one; if setup throws, the trace is printed and the earlier default stays.
     */
    private static void setHttps()
    {
        // TLS with the platform's default trust managers: the server's certificate is checked
        SSLContext sc = null;

        try
        {
            sc = SSLContext.getInstance("TLS");
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Gets the KMS address as a plain-text body from the server. A URL-scheme address
     * short-circuits with true and no network call, storing the string as given, without the DNS
     * resolution getMobileInfo applies. Otherwise the request is the server URL plus the checkkms
     * path and the short key as accesscode, for example accesscode=1234 for key 1234.
     */
    public boolean getKmsAddr(Context activityContext, int shortKey)
    {
        if (mUrlSchemeKmsAddr.isEmpty() == false)
        {
            mKmsIP = mUrlSchemeKmsAddr;
            return true;
        }

        boolean success = false;

        HttpURLConnection httpURLConnection = null;
        BufferedInputStream bufferedInputStream = null;
        BufferedReader bufferedReader = null;

        String serverUrl = getServerUrl(activityContext);

        String urlTemp = serverUrl + String.format("%s?accesscode=%d", CHECK_KMS_URL, shortKey);

        boolean isHttps = true;

        // With no scheme, this method assumes HTTPS; getMobileInfo assumes HTTP for the same
        // input.
        if (serverUrl.startsWith("http://"))
        {
            isHttps = false;
        }
        else if(serverUrl.startsWith("https://"))
        {
            isHttps = true;
        }
        else
        {
            serverUrl = "https://" + serverUrl;
            // The prefix goes on the full request URL because urlTemp was built before the scheme
            // was checked.
            urlTemp = "https://" + urlTemp;

            isHttps = true;
        }

        try
        {
            URL url = new URL(urlTemp);

            if(isHttps == true)
            {
                setHttps();

                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();

                httpURLConnection = httpsURLConnection;
            }
            else
            {
                httpURLConnection = (HttpURLConnection) url.openConnection();
            }

            httpURLConnection.setRequestMethod("GET");
            // Only the connect timeout is set, at 5000 ms; reading uses the connection's default
            // timeout.
            httpURLConnection.setConnectTimeout(5000);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setUseCaches(false);

            // getResponseCode sends the request, so the network call happens inside this log line;
            // for error statuses getInputStream below throws and the catch returns false.
            AnySupportLog.v(TAG, String.format("[Main<->Web] get kmsAddr <url : %s><status : %d>", url, httpURLConnection.getResponseCode()));

            bufferedInputStream = new BufferedInputStream(httpURLConnection.getInputStream());
            bufferedReader = new BufferedReader(new InputStreamReader(bufferedInputStream, "UTF-8"));

            String line;
            String page = "";

            // Lines are joined with no separator and the result is trimmed. Whatever the body
            // holds, even nothing, becomes mKmsIP and counts as success.
            while((line = bufferedReader.readLine()) != null)
            {
                page += line;
            }

            page = page.trim();

            mKmsIP = page;

            AnySupportLog.v(TAG, String.format("[Main<->Web] get kmsAddr <mKmsIP : %s>", page));
            success = true;
        }
        catch (Exception e)
        {
            AnySupportLog.v(TAG, String.format("[Main<->Web] get kmsAddr <error : %s>", e.toString()));
        }
        finally
        {
            // Cleanup runs on both paths; each close is tried separately so one failure does not
            // skip the other, and close errors are only logged.
            if(httpURLConnection != null)
            {
                httpURLConnection.disconnect();
            }

            if (bufferedReader != null)
            {
                try
                {
                    bufferedReader.close();
                }
                catch (Exception e)
                {
                    AnySupportLog.v(TAG, String.format("[Main<->Web] get kmsAddr <error : %s>", e.toString()));
                }
            }

            if (bufferedInputStream != null)
            {
                try
                {
                    bufferedInputStream.close();
                }
                catch (Exception e)
                {
                    AnySupportLog.v(TAG, String.format("[Main<->Web] get kmsAddr <error : %s>", e.toString()));
                }
            }
        }

        return success;
    }

    /**
     * Fetches device-support JSON shaped as an object with a "mobile" array whose first element
     * holds "supportedList", the KMS address and port, optional Ap2p values and the main version
     * fields. Any missing required key throws and the call returns false, but fields assigned
     * before the failure keep their new values. The server URL is saved only after everything has
     * parsed.
     */
    public boolean getMobileInfo(Context activityContext)
    {
        boolean success = false;

        HttpURLConnection httpURLConnection = null;
        BufferedInputStream bufferedInputStream = null;
        BufferedReader bufferedReader = null;

        // Reset first so that a failed fetch, or a list with no matching manufacturer, leaves the
        // device marked unsupported.
        mAddonServiceSupportedDevice = false;

        // Kept without the path so that this base value, not the request URL, is what setServerUrl
        // stores on success.
        String serverUrlOri = getServerUrl(activityContext);
        String serverUrl = getServerUrl(activityContext) + MOBIL_INFO_URL;
        boolean isHttps = false;

        if (serverUrl.startsWith("http://"))
        {
            isHttps = false;
        }
        else if(serverUrl.startsWith("https://"))
        {
            isHttps = true;
        }
        else
        {
            // Only the request URL gets the prefix; serverUrlOri keeps its original form when
            // saved.
            serverUrl = "http://" + serverUrl;

            isHttps = false;
        }

        try
        {
            URL url = new URL(serverUrl);

            if(isHttps == true)
            {
                setHttps();

                HttpsURLConnection httpsURLConnection = (HttpsURLConnection) url.openConnection();
                httpURLConnection = httpsURLConnection;
            }
            else
            {
                httpURLConnection = (HttpURLConnection) url.openConnection();
            }

            // No request method is set, so the connection's default, GET, is used.
            httpURLConnection.setConnectTimeout(5000);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setUseCaches(false);

            AnySupportLog.v(TAG, String.format("[Main<->Web] get mobileinfo <url : %s><status : %d>", url, httpURLConnection.getResponseCode()));

            bufferedInputStream = new BufferedInputStream(httpURLConnection.getInputStream());
            bufferedReader = new BufferedReader(new InputStreamReader(bufferedInputStream, "UTF-8"));

            String line;
            String page = "";

            while((line = bufferedReader.readLine()) != null)
            {
                page += line;
            }

            page.trim();

            JSONObject jsonObject = new JSONObject(page);
            JSONArray jsonArrayMobile = jsonObject.getJSONArray("mobile");
            JSONObject jsonObjectMobile = jsonArrayMobile.getJSONObject(0);

            JSONArray JsonArraySupportedList = jsonObjectMobile.getJSONArray("supportedList");

            // Each entry needs all four keys or the whole call fails. If several entries match
            // this device, the last match wins.
            for (int i = 0; i < JsonArraySupportedList.length(); i++)
            {
                JSONObject jsonObjectSupported = JsonArraySupportedList.getJSONObject(i);

                String manufacturer = jsonObjectSupported.getString("Manufacturer");
                String addonPackageName = jsonObjectSupported.getString("PackageName");
                int addonVersionCodeFromServer = jsonObjectSupported.getInt("VersionCode");
                int addonForceUpdate = jsonObjectSupported.getInt("addonForceUpdate");


                // Case-insensitive, so an entry "Samsung" matches a Build.MANUFACTURER of
                // "samsung"; the Bluebird build always compares as "bluebird".
                if (manufacturer.compareToIgnoreCase(getManufacturer()) == 0)
                {
                    mAddonPackageName = addonPackageName;
                    mAddonVersionCodeFromServer = addonVersionCodeFromServer;
                    mAddonForceUpdate = addonForceUpdate;
                    mAddonServiceSupportedDevice = true;
                }

                AnySupportLog.v(TAG, String.format("[Main<->Web] get mobileinfo <Manufacturer : %s><PackageName : %s><Versioncode : %d><addonForceUpdate : %d>"
                        , manufacturer, addonPackageName, addonVersionCodeFromServer, addonForceUpdate));
            }

            // The URL-scheme address takes priority over the server's ServerIP, and both are
            // resolved to an IPv4 string here.
            if (mUrlSchemeKmsAddr.isEmpty() == false)
            {
                mKmsIP = convertDomainToIPAddr(mUrlSchemeKmsAddr);

                AnySupportLog.v(TAG, String.format("[Main<->Web] convert Domain To IPAddr(url scheme) <domain : %s><ip : %s>", mUrlSchemeKmsAddr, mKmsIP));
            }
            else
            {
                mKmsIP = convertDomainToIPAddr(jsonObjectMobile.getString("ServerIP"));

                AnySupportLog.v(TAG, String.format("[Main<->Web] convert Domain To IPAddr <domain : %s><ip : %s>", jsonObjectMobile.getString("ServerIP"), mKmsIP));
            }

            // A scheme port of 0 counts as "not given", so the server's ServerPort is required in
            // that case.
            if (mUrlSchemeKmsPort != 0)
            {
                mKmsPort = mUrlSchemeKmsPort;
            }
            else
            {
                mKmsPort = jsonObjectMobile.getInt("ServerPort");
            }

            // Server Ap2p values are written into the URL-scheme fields, so after a fetch those
            // fields can hold either source.
            if (jsonObjectMobile.has("Ap2pIP") == true)
            {
                mUrlSchemeAp2pAddr = jsonObjectMobile.getString("Ap2pIP");

                AnySupportLog.v(TAG, String.format("[Main<->Web] get mobileinfo <Ap2pIP : %s>", mUrlSchemeAp2pAddr));
            }

            if (jsonObjectMobile.has("Ap2pPort") == true)
            {
                mUrlSchemeAp2pPort = jsonObjectMobile.getInt("Ap2pPort");

                AnySupportLog.v(TAG, String.format("[Main<->Web] get mobileinfo <Ap2pPort : %d>", mUrlSchemeAp2pPort));
            }

            // Both keys are required; missing either fails the call after the KMS and addon fields
            // are already updated.
            mVersionCodeFromServer = jsonObjectMobile.getInt("versioncode");
            mMainForceUpdate = jsonObjectMobile.getInt("mainForceUpdate");

            AnySupportLog.v(TAG, String.format("[Main<->Web] get mobileinfo <ServerIP : %s><ServerPort : %d><versioncode : %d><mainForceUpdate : %d>"
                    , mKmsIP, mKmsPort, mVersionCodeFromServer, mMainForceUpdate));

            success = true;
        }
        catch (Exception e)
        {
            AnySupportLog.v(TAG, String.format("[Main<->Web] get mobileinfo <error : %s>", e.toString()));
        }
        finally
        {
            if(httpURLConnection != null)
            {
                httpURLConnection.disconnect();
            }

            if (bufferedReader != null)
            {
                try
                {
                    bufferedReader.close();
                }
                catch (Exception e)
                {
                    AnySupportLog.v(TAG, String.format("[Main<->Web] get mobileinfo <error : %s>", e.toString()));
                }
            }

            if (bufferedInputStream != null)
            {
                try
                {
                    bufferedInputStream.close();
                }
                catch (Exception e)
                {
                    AnySupportLog.v(TAG, String.format("[Main<->Web] get mobileinfo <error : %s>", e.toString()));
                }
            }
        }

        // Persisting only on success keeps a URL that failed from replacing a saved one;
        // setServerUrl itself may do nothing for this build.
        if (success == true)
        {
            setServerUrl(activityContext, serverUrlOri);
        }

        return success;
    }

    public String getMainAppVersionNanme(Context context)
    {
        return AnySupportUtil.getApplicationVersionName(context, context.getPackageName());
    }

    /**
     * Uses getAddonPackageName, which is null until set by the constructor or getMobileInfo.
     */
    public String getAddonAppVersionNanme(Context context)
    {
        return AnySupportUtil.getApplicationVersionName(context, getAddonPackageName());
    }


    /**
     * The Kicc, Chunjae and Samsung Life builds skip the check. Otherwise false means the server
     * reports a newer build: server 120 against installed 118 gives false, and equal codes give
     * true.
     */
    public boolean checkMainAppVersion(Context context)
    {
        if (CustomResource.isKiccVer() == true || CustomResource.isChunjaeVer(context) == true || CustomResource.IsSamsungLifeVer() == true)
        {
            return true;
        }

        AnySupportLog.v(TAG, String.format("[Main] check Main App Version <currentVesion : %d><serverVesion : %d>",
                AnySupportUtil.getApplicationVersion(context, context.getPackageName()),
                mVersionCodeFromServer));

        if (mVersionCodeFromServer > AnySupportUtil.getApplicationVersion(context, context.getPackageName()))
        {
            return false;
        }

        return true;
    }

    /**
     * Same rule as checkMainAppVersion, applied to the addon package and
     * mAddonVersionCodeFromServer.
     */
    public boolean checkAddonAppVersion(Context context)
    {
        if (CustomResource.isKiccVer() == true || CustomResource.isChunjaeVer(context) == true || CustomResource.IsSamsungLifeVer() == true)
        {
            return true;
        }

        AnySupportLog.v(TAG, String.format("[Main] check Addon App Version <currentVesion : %d><serverVesion : %d>",
                AnySupportUtil.getApplicationVersion(context, getAddonPackageName()),
                mAddonVersionCodeFromServer));

        if (mAddonVersionCodeFromServer > AnySupportUtil.getApplicationVersion(context, getAddonPackageName()))
        {
            return false;
        }

        return true;
    }

    /**
     * The three custom builds report the addon as installed without checking the device.
     */
    public boolean checkAddonInstall(Context context)
    {
        if (CustomResource.isKiccVer() == true || CustomResource.isChunjaeVer(context) == true || CustomResource.IsSamsungLifeVer() == true)
        {
            return true;
        }

        return AnySupportUtil.checkApplicationInstall(context, getAddonPackageName());
    }

    /**
     * Only the exact value 1 forces an update; 0, 2 or the unfetched default all give false, and
     * the three custom builds are never forced.
     */
    public boolean checkMainAppForceUpdate(Context context)
    {
        if (CustomResource.isKiccVer() == true || CustomResource.isChunjaeVer(context) == true || CustomResource.IsSamsungLifeVer() == true)
        {
            return false;
        }

        if (mMainForceUpdate == 1)
        {
            return true;
        }

        return false;
    }

    /**
     * Same rule as checkMainAppForceUpdate, using mAddonForceUpdate.
     */
    public boolean checkAddonAppForceUpdate(Context context)
    {
        if (CustomResource.isKiccVer() == true || CustomResource.isChunjaeVer(context) == true || CustomResource.IsSamsungLifeVer() == true)
        {
            return false;
        }

        if (mAddonForceUpdate == 1)
        {
            return true;
        }

        return false;
    }

    /**
     * True when the addon, or the package getUnAppropriatePackageName names, is installed; for the
     * three custom builds checkAddonInstall already returns true, so this does too.
     */
    public boolean checkUnsupportedApp(Context context)
    {
        if (checkAddonInstall(context))
        {
            return true;
        }
        else if (AnySupportUtil.checkApplicationInstall(context, getUnAppropriatePackageName(context)))
        {
            return true;
        }

        return false;
    }

    /**
     * Both uninstalls may be triggered in one call. For the three custom builds checkAddonInstall
     * returns true, so the addon uninstall is requested without checking the device.
     */
    public void uninstallUnsupportedAppDialog(Context context)
    {
        if (checkAddonInstall(context))
        {
            AnySupportUtil.uninstallApp(context, getAddonPackageName());
        }

        if (AnySupportUtil.checkApplicationInstall(context, getUnAppropriatePackageName(context)))
        {
            AnySupportUtil.uninstallApp(context, getUnAppropriatePackageName(context));
        }
    }

    public String getAddonPackageName()
    {
        return mAddonPackageName;
    }

    public void uninstallUnsupportedApp(Context context)
    {
        checkAddonInstall(context);
    }

    /**
     * Paired with getUnAppropriatePackageName: the two always return opposite resource strings,
     * decided by the same dedicated-app check.
     */
    public String getAppropriatePackageName(Context context)
    {
        if (checkUseOfSaumsungDediacatedApp(context) == true)
        {
            return context.getResources().getString(R.string.samsung_package_name);
        }
        else
        {
            return context.getResources().getString(R.string.default_package_name);
        }
    }

    public String getUnAppropriatePackageName(Context context)
    {
        if (checkUseOfSaumsungDediacatedApp(context) == true)
        {
            return context.getResources().getString(R.string.default_package_name);
        }
        else
        {
            return context.getResources().getString(R.string.samsung_package_name);
        }
    }

    /**
     * Either the default class name or the Medialog replacement chosen in the constructor.
     */
    public String getAddonServiceClassName()
    {
        return ADDON_SERVICE_CLASS_NAME;
    }


    /**
     * The Bluebird build reports "bluebird" whatever Build.MANUFACTURER says, so every
     * manufacturer comparison in this class treats it as that maker.
     */
    public static String getManufacturer()
    {
        if (true == CustomResource.isBluebirdVer())
        {
            return MANUFACTURER_BLUEBIRD_NAME;
        }

        return Build.MANUFACTURER;
    }

    /**
     * Has a side effect: NEXELL and KRIZER devices get mAddonServiceSupportedDevice set even
     * without a server match. Example: a Samsung entry matched on the server on API 18 still
     * returns false here, because Samsung on API 17 or higher never uses the addon.
     */
    public boolean checkUseOfAddon()
    {
        if (isSupportedOS() == false)
        {
            return false;
        }

        if (getManufacturer().equalsIgnoreCase(MANUFACTURER_NEXELL_NAME) ||
                getManufacturer().equalsIgnoreCase(MANUFACTURER_KRIZER_NAME))
        {
            mAddonServiceSupportedDevice = true;
        }

        if (mAddonServiceSupportedDevice == false)
        {
            return false;
        }

        if(getManufacturer().equalsIgnoreCase(MANUFACTURER_SAMSUNG_NAME) && Build.VERSION.SDK_INT >= 17)
        {
            return false;
        }

        return true;
    }

    /**
     * True only when the resource enabled it, the maker is Samsung and the API level is below 17.
     */
    public boolean checkUseOfSaumsungDediacatedApp(Context context)
    {
        if (mUseSamsungDediacatedApp == false)
        {
            return false;
        }

        if(getManufacturer().equalsIgnoreCase(MANUFACTURER_SAMSUNG_NAME) == false)
        {
            return false;
        }

        if(Build.VERSION.SDK_INT >= 17)
        {
            return false;
        }

        return true;
    }

    /**
     * This method and checkUseSamsungElmWithDeviceAdmin split Samsung devices on API 17 or higher
     * by Knox API level: 11 or higher lands here, lower lands in the other.
     */
    private boolean checkUseOfSamsungElmWithoutDeviceAdmin(Context context)
    {
        if(getManufacturer().equalsIgnoreCase(MANUFACTURER_SAMSUNG_NAME) == false)
        {
            return false;
        }

        if(Build.VERSION.SDK_INT < 17)
        {
            return false;
        }

        if (isElmSDKVersion5orHigh(context) == false)
        {
            return false;
        }

        return true;
    }

    /**
     * Example: Samsung on API 19 with Knox API level 10 returns true here, giving
     * SCREEN_CAPTURE_SAMSUNG_ELM_OLD.
     */
    private boolean checkUseSamsungElmWithDeviceAdmin(Context context)
    {
        if(getManufacturer().equalsIgnoreCase(MANUFACTURER_SAMSUNG_NAME) == false)
        {
            return false;
        }

        if(Build.VERSION.SDK_INT < 17)
        {
            return false;
        }

        if (isElmSDKVersion5orHigh(context) == true)
        {
            return false;
        }

        return true;
    }

    /**
     * True on API 21 or higher, subject to the API 14 floor in isSupportedOS.
     */
    private boolean useLollipopCapture()
    {
        if (isSupportedOS() == false)
        {
            return false;
        }

        if (Build.VERSION.SDK_INT >= 21)
        {
            return true;
        }

        return false;
    }

    /**
     * Unlike getKnoxAPILevel, this has no catch, so an exception from the Knox call reaches the
     * caller.
     */
    public static boolean checkUseOfKnoxSDK()
    {
        if (EnterpriseDeviceManager.getAPILevel() >= 24)
        {
            return true;
        }

        return false;
    }

    /**
     * Returns 0 when the Knox call throws an Exception, so callers can compare the result without
     * their own try block.
     */
    public static int getKnoxAPILevel()
    {
        int apiLevel = 0 ;

        try
        {
            apiLevel = EnterpriseDeviceManager.getAPILevel();
        }
        catch (Exception e)
        {
        }

        return apiLevel;
    }

    /**
     * Also calls Knox without a catch; the context parameter is not read.
     */
    private boolean isElmSDKVersion5orHigh(Context context)
    {
        return EnterpriseDeviceManager.getAPILevel() >= 11;
    }

    /**
     * API level 14 is the floor for both the addon and the Lollipop capture paths.
     */
    public static boolean isSupportedOS()
    {
        if(Build.VERSION.SDK_INT < 14)
        {
            return false;
        }

        return true;
    }

    /**
     * True only for the eight listed makers, compared case-insensitively, on API 24 or higher
     * (strictly above 23). Example: an LGE device on API 23 gives false and on API 24 gives true.
     */
    public static boolean isLollipopControl()
    {
        if(getManufacturer().equalsIgnoreCase(MANUFACTURER_LGE_NAME)
                || getManufacturer().equalsIgnoreCase(MANUFACTURER_BLUEBIRD_NAME)
                || getManufacturer().equalsIgnoreCase(MANUFACTURER_ALPS_NAME)
                || getManufacturer().equalsIgnoreCase(MANUFACTURER_TJMEDIA_NAME)
                || getManufacturer().equalsIgnoreCase(MANUFACTURER_ROCKCHIP_NAME)
                || getManufacturer().equalsIgnoreCase(MANUFACTURER_IMUZ_NAME)
                || getManufacturer().equalsIgnoreCase(MANUFACTURER_POSBANK_NAME)
                || getManufacturer().equalsIgnoreCase(MANUFACTURER_QUBER_NAME))
        {
            if (Build.VERSION.SDK_INT > 23)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Priority is the URL-scheme address, then the saved preference if the build enables saving,
     * then the resource default. The scheme value is trimmed and written back into its field.
     */
    public String getServerUrl(Context context)
    {
        String url = context.getResources().getString(R.string.default_server_url);

        if (mUrlSchemeUrlAddr.isEmpty() == false)
        {
            mUrlSchemeUrlAddr = mUrlSchemeUrlAddr.trim();
            url = mUrlSchemeUrlAddr;
        }
        else if (CustomResource.isSaveServerurlUse(context) == true)
        {
            url = getInformation(context, AnySupportProperties.SHAREDPREFERENCES_SERVER_URL, url);
        }

        return url;
    }

    /**
     * Does nothing unless the build enables saving, so getServerUrl then keeps returning the
     * resource default.
     */
    public void setServerUrl(Context context, String url)
    {
        if (CustomResource.isSaveServerurlUse(context) == true)
        {
            saveInformation(context, AnySupportProperties.SHAREDPREFERENCES_SERVER_URL, url);
        }
    }

    /**
     * Defaults to true when nothing has been saved.
     */
    public Boolean getSaveChat(Context context)
    {
        return getBooleanInformation(context, AnySupportProperties.SHAREDPREFERENCES_SAVE_CHAT, true);
    }

    public void setSaveChat(Context context, boolean isChecked)
    {
        saveInformation(context, AnySupportProperties.SHAREDPREFERENCES_SAVE_CHAT, isChecked);
    }

    /**
     * A bit test: any bit shared by FR_APP_CHECK and mMobileSetting gives true.
     */
    public boolean hasAppAcessableCheckFunctionRight()
    {
        if ((AnySupportProtocol.FR_APP_CHECK & mMobileSetting) != 0)
            return true;

        return false;
    }

    public boolean hasFiletransferPermissionCheckFunctionRight()
    {
        if ((AnySupportProtocol.FR_FILE_CHECK & mMobileSetting) != 0)
            return true;

        return false;
    }

    /**
     * True if the server set the draw-disable bit or the local mAppDrawPermission flag is false.
     */
    public boolean hasDrawDisablePermissionFunctionRight()
    {
        if ((AnySupportProtocol.FR_DRAW_DISABLE & mMobileSetting) != 0)
            return true;


        if(mAppDrawPermission == false)
            return true;

        return false;
    }

    public void setPrivIP(Context context, String ip)
    {
        saveInformation(context, AnySupportProperties.SHAREDPREFERENCES_PRIV_IP, ip);
    }

    /**
     * Defaults to the same placeholder that mPriIP starts with.
     */
    public String getPrivIP(Context context)
    {
        return getInformation(context, AnySupportProperties.SHAREDPREFERENCES_PRIV_IP, "0.0.0.0");
    }

    public void setSavedSystemId(Context context, String systemId)
    {
        saveInformation(context, AnySupportProperties.SHAREDPREFERENCES_AMS_SYSTEM_ID, systemId);
    }

    public String getSavedSystemId(Context context)
    {
        return getInformation(context, AnySupportProperties.SHAREDPREFERENCES_AMS_SYSTEM_ID, "");
    }

    public void setSavedAgentVer(Context context, String ver)
    {
        saveInformation(context, AnySupportProperties.SHAREDPREFERENCES_AMS_AGENTVER_SENT, ver);
    }

    public String getSavedAgentVer(Context context)
    {
        return getInformation(context, AnySupportProperties.SHAREDPREFERENCES_AMS_AGENTVER_SENT, "");
    }

    public void setAmsLastLogLine(Context context, long lineNum)
    {
        saveInformation(context, AnySupportProperties.SHAREDPREFERENCES_AMS_LAST_LOG_LINE, lineNum);
    }

    /**
     * Returns 0 once today's date string differs from the saved one, so line counting restarts
     * each day; the stored line number is not cleared here.
     */
    public long getAmsLastLogLine(Context context)
    {
        if(isAmsLogDateChanged(context) == true)
        {
            return 0;
        }

        return getLongInformation(context, AnySupportProperties.SHAREDPREFERENCES_AMS_LAST_LOG_LINE);
    }

    public void setAmsLastLogDate(Context context)
    {
        saveInformation(context, AnySupportProperties.SHAREDPREFERENCES_AMS_LAST_LOG_DATE, getLogTimeStamp());
    }

    /**
     * The default placeholder never equals a formatted date, so with nothing saved
     * isAmsLogDateChanged returns true.
     */
    public String getAmsLastLogDate(Context context)
    {
        return getInformation(context, AnySupportProperties.SHAREDPREFERENCES_AMS_LAST_LOG_DATE, "0000-00-00");
    }

    /**
     * Both sides are trimmed before the comparison, so stray whitespace in the saved value does
     * not count as a change.
     */
    public boolean isAmsLogDateChanged(Context context)
    {
        String nowDate = getLogTimeStamp().trim();
        String savedDate = getAmsLastLogDate(context).trim();

        if (nowDate.equals(savedDate) == false)
        {
            return true;
        }

        return false;
    }

    /**
     * Uses the device's default time zone and locale; a new formatter on each call avoids sharing
     * SimpleDateFormat, which is not thread-safe, across threads.
     */
    public static String getLogTimeStamp()
    {
        // 현재 시간을 msec으로 구한다.
        long now = System.currentTimeMillis();
        // 현재 시간을 저장 한다.
        Date date = new Date(now);
        // 시간 포맷으로 만든다.
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
        return sdfDate.format(date);
    }

    /**
     * Only the resource text "use", in any letter case, turns encryption on; any other text turns
     * it off.
     */
    public void determineCryptUse(Context activityContext)
    {
        mUseCrypt = activityContext.getResources().getString(R.string.crypt).equalsIgnoreCase("use");

        AnySupportLog.v(TAG, "[Main] Crypt Use : " + mUseCrypt);
    }

    /**
     * Same "use" rule as determineCryptUse, applied to the dedicated-app resource.
     */
    public void determineDediacatedApp(Context activityContext)
    {
        mUseSamsungDediacatedApp = activityContext.getResources().getString(R.string.samsungDediacatedApp).equalsIgnoreCase("use");

        AnySupportLog.v(TAG, "[Main] Samsung Dediacated App Use : " + mUseSamsungDediacatedApp);
    }

    /**
     * commit writes synchronously before returning, so a read right after sees the value; the long
     * and boolean overloads below work the same way.
     */
    public void saveInformation(Context context, String key, String value)
    {
        SharedPreferences pref = context.getSharedPreferences(AnySupportProperties.SHAREDPREFERENCES_TAG, context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(key, value);
        edit.commit();
    }

    public void saveInformation(Context context, String key, long value)
    {
        SharedPreferences pref = context.getSharedPreferences(AnySupportProperties.SHAREDPREFERENCES_TAG, context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putLong(key, value);
        edit.commit();
    }

    public void saveInformation(Context context, String key, boolean value)
    {
        SharedPreferences pref = context.getSharedPreferences(AnySupportProperties.SHAREDPREFERENCES_TAG, context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(key, value);
        edit.commit();
    }

    /**
     * Returns an empty string when the key is absent.
     */
    public String getInformation(Context context, String key)
    {
        SharedPreferences pref = context.getSharedPreferences(AnySupportProperties.SHAREDPREFERENCES_TAG, context.MODE_PRIVATE);
        String value = "";

        value = pref.getString(key, "");

        return value;
    }

    public String getInformation(Context context, String key, String defualtValue)
    {
        SharedPreferences pref = context.getSharedPreferences(AnySupportProperties.SHAREDPREFERENCES_TAG, context.MODE_PRIVATE);
        String value = "";

        value = pref.getString(key, defualtValue);

        return value;
    }

    /**
     * Returns 0 when the key is absent.
     */
    public long getLongInformation(Context context, String key)
    {
        SharedPreferences pref = context.getSharedPreferences(AnySupportProperties.SHAREDPREFERENCES_TAG, context.MODE_PRIVATE);
        long value = 0;

        value = pref.getLong(key, 0);

        return value;
    }

    public boolean getBooleanInformation(Context context, String key, boolean defualtValue)
    {
        SharedPreferences pref = context.getSharedPreferences(AnySupportProperties.SHAREDPREFERENCES_TAG, context.MODE_PRIVATE);
        boolean value = false;

        value = pref.getBoolean(key, defualtValue);

        return value;
    }

    public void removeInformation(Context context, String key)
    {
        SharedPreferences pref = context.getSharedPreferences(SHAREDPREFERENCES_TAG, context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.remove(key);
        edit.commit();
    }

    /**
     * Clears every key in this file, including the saved server URL, system id and log position.
     */
    public void removeAllInformation(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences(AnySupportProperties.SHAREDPREFERENCES_TAG, context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.clear();
        edit.commit();
    }

    public static String convertDomainToIPAddr(String domain)
    {
        try
        {
            InetAddress[] addresses = Inet4Address.getAllByName(domain);

            String[] hostAddresses = new String[addresses.length];

            for(int i = 0; i < addresses.length; i++)
            {
                hostAddresses[i] = addresses[i].getHostAddress();

                // getAllByName can return IPv6 entries as well, so each entry's type is tested.
                if (addresses[i] instanceof Inet4Address)
                {
                    return addresses[i].getHostAddress().trim();
                }
            }

            return domain;
        }
        catch (Exception e)
        {
            return domain.replace("http://", "").replace("https://", "").trim();
        }
    }
}
