/*
 * Reads and changes Android device settings (Wi-Fi, Bluetooth, mobile data, tethering, NFC,
 * sounds, display, location, language, date and time, developer options) through Settings.System,
 * Settings.Global and Settings.Secure, and reaches hidden platform classes and methods by
 * reflection. Most int getters return the stored value and fall back to 2 when the setting is
 * missing or a lookup fails. Most setters return whether the write or call succeeded. The
 * constructor caches system services, the SDK level and a reflected Bluetooth PAN proxy for the
 * Bluetooth tethering methods. getLanguageList fills the locale array that setDeviceLanguage
 * searches, so it must be called first.
 */
package net.jallanor.anysupport.addoption.quicksetting;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.location.LocationManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Build;
import android.provider.Settings;
import android.view.accessibility.AccessibilityManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Locale;

import net.jallanor.anysupport.util.AnySupportLog;

public class QuickSetting 
{
	/**
	 * Log tag used by every log call here, including the one inside the nested listener.
	 */
	private final String TAG = "QuickMenu";
	private Context parentContext;
	/** Quick Setting connectivity variable*/
	private ConnectivityManager connectivityManager = null;
	/** Quick Setting bluetooth variable*/
	private BluetoothAdapter bluetoothAdapter = null;
	/**
	 * Listener handed to the reflected BluetoothPan constructor; it only logs connection events.
	 */
	private BluetoothPanServiceListener bluetoothListener;
	/** Quick Setting variable for Connect Phone with computer*/
	@SuppressWarnings("rawtypes")
	private Class classBluetoothPan = null;
	/**
	 * The two-argument (Context, ServiceListener) constructor of the PAN class, made accessible
	 * before use because it is not public.
	 */
	private Constructor BTPanCtor = null;
	/**
	 * The PAN proxy instance that isTetheringOn, setBluetoothTethering and close are invoked on.
	 * It stays null when any reflection step in the constructor before its creation fails.
	 */
	private Object bluetoothService = null; 
	/**
	 * Empty parameter-type array used to look up no-argument methods by reflection.
	 */
	private Class[] noparams = new Class[0];
	/**
	 * Resolved once in the constructor, before the proxy is built; getBluetoothTether invokes it.
	 */
	private Method isBluetoothTetheringOn;
	/**
	 * Looked up again on every setBluetoothTethering call and stored here.
	 */
	private Method setBluetoothTethering;
	/**
	 * Resolved last in the constructor, so it is null if any earlier reflection step threw.
	 */
	private Method closeBluetoothService;
	
	
	/** Quick Setting Nfc variable*/
	private NfcManager nfcManager;
    /**
     * Null on devices with no NFC adapter; getNfc and getAndroidBeam then report 2.
     */
    private NfcAdapter nfcAdapter;
    /**
     * SDK level captured once; the getters and setters compare it with 17 (JELLY_BEAN_MR1) or
     * version codes to choose between old System keys and their Global replacements.
     */
    private int osVersion;
    
    
    /** Quick Setting Sound variable*/
    private RingtoneManager ringtoneManager;
    /**
     * Replaced with a fresh manager on each getAlarmSoundList call.
     */
    private RingtoneManager alarmRingtoneManager;
  
	/**
	 * Shared by every Settings read and write and by the Google settings query.
	 */
	private ContentResolver contentResolver;
	
	private Locale localeDefault;
    /**
     * Set by getLanguageList and searched by setDeviceLanguage; it is null until getLanguageList
     * has run.
     */
    private Locale[] localeList;

    /**Google Settings Database table column*/
    
    private final String GOOGLE_SETTINGS_AUTHORITY = "com.google.settings";
    /**
     * The partner table of the Google settings provider, queried by getUseLocationForServices.
     */
    private final Uri GOOGLE_SETTINGS_CONTENT_URI =
            Uri.parse("content://" + GOOGLE_SETTINGS_AUTHORITY + "/partner");

    /**
     * Column names: NAME is the selection column and VALUE is the only projected column of the
     * query.
     */
    private final String NAME = "name";
    private final String VALUE = "value";

    /** Key of the 'Use My Location' option in the Google Settings provider */
    private final String USE_LOCATION_FOR_SERVICES = "use_location_for_services";
    /**
     * Possible results of getUseLocationForServices; NOT_SET equals 2, the same value the other
     * getters use for an unreadable setting.
     */
    public final int USE_LOCATION_FOR_SERVICES_OFF = 0;
    public final int USE_LOCATION_FOR_SERVICES_ON = 1;
    public final int USE_LOCATION_FOR_SERVICES_NOT_SET = 2;
    
    /**
     * Used only by getGPSServiceStatus.
     */
    private LocationManager locationManager;
    
    /**Quick Setting date format variable*/
    private final int DATE_TYPE_MM_DD_YYYY = 0;
    /**
     * Together with DATE_TYPE_MM_DD_YYYY, these are the switch labels that setDateDisplayType(int)
     * maps to date patterns.
     */
    private final int DATE_TYPE_DD_MM_YYYY = 1;
    private final int DATE_TYPE_YYYY_MM_DD = 2;
    
    /** Quick Setting Bluetooth listner class*/
    public class BluetoothPanServiceListener implements BluetoothProfile.ServiceListener {

        	private final Context context;

            public BluetoothPanServiceListener(Context context) {
            		this.context = context;
            }
    	    /**
    	     * Only logs; the proxy argument is not stored, because the methods work on the
    	     * reflected instance in bluetoothService.
    	     */
    	    public void onServiceConnected(int profile, BluetoothProfile proxy) {
    	    	AnySupportLog.i(TAG,"BluetoothPan proxy connected");
    	    }
    	 
    	    /**
    	     * Disconnection is ignored, and bluetoothService keeps its reference.
    	     */
    	    public void onServiceDisconnected(int profile) {
    	    }
    } 
    
    /**
     * Caches services and the SDK level for the getters and setters. It then builds the PAN proxy
     * by reflection; a failure there is logged and leaves the Bluetooth tethering fields null,
     * while the rest of the object stays usable.
     */
    public QuickSetting(Context context) {
    	
    	parentContext = context;
    	connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		ringtoneManager = new RingtoneManager(parentContext);
		alarmRingtoneManager = new RingtoneManager(parentContext);
		locationManager = (LocationManager)parentContext.getSystemService(Context.LOCATION_SERVICE);
		contentResolver = parentContext.getContentResolver();
		osVersion = android.os.Build.VERSION.SDK_INT;
		nfcManager = (NfcManager)parentContext.getSystemService(Context.NFC_SERVICE);
		// getDefaultAdapter gives null when the device has no NFC adapter.
		nfcAdapter  = nfcManager.getDefaultAdapter();
	
		// The steps run in order, so an exception stops the remaining ones. For example, if
		// isTetheringOn cannot be found, neither the proxy nor the close method is set.
		try 
		{
			// This field is assigned but setBluetoothState fetches its own adapter.
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			// The PAN class is loaded by name because it is not part of the public SDK.
			classBluetoothPan = Class.forName("android.bluetooth.BluetoothPan");
			isBluetoothTetheringOn = classBluetoothPan.getDeclaredMethod("isTetheringOn", noparams);
			bluetoothListener = new BluetoothPanServiceListener(parentContext.getApplicationContext());
			BTPanCtor = classBluetoothPan.getDeclaredConstructor(new Class[] {Context.class, BluetoothProfile.ServiceListener.class}); 
			BTPanCtor.setAccessible(true);
			// Creating the proxy starts binding to the PAN profile; onServiceConnected on the
			// listener logs when the binding completes.
			bluetoothService = BTPanCtor.newInstance(new Object[] {parentContext, bluetoothListener});
			closeBluetoothService = classBluetoothPan.getDeclaredMethod("close", noparams);
		}
		catch (ClassNotFoundException e) 
		{ 
			// Both failures are only logged, and construction continues without the PAN proxy.
			AnySupportLog.e(TAG,"getBluetoothTether ClassNotFoundException "+e.toString());
    	}
		catch (Exception e) 
		{ 
			AnySupportLog.e(TAG,"getBluetoothTether Exception "+e.toString());
		}
	}
    /**
     * Closes the PAN proxy. It must run before destroyQuickSetting, which nulls bluetoothService,
     * after which this method does nothing.
     */
    public void release()
    {
    	// Closes the Bluetooth PAN proxy opened in the constructor
    	AnySupportLog.v(TAG,"closeBluetoothService release");
    	try 
		{
    		// Both guards are needed because either field can stay null after a failed
    		// constructor.
    		if(bluetoothService != null && closeBluetoothService != null)
    			closeBluetoothService.invoke(bluetoothService, new Object[0]);
		}
		catch (Exception e) 
		{ 
			AnySupportLog.e(TAG,"closeBluetoothService Exception "+e.toString());
		}
    }

    /**
     * Get WiFi State
     */
    public int getWifiState() 
    {
    	// 0 is also the result when the setting reads as off.
    	int result = 0;
    	try
    	{
    		// SDK levels above JELLY_BEAN (17 and up) use the Global key; older levels use the
    		// System key. Both are read through Settings.System.getInt.
    		if (osVersion > android.os.Build.VERSION_CODES.JELLY_BEAN) 
    			result = Settings.System.getInt(contentResolver, Settings.Global.WIFI_ON);
    		else
    			result = Settings.System.getInt(contentResolver, Settings.System.WIFI_ON);
    		AnySupportLog.i(TAG,"getWifiState result "+result);
    	}
    	catch(Settings.SettingNotFoundException ex)
    	{
    		// 2 marks a missing setting, the same fallback most getters here use.
    		result = 2;
    		AnySupportLog.e(TAG,"getWifiState SettingNotFoundException"+ex.toString()+" result "+result);
    	}	
    	return result;
    }

    /**
     * Set WiFi State
     */
    public boolean setWifiState(boolean set) 
    {
		WifiManager wifiManager = (WifiManager) parentContext.getSystemService(Context.WIFI_SERVICE);
		// Returns whether the request was accepted, not the final radio state.
		boolean result = wifiManager.setWifiEnabled(set);
		AnySupportLog.i(TAG,"setWifiState set "+set+" result "+result);
		return result;
    }
    /**
     * Get Notification
     */
    public int getNetworkNoti() 
    {
    	// Stays 2 if the "alarm_alert" setting cannot be read as an int.
    	int result = 2;
    	try
    	{
    		result = Settings.System.getInt(contentResolver,"alarm_alert");
    	}
    	catch(Settings.SettingNotFoundException ex)
    	{
    		AnySupportLog.e(TAG,"getNetworkNoti SettingNotFoundException"+ex.toString() + " result "+result);
    	}
    	AnySupportLog.i(TAG,"getNetworkNoti result "+result);
		return result;
    }
    /**
     * Any exception, not only a missing setting, gives 2. Below JELLY_BEAN_MR1 the System key is
     * read; from that level on, the Global key is read.
     */
    public int getBluetoothState() 
    {
    	int result;
    	try
    	{
    		if(osVersion < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
    			result	= Settings.System.getInt(contentResolver,Settings.System.BLUETOOTH_ON);
    		else
    			result = Settings.System.getInt(contentResolver, Settings.Global.BLUETOOTH_ON);
    		AnySupportLog.i(TAG,"getBluetoothState  result "+result);
    	}
    	catch(Exception ex)
    	{
    		result = 2;
    		AnySupportLog.e(TAG,"getBluetoothState SettingNotFoundException"+ex.toString() +" result "+result);
    	}	
    	return result;
    }
    public boolean setBluetoothState(boolean set)
    {
    	boolean result;
    	// Fetches the adapter on each call rather than using the field set in the constructor.
    	BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// A device without Bluetooth has no default adapter, and false is returned.
		if(bluetoothAdapter == null)
			result = false;
		else if(set == true)
		{
			// enable() and disable() return whether the change was started; the radio switches
			// asynchronously.
			result = bluetoothAdapter.enable();
		}
		else
		{
			result = bluetoothAdapter.disable();
		}
		AnySupportLog.i(TAG,"setBluetoothState set "+set+" result "+result);
    	return result;
    }
    /**
     * Returns -1 when the discoverability timeout cannot be read, for whatever reason.
     */
    public int getSearchTime()
    {
    	int result = -1;
    	try
    	{
    		result = Settings.System.getInt(contentResolver,Settings.System.BLUETOOTH_DISCOVERABILITY_TIMEOUT);
    	}
    	catch(Settings.SettingNotFoundException ex)
    	{
    		AnySupportLog.e(TAG,"getSearchTime SettingNotFoundException"+ex.toString() +" result "+result);
    	}
    	catch(Exception ex)
    	{
    		AnySupportLog.e(TAG,"getSearchTime SettingNotFoundException"+ex.toString()+" result "+result);
    	}
    	return result;
    }
	/**
	 * Calls the hidden ConnectivityManager.getMobileDataEnabled by reflection. It returns 1 for
	 * enabled, 0 for disabled and 2 when the lookup or call fails.
	 */
	public int getMobileData()
	{
		int result = 0;
		boolean mobile = false;
		try 
		{ 
			Method getMobileDataEnabledMethod = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled"); 
			mobile = (Boolean) getMobileDataEnabledMethod.invoke(connectivityManager); 
			if(mobile == true)
				result = 1;
		} 
		catch (Exception e) 
		{ 
			result = 2;
			AnySupportLog.e(TAG,"getMobileData Exception "+e.toString());
		}
		AnySupportLog.w(TAG,"getMobileData  "+result + " mobile "+mobile);
		return result;
	}
	/**
	 * Reports only whether the hidden setMobileDataEnabled(boolean) method can be found; it never
	 * invokes it.
	 */
	public boolean isEnableMobileData()
    {
		
		boolean result = false;
    	try 
    	{
    		Method setMobileDataEnabledMethod = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled",
    				Boolean.TYPE);
    		
    		if(setMobileDataEnabledMethod !=null)
    		{
    			AnySupportLog.w(TAG,"isEnableMobileData  Mthod Name "+setMobileDataEnabledMethod.getName()+" access " + setMobileDataEnabledMethod.isAccessible());
    			result = true;
    		}
		}
		catch (NoSuchMethodException e)
		{
			// A missing method gives false; other exceptions are not caught here.
			AnySupportLog.w(TAG,"isEnableMobileData Exception "+e.toString());
		}
   		return result;
    }
	/**
	 * Invokes the hidden setMobileDataEnabled with isMobile. Any exception, including one from the
	 * invoked method, is logged and gives false.
	 */
	public boolean setMobileData(boolean isMobile)
	{
		boolean result = false;

		try 
		{ 
			Method setMobileDataEnabledMethod = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled",Boolean.TYPE); 
			result = (Boolean) setMobileDataEnabledMethod.invoke(connectivityManager,isMobile); 
			AnySupportLog.i(TAG,"setMobileData  "+result);
		} 
		catch (Exception e) 
		{ 
			AnySupportLog.w(TAG,"setMobileData Exception "+e.toString());
		}
		return result;
	}	
    /**
     * 17 is JELLY_BEAN_MR1, where the airplane flag moved to Global. 0 means off and 2 means
     * missing.
     */
    public int getAirPlaneMode() 
    {
    	int result = 0;
    	try
    	{
    		if(osVersion < 17)
    		{
    			result = Settings.System.getInt(contentResolver,Settings.System.AIRPLANE_MODE_ON);
    		}
    		else
    		{
    			result = Settings.System.getInt(contentResolver, Settings.Global.AIRPLANE_MODE_ON);
    		}
    	}
    	catch(Settings.SettingNotFoundException ex)
    	{
    		result = 2;
    		AnySupportLog.e(TAG,"getAirPlaneMode SettingNotFoundException"+ex.toString()+" result "+result);
    	}	
    	return result;
    }
    
	/**
	 * The int is written unchanged, so callers pass 0 or 1. From level 17 on, the write goes
	 * through Settings.Global.putInt.
	 */
	public boolean setAirPlaneMode(int set)
	{
		boolean result = false;
		if(osVersion < 17)
		{
			result = Settings.System.putInt(contentResolver, Settings.System.AIRPLANE_MODE_ON, set);
		}
		else
		{
			result = Settings.Global.putInt(contentResolver, Settings.Global.AIRPLANE_MODE_ON, set);
		}
		AnySupportLog.i(TAG,"setAirPlaneMode set "+set+" result "+result);
		
		
		// The broadcast is sent whether or not the write succeeded, and it carries the same int in
		// its "state" extra.
		Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		intent.putExtra("state",set);
		parentContext.sendBroadcast(intent);

		return result;
	}
	/**
	 * Despite its name, this calls the hidden tether method. The first pass over
	 * ConnectivityManager's declared methods collects tetherable interfaces; the second invokes
	 * tether on one of them. It returns tether's int result, or 2 when no tether method is found
	 * or a call fails.
	 */
	public int getUsbTether()
	{
		int result = 2;
		String[] tetherableIfaces = new String[0]; 
		Method[] methodList = new Method[0];
		try 
		{ 
			// If this throws, methodList stays empty, the second loop finds nothing and the result
			// remains 2.
			methodList = connectivityManager.getClass().getDeclaredMethods();
			for(int i=0;i<methodList.length;i++)
			{
				String method = methodList[i].getName().toString();
				AnySupportLog.i(TAG,"getUsbTether methodList "+method);
				
				// On a failed invoke, tetherableIfaces stays empty, so the second pass falls back
				// to "usb0".
				if(methodList[i].getName().equals("getTetherableIfaces")) 
				{
					Method tetherable = methodList[i];
					tetherableIfaces = (String[]) tetherable.invoke(connectivityManager);
				}
			}

	      } 
		  catch (Exception e) 
	      { 
	    	  AnySupportLog.e(TAG,"getUsbTether Exception "+e.toString());
	    	  result = 2;
	      } 
		
		try
		{
			for(int i=0;i<methodList.length;i++)
			{
				String method = methodList[i].getName().toString();
				AnySupportLog.i(TAG,"getUsbTether methodList "+method);
				// Every declared method named tether is invoked, and the result of the last one is
				// kept.
				if(methodList[i].getName().equals("tether")) 
				{
					Method tetherMethod = methodList[i];
					// Fall back to "usb0" when no tetherable interface is reported
					if(tetherableIfaces.length == 0)
					{
						result = (Integer) tetherMethod.invoke(connectivityManager,"usb0");
						AnySupportLog.i(TAG,"getUsbTether result "+result+" set usb0");
					}
					else
					{
						// When getTetherableIfaces reports, say, two interfaces, only the first is
						// tethered.
						result = (Integer) tetherMethod.invoke(connectivityManager,tetherableIfaces[0]);
						AnySupportLog.i(TAG,"getUsbTether result "+result+" available "+tetherableIfaces[0]);
					}
				}
			}
		}
		catch (IllegalAccessException e) 
		{ 
		    AnySupportLog.e(TAG,"getUsbTether IllegalAccessException "+e.toString());
		    result = 2;
		}
		catch (IllegalArgumentException e) 
		{ 
			AnySupportLog.e(TAG,"getUsbTether IllegalArgumentException "+e.toString());
			result = 2;
		}
		catch (InvocationTargetException e) 
		{ 
			AnySupportLog.e(TAG,"getUsbTether InvocationTargetException "+e.toString());
			result = 2;
		} 

		AnySupportLog.i(TAG,"getUsbTether result "+result);
		return result;
	}
	/**
	 * Calls the hidden WifiManager.getWifiApState by reflection and returns its int. If the lookup
	 * or call fails, it returns 0.
	 */
	public int getWifiHotspot()
	{
		int result = 0;
		Method methodHotspot;
	    WifiManager wifiManager = (WifiManager) parentContext.getSystemService(Context.WIFI_SERVICE);
		try 
		{
			methodHotspot = wifiManager.getClass().getMethod("getWifiApState");
			if (methodHotspot != null)
				result = (Integer)methodHotspot.invoke(wifiManager);
			AnySupportLog.i(TAG,"methodHotspot result "+result);
  
            // States reported above 10 are shifted down by 10
            if (result > 10) 
            	result -= 10;
		} 
		catch (Exception e) 
		{
			AnySupportLog.e(TAG,"getWifiHotspot Exception "+e.toString());
		}
		return	result;
	}
	/**
	 * Starts or stops the hotspot through hidden WifiManager methods, passing the currently saved
	 * hotspot configuration. Any failure prints the stack trace and gives false.
	 */
	public boolean setWifiApEnabled(boolean enabled) {

		WifiManager wifiManager = (WifiManager) parentContext.getSystemService(Context.WIFI_SERVICE);
		try 
		{
			Method methodConfig = wifiManager.getClass().getMethod("getWifiApConfiguration");
            WifiConfiguration config = (WifiConfiguration)methodConfig.invoke(wifiManager);
            if(enabled)
            {
            	// Wi-Fi is switched off before the hotspot is enabled. It is not switched back on
            	// when the hotspot is disabled.
            	wifiManager.setWifiEnabled(false);
            }

            Method methodWifiApEnabled = wifiManager.getClass().getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
            return (Boolean) methodWifiApEnabled.invoke(wifiManager, config, enabled);
        } 
		catch (Exception e) 
        {
            e.printStackTrace();
            return false;
        }
    }

	/**
	 * Returns 1 for enabled, 0 for disabled and 2 when the device has no adapter.
	 */
	public int getNfc()
	{
		int result = 0;
		if(nfcAdapter != null)
		{
			if(nfcAdapter.isEnabled() == true)
			{
				result = 1;
			}
		}
		else
		{
			result = 2;
		}
		AnySupportLog.i(TAG,"getNFC "+result);
		return result;
	}
	/**
	 * Same scheme as getNfc, based on the NDEF push (Android Beam) flag.
	 */
	public int getAndroidBeam()
	{
		int result = 0; 
		if(nfcAdapter != null)
		{
			if((nfcAdapter.isNdefPushEnabled()) == true)
			{
				result = 1;
			}
		}
		else
		{
			result = 2;
		}
		AnySupportLog.i(TAG,"getAndroidBeam "+result);
		return result;
	}
	/**
	 * From level 17 on, reads the Global key; 2 means the setting is missing.
	 */
	public int getDataRoaming()
	{
		int result = 0;
		try
		{
			if(osVersion < 17)
			{
				result = Settings.System.getInt(contentResolver,Settings.System.DATA_ROAMING);
			}
			else
			{
				result = Settings.System.getInt(contentResolver, Settings.Global.DATA_ROAMING);
			}
    	}
		catch(Settings.SettingNotFoundException ex)
    	{
			result = 2;
			AnySupportLog.e(TAG,"getDataRoaming SettingNotFoundException "+ex.toString());
    	}
		AnySupportLog.i(TAG,"getDataRoaming "+result);
		return result;
	}
	/**
	 * Asks the reflected PAN proxy whether Bluetooth tethering is on. It returns 1 or 0, or 2 when
	 * the call fails. The call also fails when the constructor left the proxy or method null,
	 * because invoking on null throws and is caught.
	 */
	public int getBluetoothTether(Context context)
	{
		int status = 0;
		try 
		{ 
			boolean result = (Boolean) isBluetoothTetheringOn.invoke(bluetoothService, new Object[0]);
			if(result == true)
				status = 1;
	      } 
		  catch (Exception e) 
	      { 
			  	status = 2;
			  	AnySupportLog.e(TAG,"getBluetoothTether Exception "+e.toString());
	      } 
		// The ternary keeps the log safe when the proxy was never built.
		AnySupportLog.i(TAG,"getBluetoothTether status "+status+" bluetoothService "+(bluetoothService == null ? null : bluetoothService.getClass().toString()));

		return status;
	}
	/**
	 * Turns PAN tethering on or off through the reflected proxy. If the PAN class never loaded,
	 * the lookup throws, the exception is caught and the result is false.
	 */
	public boolean setBluetoothTethering(boolean set,Context context)
	{
		boolean value = false;
		try
		{
			setBluetoothTethering  = classBluetoothPan.getDeclaredMethod("setBluetoothTethering", Boolean.TYPE);
			if(setBluetoothTethering != null)
			{
				value = (Boolean)setBluetoothTethering.invoke(bluetoothService, set);
				AnySupportLog.w(TAG,"setBluetoothTethering value "+value);
			}
		}
		catch (Exception e) 
	    { 
			AnySupportLog.e(TAG,"setBluetoothTethering Exception "+e.toString());
	    } 
		
		return value;
	}
	/**
	 * Lists the device ringtones as RingtoneData entries in cursor order. A fresh manager is
	 * created on each call, and its type is set before the cursor is fetched.
	 */
	public ArrayList<RingtoneData> getRingtoneList()
	{
		Cursor cursor;
		ArrayList<RingtoneData> arrayRingtone;
		ringtoneManager = new RingtoneManager(parentContext); 
		ringtoneManager.setType(RingtoneManager.TYPE_RINGTONE);
		cursor = ringtoneManager.getCursor();
		// The do-while reads the first row without checking it, so it relies on the cursor holding
		// at least one row.
		cursor.moveToFirst();
		
		/* Add the  Ringtone list for Select*/
		arrayRingtone = new ArrayList<RingtoneData>();
		RingtoneData ringtoneData;

		do
		{
			// Column 0 holds the id, 1 the title and 2 the URI string, which is parsed back into a
			// Uri.
			String ringUri = cursor.getString(2);
			Uri uri = Uri.parse(ringUri);
			long id = cursor.getLong(0);
			String title = cursor.getString(1);
			
			// The long id is narrowed to int for RingtoneData.
			ringtoneData = new RingtoneData((int)id,title,uri);
			arrayRingtone.add(ringtoneData);
			
		}while(cursor.moveToNext());
		
		return arrayRingtone;
	}
	public Uri getRingtoneUri()
	{
		return RingtoneManager.getActualDefaultRingtoneUri(parentContext, RingtoneManager.TYPE_RINGTONE);
	}
	/**
	 * Returns true without checking that the URI was stored.
	 */
	public boolean setRingtone(String uriPath)
	{
		Uri uri = Uri.parse(uriPath);
		RingtoneManager.setActualDefaultRingtoneUri(parentContext, RingtoneManager.TYPE_RINGTONE,uri);
		return true;
	}
	/**
	 * Despite its name, this lists notification sounds (TYPE_NOTIFICATION). The row layout and the
	 * one-row precondition are the same as in getRingtoneList.
	 */
	public ArrayList<RingtoneData> getAlarmSoundList()
	{
		Cursor cursor;
		ArrayList<RingtoneData> arrayAlarmSound;
		alarmRingtoneManager = new RingtoneManager(parentContext); 
		alarmRingtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);
		cursor = alarmRingtoneManager.getCursor();
		cursor.moveToFirst();

		/* Add the  Ringtone list for Select*/
		 arrayAlarmSound = new ArrayList<RingtoneData>();
		RingtoneData ringData;

		do
		{
			String ringUri = cursor.getString(2);
			Uri uri = Uri.parse(ringUri);
			long id = cursor.getLong(0);
			String title = cursor.getString(1);
			
			ringData = new RingtoneData((int)id,title,uri);
			arrayAlarmSound.add(ringData);
			AnySupportLog.i(TAG,"alarm column title "+title+" id "+id + " uri "+uri);

			
		}while(cursor.moveToNext());
		AnySupportLog.i(TAG,"ringtone column array size "+ arrayAlarmSound.size());
		return arrayAlarmSound;
	}
	public Uri getAlarmSoundUri()
	{
		// The default notification sound, matching the list above.
		Uri uri = RingtoneManager.getActualDefaultRingtoneUri(parentContext, RingtoneManager.TYPE_NOTIFICATION);
		AnySupportLog.i(TAG,"getAlarmSoundUri column Default Alarm "+uri);
		return uri;
	}
	public boolean setAlarmSound(String uriPath)
	{
		Uri uri = Uri.parse(uriPath);
		// Sets the default notification sound and returns true unconditionally.
		RingtoneManager.setActualDefaultRingtoneUri(parentContext, RingtoneManager.TYPE_NOTIFICATION,uri);
		return true;
	}
	/**
	 * Returns the dial-pad tone flag as stored, normally 0 or 1, or 2 when it is missing.
	 */
	public int getDTMFSoundStatus()
	{
		int result;
		try
		{
			result = Settings.System.getInt(contentResolver, Settings.System.DTMF_TONE_WHEN_DIALING);
		}
		catch(Settings.SettingNotFoundException ex)
    	{
			AnySupportLog.w(TAG,"getDialTouchSoundStatus SettingNotFoundException " + ex.toString());
			result = 2;
    	}
		AnySupportLog.i(TAG,"getDialTouchSoundStatus  result "+result);
		return result;
	}
	public boolean setDTMFSoundStatus(int set)
	{
		// Writes the int unchanged; the boolean is the provider's write result.
		boolean result = Settings.System.putInt(contentResolver, Settings.System.DTMF_TONE_WHEN_DIALING, set);
		AnySupportLog.i(TAG,"setDialTouchSoundStatus set "+set+" result "+result);
		return result;
	}
	/**
	 * Returns the touch-sound flag, or 2 when it is missing.
	 */
	public int getDisplaySoundStatus()
	{
		int result;
		try
		{
			result = Settings.System.getInt(contentResolver, Settings.System.SOUND_EFFECTS_ENABLED);
		}
		catch(Settings.SettingNotFoundException ex)
    	{
			AnySupportLog.w(TAG,"getDisplaySoundStatus SettingNotFoundException " + ex.toString());
			result = 2;
    	}
		AnySupportLog.i(TAG,"getDisplaySoundStatus  result "+result);
		return result;
	}
	public boolean setDisplaySoundStatus(int set)
	{
		boolean result = Settings.System.putInt(contentResolver, Settings.System.SOUND_EFFECTS_ENABLED, set);
		AnySupportLog.i(TAG,"setDisplaySoundStatus set "+set+" result "+result);
		return result;
	}
	/**
	 * Reads the lock-pattern tactile feedback flag, not a sound setting; 2 means missing.
	 */
	public int getKeyguardSoundStatus()
	{
		int result;
		try
		{
			result = Settings.System.getInt(contentResolver, Settings.System.LOCK_PATTERN_TACTILE_FEEDBACK_ENABLED);
		}
		catch(Settings.SettingNotFoundException ex)
    	{
			AnySupportLog.w(TAG,"getKeyguardSoundStatus SettingNotFoundException " + ex.toString());
			result = 2;
    	}
		AnySupportLog.i(TAG,"getKeyguardSoundStatus  result "+result);
		return result;
	}
	public boolean setKeyguardSoundStatus(int set)
	{
		boolean result = Settings.System.putInt(contentResolver, Settings.System.LOCK_PATTERN_TACTILE_FEEDBACK_ENABLED, set);
		AnySupportLog.i(TAG,"setKeyguardSoundStatus set "+set+" result "+result);
		return result;
	}
	/**
	 * Reads the global haptic feedback flag; 2 means missing.
	 */
	public int getDialTouchVibrateStatus()
	{
		int vibrate;
		try
		{
			vibrate = Settings.System.getInt(contentResolver, Settings.System.HAPTIC_FEEDBACK_ENABLED);
		}
		catch(Settings.SettingNotFoundException ex)
    	{
			AnySupportLog.w(TAG,"getDialTouchVibrateStatus SettingNotFoundException " + ex.toString());
			vibrate = 2;
    	}
		AnySupportLog.i(TAG,"getDialTouchVibrateStatus  vibrate "+vibrate);
		return vibrate;
	}
	public boolean setDialTouchVibrateStatus(int set)
	{
		boolean result = Settings.System.putInt(contentResolver, Settings.System.HAPTIC_FEEDBACK_ENABLED, set);
		AnySupportLog.i(TAG,"setDialTouchVibrateStatus set "+set+" result "+result);
		return result;
	}
	/**
	 * Returns the brightness mode (0 for manual, 1 for automatic), or 2 when it is missing.
	 */
	public int getDisplayBrightnessAuto()
	{
		int auto;
		try
		{
			auto = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE);
		}
		catch(Settings.SettingNotFoundException ex)
    	{
			AnySupportLog.w(TAG,"getDisplayBrightnessAuto SettingNotFoundException " + ex.toString());
			auto = 2;
    	}
		AnySupportLog.i(TAG,"getDisplayBrightnessAuto  auto "+auto);
		return auto;
	}
	public boolean setDisplayBrightnessAuto(int set)
	{
		boolean result = Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, set);
		AnySupportLog.i(TAG,"setDisplayBrightnessAuto set "+set+" result "+result);
		return result;
	}
	/**
	 * Returns the auto-rotate flag, or 2 when it is missing.
	 */
	public int getDisplayRotationAuto()
	{
		int rotate;
		try
		{
			rotate = Settings.System.getInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION);
		}
		catch(Settings.SettingNotFoundException ex)
    	{
			AnySupportLog.w(TAG,"getDisplayRotationAuto SettingNotFoundException " + ex.toString());
			rotate = 2;
    	}
		AnySupportLog.i(TAG,"getDisplayRotationAuto  rotate "+rotate);
		return rotate;
	}
	public boolean setDisplayRotationAuto(int set)
	{
		boolean result = Settings.System.putInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION, set);
		AnySupportLog.i(TAG,"setDisplayRotationAuto set "+set+" result "+result);
		return result;
	}
	public int getDisplayOffTimeout()
	{
		// Falls back to 0 rather than 2, because the value is a timeout.
		int timeout = 0;
		try
		{
			timeout = Settings.System.getInt(contentResolver, Settings.System.SCREEN_OFF_TIMEOUT);
		}
		catch(Settings.SettingNotFoundException ex)
    	{
			AnySupportLog.w(TAG,"getDisplayOffTimeout SettingNotFoundException " + ex.toString());
    	} 		
		AnySupportLog.i(TAG,"getDisplayOffTimeout  timeout "+timeout);
		return timeout;
	}
	/**
	 * Any exception from the write is logged, and the method returns false.
	 */
	public boolean setDisplayOffTimeout(int set)
	{
		boolean result = false;
		try
		{
			result = Settings.System.putInt(contentResolver, Settings.System.SCREEN_OFF_TIMEOUT,set);
		}
		catch(Exception ex)
    	{
			AnySupportLog.w(TAG,"getDisplayOffTimeout SettingNotFoundException " + ex.toString());
    	}
		AnySupportLog.i(TAG,"setDisplayOffTimeout set "+set+" result "+result);
		return result;
	}
	/**
	 * Returns the font scale of this context's current configuration rather than the stored
	 * setting. For example, 1.0 is the normal size.
	 */
	public float getFontSize()
	{
		float size = 0;
		float scale = parentContext.getResources().getConfiguration().fontScale;
		AnySupportLog.i(TAG,"getFontSizeList  size "+size+ " scale "+scale);
		
		return scale;
	}
	
	/**
	 * Maps an index to a stored font scale: 0 gives 0.85, 1 gives 0.93, 2 gives 1.0, and 3 and 4
	 * give 1.3. Any other value writes nothing and returns false.
	 */
	public boolean setFontSize(int value)
	{
		boolean result = false;
		switch(value)
		{
		case 0:
			result = Settings.System.putFloat(contentResolver, Settings.System.FONT_SCALE, 0.85f);
			break;
		case 1:
			result = Settings.System.putFloat(contentResolver, Settings.System.FONT_SCALE, 0.93f);
			break;
		case 2:
			result = Settings.System.putFloat(contentResolver, Settings.System.FONT_SCALE, 1.0f);
			break;
		case 3:
			result = Settings.System.putFloat(contentResolver, Settings.System.FONT_SCALE, 1.3f);
			break;
		case 4:
			result = Settings.System.putFloat(contentResolver, Settings.System.FONT_SCALE, 1.3f);
			break;					
		}
		AnySupportLog.i(TAG,"setFontSize value "+value+" result "+result);
		return result;
	}
	
	/**
	 * Below KitKat, returns 1 when the GPS or network provider is allowed, otherwise 0. From
	 * KitKat on, returns the raw LOCATION_MODE value, so callers must read the result by SDK
	 * level. Any exception gives 2.
	 */
	public int getGoogleLocation()
	{
		int check = 0;
		boolean isEnableGps = false;
		boolean isEnableNetwork = false;
		String providers = null;
		
		try
		{
			if(osVersion < Build.VERSION_CODES.KITKAT)
			{
				providers = Settings.System.getString(contentResolver,Settings.System.LOCATION_PROVIDERS_ALLOWED);
				isEnableGps = Settings.Secure.isLocationProviderEnabled(contentResolver, LocationManager.GPS_PROVIDER);
				isEnableNetwork = Settings.Secure.isLocationProviderEnabled(contentResolver, LocationManager.NETWORK_PROVIDER);
    		
				if(isEnableGps == true ||isEnableNetwork == true)
    			check =1;
			}
			else // KIT KAT VERSION
			{
				check = Settings.Secure.getInt(contentResolver, Settings.Secure.LOCATION_MODE);
			}
    		
    	}
    	catch(Exception ex)
    	{
    		check = 2; 
    		AnySupportLog.w(TAG,"getGoogleLocation SettingNotFoundException " + ex.toString());
    	}
		AnySupportLog.i(TAG,"getGoogleLocation os "+osVersion +" Gps "+isEnableGps+" Network "+isEnableNetwork+ " providers "+providers);
		return check;
	}

	public boolean getGPSServiceStatus()
	{
		boolean result = false;
		// Asks LocationManager directly instead of reading Settings.
		if(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
		{
			result = true;
		}
		AnySupportLog.i(TAG,"getGPSServiceStatus result "+result);
		return result;
	}

	/**
	 * Returns 1 when the "allowed_geolocation_origins" string is non-empty, 0 when it is null or
	 * empty, and 2 on an exception.
	 */
	public int getLocationSearch()
	{
		int result = 0;
		String text = null;

		try
		{
			text = Settings.System.getString(contentResolver, "allowed_geolocation_origins");
			if(text == null || text.length() <= 0)
				result = 0;
			else
				result = 1;
		}
		catch(Exception ex)
		{
			result = 2;
			AnySupportLog.e(TAG,"getLocationSearch Exception " + ex.toString());
		}
		AnySupportLog.i(TAG,"getLocationSearch result "+result +" text "+text);
		return result;
	}
	
	/**
	 * Looks up the "Use My Location" row in the Google settings partner table and parses its
	 * value. It returns NOT_SET when the provider fails, the row is absent, the value is null or
	 * the value is not a number.
	 */
	public int getUseLocationForServices() 
	{
		final String stringValue;
        Cursor cursor = null;
        try 
        {
            // Selects the value column where name equals use_location_for_services, with the key
            // bound as a selection argument.
            cursor = contentResolver.query(GOOGLE_SETTINGS_CONTENT_URI,
                    new String[] { VALUE },
                    NAME + "=?",
                    new String[] { USE_LOCATION_FOR_SERVICES },
                    null);
            if (cursor != null && cursor.moveToNext()) 
            {
                stringValue = cursor.getString(0);
            } 
            else 
            {
                stringValue = null;
            }
        } 
        catch (RuntimeException e) 
        {
            AnySupportLog.w(TAG, "Failed to get 'Use My Location' setting" + e.toString());
            // The finally block still closes the cursor on this early return.
            return USE_LOCATION_FOR_SERVICES_NOT_SET;
        } 
        finally 
        {
            if (cursor != null) 
            {
                cursor.close();
            }
        }

        if (stringValue == null) 
        {
            // Not specified
            return USE_LOCATION_FOR_SERVICES_NOT_SET;
        }

        // NOT_SET is preset, so a non-numeric value falls through to it; for example, "1" parses
        // to 1.
        int value = USE_LOCATION_FOR_SERVICES_NOT_SET;
        try 
        {
            value = Integer.parseInt(stringValue);
        } 
        catch (NumberFormatException e) 
        {
        }
        AnySupportLog.i(TAG, "getUseLocationForServices value " + value + " stringValue " + stringValue);
        return value;
	}
	/**
	 * Get the Spelling Check
	 */
	public boolean getSpellingCheck()
	{
		// Returns false without reading any setting.
		return false;
	}
	
	/**
	 * Returns the show-password flag, or 2 when it is missing.
	 */
	public int getPasswordDisplay()
	{
		int pass;
		try
		{
			pass = Settings.System.getInt(contentResolver, Settings.System.TEXT_SHOW_PASSWORD);
		}
		catch(Settings.SettingNotFoundException ex)
    	{
			AnySupportLog.w(TAG,"getPasswordDisplay SettingNotFoundException " + ex.toString());
			pass = 2;
    	}
		AnySupportLog.i(TAG,"getPasswordDisplay "+pass);
		return pass;
	}
	public boolean setPasswordDisplay(int select)
	{
		boolean result = Settings.System.putInt(contentResolver, Settings.System.TEXT_SHOW_PASSWORD,select);
		AnySupportLog.i(TAG,"setPasswordDisplay  select "+select +" result "+result);
		return result;
	}
	
	/**
	 * Returns 2 when the unknown-sources flag is missing. Below JELLY_BEAN_MR1 the System key is
	 * read; from that level on, the Global key is read.
	 */
	public int getUnknownSource()
	{
		int result = 2;

		try 
		{
			if(osVersion < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
				result = Settings.System.getInt(contentResolver, Settings.System.INSTALL_NON_MARKET_APPS);
			else
				result = Settings.System.getInt(contentResolver, Settings.Global.INSTALL_NON_MARKET_APPS);
		}
		catch (Settings.SettingNotFoundException e) 
		{
			AnySupportLog.e(TAG,"getUnknownSource SettingNotFoundException "+e.toString());
		}
		
		return result;
	}
	/**
	 * Get the Language List
	 */	
	public ArrayList<LanguageData> getLanguageList()
	{
		// Stored in the field so that setDeviceLanguage can search the same array later.
		localeList = Locale.getAvailableLocales();
		LanguageData language;
		int length = localeList.length;
		

		ArrayList<LanguageData> arrayLanguage = new ArrayList<LanguageData>();
		// Starts empty, so the first locale always begins a new entry.
		String preLanguage="";
		long id = 0;
		for(int i =0; i < length;i++)
		{
			Locale local = localeList[i];
			String languageCode = local.getLanguage().trim();
			String DisplayCountry = local.getDisplayCountry().trim();
			String DisplayLanguage = local.getDisplayLanguage().trim();

			// try to make reasonable name
			String title;
			// The title comes from the locale whose entry is added, for example a language name
			// followed by its country in parentheses.
			if (!DisplayCountry.isEmpty()) 
			{
				title = DisplayLanguage + "(" + DisplayCountry + ")";
			} 
			else 
			{
				title = DisplayLanguage;
			}
			
			// Add only the first locale of each language
			if(!preLanguage.equals(languageCode))
			{
				// An entry is added whenever the code differs from the previous locale's code, so
				// only adjacent repeats collapse. For the codes en, en, fr, en, three entries
				// result, with ids 1, 2 and 3.
				language = new LanguageData();
				id++;
				language.setTitle(title);
				language.setId(id);
				language.setCode(languageCode);
				arrayLanguage.add(language);
			}
			// Updated for every locale, so the comparison is always with the immediately preceding
			// one.
			preLanguage = languageCode;
			
		}
		return arrayLanguage;
	}
	/**
	 * Returns the index of the entry whose code equals the default Locale's language. The last
	 * match wins, and 0 is returned when nothing matches.
	 */
	public int getDefaultLanguage(ArrayList<LanguageData> array)
	{
		int index = 0;
		LanguageData languageData;
		String code;
		Locale locale;
		
		locale = parentContext.getResources().getConfiguration().locale;
		
		// Get the index of default language
		Locale defaultLocale = Locale.getDefault();
		String language = defaultLocale.getLanguage();
		for(int i =0;i < array.size();i++)
		{
			languageData = array.get(i);
			code = languageData.getCode();
			if(language.equals(code))
			{
				index = i;
			}
		}
		AnySupportLog.i(TAG,"getDefaultLanguage "+language+" index "+index);
		return index;
	}
    public boolean setDeviceLanguage(String languageCode) 
    {
		Locale locale = null;

        try {
    		// localeList must already be filled by getLanguageList; while it is null, this throws,
    		// the exception is caught and false is returned. The last locale with a matching
    		// language wins.
    		for(int i =0; i < localeList.length;i++)
    		{
    			if(languageCode.equals(localeList[i].getLanguage()))
    			{
    				locale = localeList[i];
    			}
    				
    		}

        	// The system configuration is read, changed and written back through the hidden
        	// ActivityManagerNative class, which is looked up by name at run time. Any failure is
        	// logged and gives false.
        	Class activityManagerNative = Class.forName("android.app.ActivityManagerNative");
        	Method getDefaultMethod = activityManagerNative.getMethod("getDefault");
            getDefaultMethod.setAccessible(true);
            Object activityManager = getDefaultMethod.invoke(activityManagerNative);
            Method getConfigurationMethod = activityManagerNative.getMethod("getConfiguration");
            getConfigurationMethod.setAccessible(true);
            Configuration localConfig = (Configuration) getConfigurationMethod.invoke(activityManager);
            // Marking the locale as user-set accompanies the new locale in the configuration that
            // is written back.
            Field userSetLocaleField = localConfig.getClass().getField("userSetLocale");
            userSetLocaleField.setBoolean(localConfig, true);
            localConfig.locale = locale; 
            Method updateConfigurationMethod =
            		activityManagerNative.getMethod("updateConfiguration",new Class[]{Configuration.class});
            updateConfigurationMethod.setAccessible(true);
            updateConfigurationMethod.invoke(activityManager, localConfig);
            return true;
        } catch (Exception e) { AnySupportLog.e(TAG,"setDeviceLanguage Exception "+e.toString());}
        return false;
    }
	/**
	 * From level 17 on, reads the Global key; 2 means missing.
	 */
	public int getAutoDateTime()
	{
		int dateTime;
		try
		{
			if(osVersion < 17)
				dateTime = Settings.System.getInt(contentResolver, Settings.System.AUTO_TIME);
			else
				dateTime = Settings.System.getInt(contentResolver, Settings.Global.AUTO_TIME);
		}
		catch(Settings.SettingNotFoundException ex)
    	{
			AnySupportLog.w(TAG,"getAutoDateTime SettingNotFoundException " + ex.toString());
			dateTime = 2;
    	}
		AnySupportLog.i(TAG,"getAutoDateTime  dateTime "+dateTime);
		return dateTime;
	}
	/**
	 * The value is written unchanged to the System or Global key, chosen by SDK level.
	 */
	public boolean setAutoDateTime(int selectValue)
	{
		boolean result;
		if(osVersion < 17)
			result = Settings.System.putInt(contentResolver, Settings.System.AUTO_TIME,selectValue);
		else
			result = Settings.Global.putInt(contentResolver, Settings.Global.AUTO_TIME,selectValue);
		AnySupportLog.i(TAG,"setAutoDateTime  selectValue "+selectValue+" result "+result);
		return result;
	}
	public int getTimeDisplayType()
	{
		int result = 0;
		int timehour = 0;

		try
		{
			timehour = Settings.System.getInt(contentResolver, Settings.System.TIME_12_24);
			// The stored string is read as an int, so "24" gives 1, "12" gives 0, and a missing
			// value gives 2.
			if(timehour > 12)
				result = 1;
		}
		catch(Settings.SettingNotFoundException ex)
    	{
			AnySupportLog.w(TAG,"getTimeDisplayType SettingNotFoundException " + ex.toString());
			result = 2;
    	}
		AnySupportLog.i(TAG,"getTimeDisplayType  timehour "+timehour + " result "+result);
		return result ;
	}
	public boolean setTimeDisplayType(int selectType)
	{
		int setValue = 12;
		// Any positive selectType stores 24; zero or a negative value stores 12.
		if(selectType > 0)
			setValue = 24;
		boolean result = Settings.System.putInt(contentResolver, Settings.System.TIME_12_24,setValue);
		AnySupportLog.i(TAG,"setTimeDisplayType  selectType "+selectType+" result "+result);
		return result ;
	}
	
	public String getDateDisplayType()
	{
		// Returns the stored date pattern string, which can be null.
		String dateFormat = Settings.System.getString(contentResolver, Settings.System.DATE_FORMAT);
		AnySupportLog.i(TAG,"getTimeDisplayType  dateFormat "+dateFormat);
		return dateFormat;
	}
	public boolean setDateDisplayType(String type)
	{
		
        
        // Stores the given pattern string unchanged.
        boolean result = Settings.System.putString(contentResolver, Settings.System.DATE_FORMAT,type);
		AnySupportLog.i(TAG,"setDateDisplayType  dateFormat "+type);
		return result ;
	}
	public boolean setDateDisplayType(int selectNum)
	{
		
		String dateType = null;
		// Maps 0, 1 and 2 to month-first, day-first and year-first patterns. Any other number
		// leaves dateType null, and null is written.
		switch(selectNum)
		{
		case DATE_TYPE_MM_DD_YYYY:
			dateType = "MM-dd-yyyy"; break;
		case DATE_TYPE_DD_MM_YYYY:
			dateType = "dd-MM-yyyy"; break;
		case DATE_TYPE_YYYY_MM_DD:
			dateType = "yyyy-MM-dd"; break;
		}
		boolean result = Settings.System.putString(contentResolver,Settings.System.DATE_FORMAT,dateType);
		AnySupportLog.i(TAG,"setDateDisplayType  dateFormat "+dateType);
		return result ;
	}
	public boolean getAccessibilityStatus()
	{
		AccessibilityManager accessibilityManager = (AccessibilityManager)parentContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
		// Reports whether any accessibility service is enabled.
		boolean isEnable = accessibilityManager.isEnabled();
		
		AnySupportLog.i(TAG,"getAccessibilityStatus  accessibility isEnable "+isEnable);
		return isEnable ;
	}
	/**
	 * Returns the stay-awake value, or 2 when it is missing.
	 */
	public int getStayWhilePlugged()
	{
		int stay = 2;
		try
		{
			if(osVersion < 17)
				stay = Settings.System.getInt(contentResolver, Settings.System.STAY_ON_WHILE_PLUGGED_IN);
			else
				stay = Settings.System.getInt(contentResolver, Settings.Global.STAY_ON_WHILE_PLUGGED_IN);
			
			// The stored value is a bitmask of charger types. 3 (both AC and USB) is reported as
			// 1; any other value is returned as read.
			if(stay == 3)
				stay = 1;
		}
		catch(Settings.SettingNotFoundException ex)
    	{
			AnySupportLog.w(TAG,"getStayWhilePlugged SettingNotFoundException " + ex.toString());
    	}
		AnySupportLog.i(TAG,"getStayWhilePlugged  stay "+stay);
		return stay;
	}
	/**
	 * The int is written unchanged; an exception such as a missing write permission is logged and
	 * gives false.
	 */
	public boolean setStayWhilePlugged(int set)
	{
		boolean result= false;
		try
		{
			if(osVersion < 17)
				result = Settings.System.putInt(contentResolver,Settings.System.STAY_ON_WHILE_PLUGGED_IN, set);
			else
				result = Settings.Global.putInt(contentResolver, Settings.Global.STAY_ON_WHILE_PLUGGED_IN,set);
		}
		catch(Exception ex)
    	{	
			AnySupportLog.w(TAG,"setStayWhilePlugged SettingNotFoundException " + ex.toString());
    	}

		AnySupportLog.i(TAG,"setStayWhilePlugged result "+result);

		return result;
	}
	/**
	 * Returns 2 when the read fails.
	 */
	public int getStrictMode()
	{
		int mode = 2;
		try
		{
    		mode = Settings.System.getInt(contentResolver,"");

		}
		catch(Settings.SettingNotFoundException ex)
    	{
			AnySupportLog.e(TAG,"getStrictMode SettingNotFoundException " + ex.toString());
			mode = 2;
    	}
		AnySupportLog.i(TAG,"getStrictMode  mode "+mode);
		return mode;
	}
	
	public int getShowPointer()
	{
		int touch = 2;
		try
		{
    		// Reads the "show_touches" flag by its literal name; 2 means it is missing.
    		touch = Settings.System.getInt(contentResolver,"show_touches");

		}
		catch(Settings.SettingNotFoundException ex)
    	{
			AnySupportLog.e(TAG,"getShowPointer SettingNotFoundException " + ex.toString());
			touch = 2;
    	}
		AnySupportLog.i(TAG,"getShowPointer  touch "+touch);
		return touch;
	}
	public boolean setShowPointer(int set)
	{
		// Writes nothing and returns false.
		return false;
	}

	public int getTouchExplpration()
	{

		int touch;
		try
		{
    		// Read from Settings.Secure; 2 means the setting is missing.
    		touch = Settings.Secure.getInt(contentResolver,Settings.Secure.TOUCH_EXPLORATION_ENABLED);

		}
		catch(Settings.SettingNotFoundException ex)
    	{
			AnySupportLog.w(TAG,"getTouchExplpration SettingNotFoundException " + ex.toString());
			touch = 2;
    	}
		AnySupportLog.i(TAG,"getTouchExplpration  touch "+touch);
		return touch;
	}
	public boolean setTouchExploration(int set)
	{
		boolean result = false;

		
		try
		{
			// Writes to Settings.Secure; any exception is logged and gives false.
			result = Settings.Secure.putInt(contentResolver,Settings.Secure.TOUCH_EXPLORATION_ENABLED,set);
		} 
    	catch(Exception ex)
    	{
			AnySupportLog.e(TAG,"setTouchExploration SettingNotFoundException " + ex.toString());
    	}
		AnySupportLog.i(TAG,"setTouchExploration  result "+result);
		return result;
	}
	
	/**
	 * Returns 2 when the read fails for any reason; from level 17 on, the Global key is used.
	 */
	public int getUsageCpu()
	{
		int result = 2;
		try 
		{
			if(osVersion < 17)
				result = Settings.System.getInt(contentResolver,Settings.System.SHOW_PROCESSES);
			else
				result = Settings.System.getInt(contentResolver,Settings.Global.SHOW_PROCESSES);
		} 
		catch (Exception e) 
		{
			AnySupportLog.w(TAG,"getUsageCpu SettingNotFoundException " + e.toString());
		}
		AnySupportLog.i(TAG,"getUsageCpu result "+result);
		return result;
	}
	/**
	 * Same key choice as getUsageCpu; any exception gives false.
	 */
	public boolean setUsageCpu(int set)
	{
		boolean result = false;
		try 
		{
			if(osVersion < 17)
				result = Settings.System.putInt(contentResolver,Settings.System.SHOW_PROCESSES, set);
			else
				result = Settings.Global.putInt(contentResolver,Settings.Global.SHOW_PROCESSES, set);
		} 
		catch (Exception e) 
		{
			AnySupportLog.w(TAG,"setUsageCpu SettingNotFoundException " + e.toString());
		}		
		AnySupportLog.i(TAG,"setUsageCpu set "+set+" result "+result);
			
		return result;
	}
	
	/**
	 * Below 17 the Secure constant is used, from 17 on the Global one; both are read through
	 * Settings.System.getInt. 2 means missing.
	 */
	public int getDevelopmentSetting()
	{
		int result = 0;
		try 
		{
			if(osVersion < 17)
				result = Settings.System.getInt(contentResolver,Settings.Secure.DEVELOPMENT_SETTINGS_ENABLED);
			else
				result = Settings.System.getInt(contentResolver,Settings.Global.DEVELOPMENT_SETTINGS_ENABLED);
		}
		catch (Settings.SettingNotFoundException e) 
		{
			AnySupportLog.w(TAG,"getDevelopmentSetting SettingNotFoundException " + e.toString());
			result = 2;
		}
		AnySupportLog.i(TAG,"getDevelopmentSetting  result "+result);
		return result;
	}
	public int getUsbDebug()
	{
		// A missing setting leaves 0 rather than 2.
		int result = 0;
		try 
		{
			if(osVersion < 17)
				result = Settings.System.getInt(contentResolver,Settings.System.ADB_ENABLED);
			else
				result = Settings.System.getInt(contentResolver,Settings.Global.ADB_ENABLED);
			
		}
		catch (Settings.SettingNotFoundException e) 
		{
			AnySupportLog.w(TAG,"getUsbDebug SettingNotFoundException " + e.toString());
		}
		AnySupportLog.i(TAG,"getUsbDebug  result "+result);
		return result;
	}
	/**
	 * Read from Settings.Secure; 2 means missing.
	 */
	public int getAllowMockLocation()
	{
		int result;
		try 
		{
			result = Settings.Secure.getInt(contentResolver,Settings.Secure.ALLOW_MOCK_LOCATION);
		}
		catch (Settings.SettingNotFoundException e) 
		{
			AnySupportLog.w(TAG,"getAllowMockLocation SettingNotFoundException " + e.toString());
			result = 2;
		}
		AnySupportLog.i(TAG,"getAllowMockLocation  result "+result);
		return result;
	}
	public int getForceGpu()
	{
		// Fixed result; no setting is read.
		return 2;
	}
	
	/**
	 * Returns the don't-keep-activities flag, or 2 when it is missing.
	 */
	public int getNotKeepActivity()
	{
		int result = 2;
		try 
		{
			if(osVersion < 17)
				result =  Settings.System.getInt(contentResolver,Settings.System.ALWAYS_FINISH_ACTIVITIES);
			else
				result =  Settings.System.getInt(contentResolver,Settings.Global.ALWAYS_FINISH_ACTIVITIES);
		}
		catch (Settings.SettingNotFoundException e) 
		{
			AnySupportLog.w(TAG,"getNotKeepActivity SettingNotFoundException " + e.toString());
			result = 2;
		}
		AnySupportLog.i(TAG,"getNotKeepActivity   result "+result);
		return result;
	}
	/**
	 * Fixed results: these three return 2 without reading any setting.
	 */
	public int getShowLayout()
	{
		return 2;
	}
	public int getUpdateGpu()
	{
		return 2;
	}
	public int getProfileGpu()
	{
		return 2;
	}
	public float getWindowAnimationScale()
	{
		// -1 is returned when the scale is missing, so it cannot be mistaken for a real scale such
		// as 1.0.
		float scale = -1;
		try 
		{
			if(osVersion < 17)
				scale =  Settings.System.getFloat(contentResolver,Settings.System.WINDOW_ANIMATION_SCALE);
			else
				scale =  Settings.System.getFloat(contentResolver,Settings.Global.WINDOW_ANIMATION_SCALE);
		}
		catch (Settings.SettingNotFoundException e) 
		{
			AnySupportLog.w(TAG,"getWindowAnimationScale SettingNotFoundException " + e.toString());
		}
		AnySupportLog.i(TAG,"getWindowAnimationScale  scale "+scale);
		return scale;
	}
	public float getTransitionScale()
	{
		// Same -1 fallback and key choice as the window animation scale.
		float scale = -1;
		try 
		{
			if(osVersion < 17)
				scale =  Settings.System.getFloat(contentResolver,Settings.System.TRANSITION_ANIMATION_SCALE);
			else 
				scale =  Settings.System.getFloat(contentResolver,Settings.Global.TRANSITION_ANIMATION_SCALE);
		}
		catch (Settings.SettingNotFoundException e) 
		{
			AnySupportLog.w(TAG,"getTransitionScale SettingNotFoundException " + e.toString());
		}
		AnySupportLog.i(TAG,"getTransitionScale  scale "+scale);
		return scale;
	}
	/**
	 * Both return -1 without reading anything.
	 */
	public int getShowProcess()
	{
		return -1;
	}
	public int getHdcpList()
	{
		return -1;
	}
	/**
	 * Returns the SDK level captured in the constructor.
	 */
	public int getDeviceOsVersion()
	{
		AnySupportLog.w(TAG,"getDeviceOsVersion "+osVersion);
		return osVersion;
	}
	/**
	 * Drops the listener and proxy references without closing the proxy, so release must be called
	 * before this.
	 */
	public void destroyQuickSetting()
	{
        bluetoothListener = null;
        bluetoothService = null;
	}
}
