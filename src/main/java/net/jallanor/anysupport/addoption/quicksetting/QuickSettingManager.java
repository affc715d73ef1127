/*
 * Applies a remote agent's quick-setting requests to the device through QuickSetting. get(menu)
 * reads one menu's group of settings and wraps each one as a small JSON object with value and
 * enable fields, plus a list of titles for choice settings. It then queues the whole menu as
 * UTF-16LE JSON in a NativePartPacket addressed to agent 1. set(type, value, agentId) changes one
 * setting and replies to that agent with the success flag and the prior value. It then calls
 * FavoritesManager for the related favorites key and reports the returned position, and on success
 * it also posts a system message both to the agent and in the local text chat. Ringtone, alarm and
 * language choices are sent as positions in lists cached in fields, and set resolves an incoming
 * position against those same cached lists.
 */
package net.jallanor.anysupport.addoption.quicksetting;

import android.content.Context;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import net.jallanor.anysupport.Native.NativePartPacket;
import net.jallanor.anysupport.filetransfer.AnySupportUtil.FavoritesManager;
import net.jallanor.anysupport.addoption.chat.TextChatManager;
import net.jallanor.anysupport.core.AnySupportProtocol;
import net.jallanor.anysupport.network.NativePacketSender;
import net.jallanor.anysupport.util.AnySupportLog;
import net.jallanor.anysupportMobile.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickSettingManager {
	/**
	 * Log tag shared by every AnySupportLog call in this class.
	 */
	private static final String TAG = "PARK";
	/**
	 * Agent id used for every menu-read reply; set replies instead go to the agentId passed into
	 * set.
	 */
	private static final short FIRST_AGENT_ID = 1;
	private Context mContext;
	private NativePacketSender mNativePacketSender;
	private QuickSetting mQuickSetting;
	private TextChatManager mTextChatManager;
	/**
	 * Ringtone choices whose positions are sent in ringtone_list; it is filled in the constructor,
	 * refreshed by getMenuSound, and read by setMenuRingtoneList, so an incoming index refers to
	 * the list as last cached.
	 */
	ArrayList<RingtoneData> mArrayRingtone;
	/**
	 * Alarm choices, assigned only by getMenuSound; until that runs the field stays null, which is
	 * why setMenuAlarmList checks for null before indexing.
	 */
	ArrayList<RingtoneData> mArrayAlarm;
	/**
	 * Language choices, filled in the constructor and refreshed by getMenuLanguage;
	 * getLanguageList and setMenuLanguageList both index it, so titles sent and codes applied
	 * share one order.
	 */
	ArrayList<LanguageData> mArrayLanguage;
	
	/**
	 * Screen-off timeouts in milliseconds (15 s up to 10 min), one per entry of
	 * R.array.quick_setting_turnoff_time. The wire value is a position in this table, e.g. index 2
	 * is 60 * 1000 = 60000 ms, so entries must stay in step with that resource array.
	 */
	private static final int[] turnOffTime = { 15 * 1000, 30 * 1000, 60 * 1000, 120 * 1000, 300 * 1000, 600 * 1000 };
	/**
	 * Keeps the collaborators and creates the QuickSetting wrapper, then pre-loads the ringtone
	 * and language caches so a set call that arrives before any menu read still has a list to
	 * check its index against.
	 */
	public QuickSettingManager(Context context, NativePacketSender nativePacketSender, TextChatManager textChatManager){
		mContext = context;
		mNativePacketSender = nativePacketSender;
		mTextChatManager = textChatManager;
		mQuickSetting = new QuickSetting(context);
		// Any exception while loading leaves an empty list rather than null; setMenuRingtoneList
		// then rejects every index through its size() bound and returns without replying. The menu
		// getters reload the same lists without this guard.
		try {
			mArrayRingtone = mQuickSetting.getRingtoneList();
		} catch (Exception e) {
			mArrayRingtone = new ArrayList<RingtoneData>();
		}
		
		try {
			mArrayLanguage = mQuickSetting.getLanguageList();
		} catch (Exception e) {
			mArrayLanguage = new ArrayList<LanguageData>();
		}
	}
	
	/**
	 * Forwards to QuickSetting.release; the manager keeps its mQuickSetting reference afterwards.
	 */
	public void release(){
		if (mQuickSetting != null){
			mQuickSetting.release();
		}
	}
	
	/**
	 * Dispatches a menu-read request by menu id to one getMenu* method. Each of them queues
	 * exactly one value packet for that whole menu. An unrecognised id falls to the silent default
	 * below.
	 */
	public void get(int menuNum) {
		switch (menuNum) {
		case AnySupportProtocol.QuickSettingDefs.QUICK_MENU_WIFI:
			getMenuWifi();
			break;
		case AnySupportProtocol.QuickSettingDefs.QUICK_MENU_BLUETOOTH:
			getMenuBluetooth();
			break;
		case AnySupportProtocol.QuickSettingDefs.QUICK_MENU_DATA:
			getMenuData();
			break;
		case AnySupportProtocol.QuickSettingDefs.QUICK_MENU_NETWORK:
			getMenuNetwork();
			break;
		case AnySupportProtocol.QuickSettingDefs.QUICK_MENU_SOUND:
			getMenuSound();
			break;
		case AnySupportProtocol.QuickSettingDefs.QUICK_MENU_DISPLAY:
			getMenuDisplay();
			break;
		case AnySupportProtocol.QuickSettingDefs.QUICK_MENU_LOCATION:
			getMenuLocation();
			break;
		case AnySupportProtocol.QuickSettingDefs.QUICK_MENU_SECURITY:
			getMenuSecurity();
			break;
		case AnySupportProtocol.QuickSettingDefs.QUICK_MENU_LANGUAGE:
			getMenuLanguage();
			break;
		case AnySupportProtocol.QuickSettingDefs.QUICK_MENU_DATE:
			getMenuDate();
			break;
		case AnySupportProtocol.QuickSettingDefs.QUICK_MENU_ACCESSIBILITY:
			getMenuAccessibility();
			break;
		case AnySupportProtocol.QuickSettingDefs.QUICK_MENU_DEVELOPMENT:
			getMenuDevelopement();
			break;
		// Unknown menu ids are dropped without a log or a reply, unlike set, which logs unknown
		// types.
		default:
			break;
		}
	}
	
	/**
	 * Dispatches one change request by setting type. Toggle settings turn the int into a boolean
	 * here. The others receive the raw int, which is either a state value or a position in a list
	 * the agent was sent earlier. Each handler reads the prior value itself and sends its own
	 * replies.
	 */
	public void set(int type, int value, short agentId) {
		switch (type) {
		case AnySupportProtocol.QuickSettingDefs.MENU_WIFI_STATUS:
			// Any positive value means on, so 1 or 5 give true while 0 or -1 give false.
			setMenuWifiStatus(agentId, value > 0 ? true:false);
			break;
		case AnySupportProtocol.QuickSettingDefs.MENU_BLUETOOTH_STATUS:
			setMenuBlutoothStatus(agentId, value > 0 ? true:false);
			break;
		case AnySupportProtocol.QuickSettingDefs.MENU_MOBILE_DATA:
			setMenuMobileData(agentId, value > 0 ? true:false);
			break;
		case AnySupportProtocol.QuickSettingDefs.MENU_AIRPLEAN_MODE:
			// Airplane mode gets the raw int, with no value > 0 conversion.
			setMenuAirplaneMode(agentId, value);
			break;
		case AnySupportProtocol.QuickSettingDefs.MENU_BLUETOOTH_TETHER:
			setMenuBluetoothTether(agentId, value > 0 ? true:false);
			break;
		case AnySupportProtocol.QuickSettingDefs.MENU_WIFI_HOTSPOT:
			// The hotspot handler compares value == 1 itself, so unlike the toggles above a value
			// of 2 turns the hotspot off.
			setMenuWifiHotSpot(agentId, value);
			break;
		case AnySupportProtocol.QuickSettingDefs.MENU_RINGTONE_LIST:
			setMenuRingtoneList(agentId, value);
			break;
		case AnySupportProtocol.QuickSettingDefs.MENU_ALARM_LIST:
			setMenuAlarmList(agentId, value);
			break;
		case AnySupportProtocol.QuickSettingDefs.MENU_DTMF_SOUND:
			setMenuDTMFSound(agentId, value);
			break;	
		case AnySupportProtocol.QuickSettingDefs.MENU_TOUCH_SOUND:
			setMenuTouchSound(agentId, value);
			break;
		case AnySupportProtocol.QuickSettingDefs.MENU_TOUCH_VIBRATE:
			setMenuTouchVibrate(agentId, value);
			break;
		case AnySupportProtocol.QuickSettingDefs.MENU_DISPLAY_BRIGTNESS:
			setMenuDisplayBrigtness(agentId, value);
			break;
		case AnySupportProtocol.QuickSettingDefs.MENU_DISPLAY_ROTATE:
			setMenuDisplayRotate(agentId, value);
			break;
		case AnySupportProtocol.QuickSettingDefs.MENU_DISPLAY_TURNOFF:
			setMenuDisplayTurnOff(agentId, value);
			break;
		case AnySupportProtocol.QuickSettingDefs.MENU_SHOW_PASSWORD:
			setMenuShowPassword(agentId, value);
			break;
		case AnySupportProtocol.QuickSettingDefs.MENU_LANGUAGE_LIST:
			setMenuLanguageList(agentId, value);
			break;
		case AnySupportProtocol.QuickSettingDefs.MENU_TYPE_FACE:
			setMenuTypeFace(agentId, value);
			break;
		
		case AnySupportProtocol.QuickSettingDefs.MENU_DATETIME_AUTO:
			setMenuDateTimeAuto(agentId, value);
			break;
		case AnySupportProtocol.QuickSettingDefs.MENU_HOUR_TYPE:
			setMenuHourType(agentId, value);
			break;
		case AnySupportProtocol.QuickSettingDefs.MENU_DATE_TYPE:
			setMenuDateType(agentId, value);
			break;
			
		case AnySupportProtocol.QuickSettingDefs.MENU_STAY_DISPLAY:
			setMenuStayDisplay(agentId, value);
			break;
		case AnySupportProtocol.QuickSettingDefs.MENU_STRICT_MODE:
			setMenuStrictMode(agentId, value);
			break;
		case AnySupportProtocol.QuickSettingDefs.MENU_SHOW_POINTER:
			setMenuShowPointer(agentId, value);
			break;
		case AnySupportProtocol.QuickSettingDefs.MENU_TOUCH_EXPLORATION:
			setMenuTouchExploration(agentId, value);
			break;
		case AnySupportProtocol.QuickSettingDefs.MENU_USAGE_CPU:
			setMenuUsageCpu(agentId, value);
			break;
		// An unknown type is only logged; no result or favorites packet is sent back.
		default: {
			AnySupportLog.v(TAG, String.format("[Main] Quick Setting - set unknown Type <type : %d>", type));
		}
		}
	}
	
	/**
	 * Builds the wifi menu. Both entries pass a status code through getDeviceState, which gives
	 * true only for 1, and through getDeviceEnable with enabled = true. So enable is 2 when the
	 * status is 2 and 1 for any other status.
	 */
	private void getMenuWifi() {
		int deviceStatus;
		JSONObject jDataWifiState;
		JSONObject jDataNetworkNoti;
		
		deviceStatus = mQuickSetting.getWifiState();
		jDataWifiState = getJsonData(getDeviceState(deviceStatus), getDeviceEnable(deviceStatus, true));
		
		deviceStatus = mQuickSetting.getNetworkNoti();
		jDataNetworkNoti = getJsonData(getDeviceState(deviceStatus), getDeviceEnable(deviceStatus, true));
		
		JSONObject jsonSendData = new JSONObject();
		try {
			// If a put throws, the catch only logs and the object is still serialised and sent
			// below with whatever keys it already holds.
			jsonSendData.put("wifi_status", jDataWifiState);
			jsonSendData.put("network_noti", jDataNetworkNoti);
		}
		catch (JSONException e) {
			AnySupportLog.v(TAG, String.format("[Main] Quick Setting - get menu wifi <error : %s>", e.toString()));
		}
		
		try {
			NativePartPacket nativePartPacket;
			
			// Menu replies are always built for FIRST_AGENT_ID (1), not for the agent that asked.
			nativePartPacket = new NativePartPacket(FIRST_AGENT_ID);
			// The JSON text is sent as UTF-16LE bytes, two bytes per UTF-16 code unit with no
			// byte-order mark, so the receiver must decode with the same charset. The catch only
			// runs if the runtime lacks that charset.
			nativePartPacket.setQuickSettingValuePacket(AnySupportProtocol.QuickSettingDefs.QUICK_MENU_WIFI, jsonSendData.toString().getBytes("UTF-16LE"), 1);
			
			mNativePacketSender.putNativePartPacket(nativePartPacket);
		}
		catch (UnsupportedEncodingException e) {
			AnySupportLog.v(TAG, String.format("[Main] Quick Setting - get menu wifi <error : %s>", e.toString()));
		}
	}
	
	/**
	 * Builds the bluetooth menu: the on/off state plus the discoverable search time, which is sent
	 * as a position in R.array.quick_setting_search_time.
	 */
	private void getMenuBluetooth() {
		int deviceStatus;
		int searchTime;
		int indexSearchTime;
		
		deviceStatus = mQuickSetting.getBluetoothState();
		searchTime = mQuickSetting.getSearchTime();
		// Maps the raw search time to a position in that title array; see
		// getBluetoothSearchTimeValue for the table and the negative-time case.
		indexSearchTime = getBluetoothSearchTimeValue(searchTime);
		
		JSONObject jDataBluetooth;
		JSONObject jDataSearchTime;
		String[] searchTimeTitle = mContext.getResources().getStringArray(R.array.quick_setting_search_time);
		// getDeviceEnable(0, false) always yields 0, because status 0 is not 2 and the flag is
		// false, so search_time always carries enable 0.
		jDataSearchTime = getJsonData(searchTimeTitle, getDeviceEnable(0, false), indexSearchTime);
		jDataBluetooth = getJsonData(getDeviceState(deviceStatus), getDeviceEnable(deviceStatus, true));
		
		JSONObject jsonSendData = new JSONObject();
		try {
			jsonSendData.put("bluetooth_status", jDataBluetooth);
			jsonSendData.put("search_time", jDataSearchTime);
		}
		catch (JSONException e) {
			AnySupportLog.v(TAG, String.format("[Main] Quick Setting - get menu Blutooth <error : %s>", e.toString()));
		}
		
		try {
			NativePartPacket nativePartPacket;
			
			nativePartPacket = new NativePartPacket(FIRST_AGENT_ID);
			nativePartPacket.setQuickSettingValuePacket(AnySupportProtocol.QuickSettingDefs.QUICK_MENU_BLUETOOTH, jsonSendData.toString().getBytes("UTF-16LE"), 1);
			
			mNativePacketSender.putNativePartPacket(nativePartPacket);
		}
		catch (UnsupportedEncodingException e) {
			AnySupportLog.v(TAG, String.format("[Main] Quick Setting - get menu Blutooth <error : %s>", e.toString()));
		}
	}
	
	
	/**
	 * Builds the data menu with one mobile_data entry.
	 */
	private void getMenuData() {
		int mobileData;
		JSONObject jsonSendData;
		NativePartPacket nativePartPacket;
		JSONObject dataMobileData;
		
		mobileData = mQuickSetting.getMobileData();
		
		jsonSendData = new JSONObject();
		// Enable depends on the OS version: with status other than 2 it is 1 when
		// getDeviceOsVersion() is below 21 and 0 from 21 up. A status of 2 gives 2 on any version.
		dataMobileData = getJsonData(getDeviceState(mobileData), getDeviceEnable(mobileData, (mQuickSetting.getDeviceOsVersion() < 21)));
		
		try {
			jsonSendData.put("mobile_data", dataMobileData);
		} catch (JSONException e) {
			AnySupportLog.e(TAG,"getQuickSettingMenu JSONException " + e.toString());
		}
		
		try {
			nativePartPacket = new NativePartPacket(FIRST_AGENT_ID);
			nativePartPacket.setQuickSettingValuePacket(AnySupportProtocol.QuickSettingDefs.QUICK_MENU_DATA, jsonSendData.toString().getBytes("UTF-16LE"), 1);
			
			mNativePacketSender.putNativePartPacket(nativePartPacket);
		}
		catch (UnsupportedEncodingException e) {
			AnySupportLog.v(TAG, String.format("[Main] Quick Setting - get menu Data <error : %s>", e.toString()));
		}
	}
	
	/**
	 * Builds the network menu from eight reads. The single network variable is reused for each
	 * read, so every getJsonData call must stay right after the read it belongs to.
	 */
	private void getMenuNetwork() {
		int network;
		NativePartPacket nativePartPacket;
		JSONObject jsonSendData;
		
		JSONObject jDataAir;
		JSONObject jDataUsbTether;
		JSONObject jDataHotSpot;
		JSONObject jDataBluetoothTether;
		JSONObject jDataMobileData;
		JSONObject jDataNfc;
		JSONObject jDataBeam;
		JSONObject jDataRoaming;
		
		network = mQuickSetting.getAirPlaneMode();		
		jDataAir = getJsonData(getDeviceState(network), getDeviceEnable(mQuickSetting.getAirPlaneMode(), false));
		
		network = mQuickSetting.getUsbTether();
		// USB tethering is always reported as value false with enable 2; the getUsbTether result
		// read just above does not feed into it.
		jDataUsbTether = getJsonData(false, 2);
		
		network = mQuickSetting.getWifiHotspot();
		// The hotspot uses its own mappers. Only status 3 counts as on, and any status other than
		// 1 or 3 becomes 2, so it is reported with enable 2.
		jDataHotSpot = getJsonData(getDeviceStateForWifiHotspot(network), getDeviceEnableForWifiHotspot(network, false));
		
		network = mQuickSetting.getBluetoothTether(mContext.getApplicationContext());
		// The value comes from the tether state, but enable is derived from the bluetooth adapter
		// state. So the entry gets enable 2 whenever getBluetoothState returns 2, whatever the
		// tether status.
		jDataBluetoothTether = getJsonData(getDeviceState(network), getDeviceEnable(mQuickSetting.getBluetoothState(), true));
		
		network = mQuickSetting.getNfc();
		jDataNfc = getJsonData(getDeviceState(network), getDeviceEnable(network, false));
		
		network = mQuickSetting.getAndroidBeam();
		jDataBeam = getJsonData(getDeviceState(network), getDeviceEnable(network, false));
		
		network = mQuickSetting.getDataRoaming();
		jDataRoaming = getJsonData(getDeviceState(network), getDeviceEnable(network, false));
		
		network = mQuickSetting.getMobileData();
		// Same OS-version rule as getMenuData: enable 1 below 21, 0 from 21 up, 2 when the status
		// is 2.
		jDataMobileData = getJsonData(getDeviceState(network), getDeviceEnable(network, (mQuickSetting.getDeviceOsVersion() < 21)));
		
		jsonSendData = new JSONObject();
		
		try {
			// These key strings are the names the receiver looks up and must match it exactly,
			// spellings included. Renaming any of them changes the protocol.
			jsonSendData.put("airplean_mode", jDataAir);
			jsonSendData.put("usb_tether", jDataUsbTether);
			jsonSendData.put("wifi_hotspot", jDataHotSpot);
			jsonSendData.put("bluetooth_tether", jDataBluetoothTether);
			jsonSendData.put("nfc", jDataNfc);
			jsonSendData.put("beam", jDataBeam);
			jsonSendData.put("roaming", jDataRoaming);
			jsonSendData.put("mobile_use", jDataMobileData);
			
		} catch (JSONException e) {
			AnySupportLog.e(TAG,"getQuickSettingMenu JSONException " + e.toString());
		}
		
		try {
			nativePartPacket = new NativePartPacket(FIRST_AGENT_ID);
			nativePartPacket.setQuickSettingValuePacket(AnySupportProtocol.QuickSettingDefs.QUICK_MENU_NETWORK, jsonSendData.toString().getBytes("UTF-16LE"), 1);
			
			mNativePacketSender.putNativePartPacket(nativePartPacket);
		}
		catch (UnsupportedEncodingException e) {
			AnySupportLog.v(TAG, String.format("[Main] Quick Setting - get menu Data <error : %s>", e.toString()));
		}
	}
	
	/**
	 * Builds the sound menu. This read also refreshes both the ringtone and the alarm caches, so
	 * afterwards a set index from the agent is resolved against the same lists whose titles were
	 * just sent.
	 */
	private void getMenuSound() {
		int deviceStatus;
		
		JSONObject jDataRingtone;
		JSONObject jDataAlarm;
		JSONObject jDataDtmf;
		JSONObject jDataTouchSound;
		JSONObject jDataKey;
		JSONObject jDataVibrate;
		
		int index;
		
		// Replacing the cache here is what gives mArrayAlarm its first non-null value and keeps
		// ringtone positions aligned with this reply.
		mArrayRingtone = mQuickSetting.getRingtoneList();
		index = getSoundRingToneValue(mArrayRingtone);
		// List entries send only titles, in cache order; value is the position of the current
		// ringtone, or 0 when nothing matches, and enable is fixed at 1.
		jDataRingtone = getJsonData(mArrayRingtone, 1,index);
		mArrayAlarm = mQuickSetting.getAlarmSoundList();
		index = getSoundAlarmValue(mArrayAlarm);
		jDataAlarm = getJsonData(mArrayAlarm, 1,index);
		
		deviceStatus = mQuickSetting.getDTMFSoundStatus();
		jDataDtmf = getJsonData(getDeviceState(deviceStatus), getDeviceEnable(deviceStatus, true));
		
		deviceStatus = mQuickSetting.getDisplaySoundStatus();
		jDataTouchSound = getJsonData(getDeviceState(deviceStatus), getDeviceEnable(deviceStatus, true));
		
		deviceStatus = mQuickSetting.getKeyguardSoundStatus();
		jDataKey = getJsonData(getDeviceState(deviceStatus), getDeviceEnable(deviceStatus, true));
		
		deviceStatus = mQuickSetting.getDialTouchVibrateStatus();
		jDataVibrate = getJsonData(getDeviceState(deviceStatus), getDeviceEnable(deviceStatus, true));
		
		NativePartPacket nativePartPacket;
		JSONObject jsonSendData;
		jsonSendData = new JSONObject();
		
		try {
			jsonSendData.put("ringtone_list", jDataRingtone);
			jsonSendData.put("alarm_list", jDataAlarm);
			jsonSendData.put("dtmf_sound", jDataDtmf);
			jsonSendData.put("touch_sound", jDataTouchSound);
			jsonSendData.put("keyguard_sound", jDataKey);
			jsonSendData.put("touch_vibrate", jDataVibrate);
		} catch (JSONException e) {
			AnySupportLog.e(TAG,"getQuickSettingMenu JSONException " + e.toString());
		}
		
		try {
			nativePartPacket = new NativePartPacket(FIRST_AGENT_ID);
			nativePartPacket.setQuickSettingValuePacket(AnySupportProtocol.QuickSettingDefs.QUICK_MENU_SOUND, jsonSendData.toString().getBytes("UTF-16LE"), 1);
			
			mNativePacketSender.putNativePartPacket(nativePartPacket);
		}
		catch (UnsupportedEncodingException e) {
			AnySupportLog.v(TAG, String.format("[Main] Quick Setting - get menu Data <error : %s>", e.toString()));
		}
	}
	
	/**
	 * Builds the display menu: auto-brightness and auto-rotate as toggles, and the screen-off
	 * timeout and font size as positions in resource title arrays.
	 */
	private void getMenuDisplay() {
		int deviceStatus;
		int index;
		
		JSONObject jDataBrightness;
		JSONObject jDataRotate;
		JSONObject jDataTurnOff;
		JSONObject jDataFontSize;
		
		deviceStatus = mQuickSetting.getDisplayBrightnessAuto();
		jDataBrightness = getJsonData(getDeviceState(deviceStatus), getDeviceEnable(deviceStatus, true));
		
		deviceStatus = mQuickSetting.getDisplayRotationAuto();
		jDataRotate = getJsonData(getDeviceState(deviceStatus), getDeviceEnable(deviceStatus, true));
		
		String[] turnOffTitle = mContext.getResources().getStringArray(R.array.quick_setting_turnoff_time);
		index = getDisplayTurnoffIndex();
		// Sends the position of the current timeout within turnOffTime, with enable 1; an unlisted
		// timeout is reported as position 0.
		jDataTurnOff = getJsonData(turnOffTitle, 1, index);
		
		String[] fontSizeTitle = mContext.getResources().getStringArray(R.array.quick_setting_font_size);
		index = getDisplayFontSizeIndex();
		// Font size is sent with enable 0; the position comes from an exact float match in
		// getDisplayFontSizeIndex.
		jDataFontSize = getJsonData(fontSizeTitle, 0, index);
		
		NativePartPacket nativePartPacket;
		JSONObject jsonSendData;
		jsonSendData = new JSONObject();
		
		try {
			jsonSendData.put("display_brigtness", jDataBrightness);
			jsonSendData.put("display_rotate", jDataRotate);
			jsonSendData.put("display_turnoff", jDataTurnOff);
			jsonSendData.put("typeface_size", jDataFontSize);
		} catch (JSONException e) {
			AnySupportLog.e(TAG,"getQuickSettingMenu JSONException " + e.toString());
		}
		
		try {
			nativePartPacket = new NativePartPacket(FIRST_AGENT_ID);
			nativePartPacket.setQuickSettingValuePacket(AnySupportProtocol.QuickSettingDefs.QUICK_MENU_DISPLAY, jsonSendData.toString().getBytes("UTF-16LE"), 1);
			
			mNativePacketSender.putNativePartPacket(nativePartPacket);
		}
		catch (UnsupportedEncodingException e) {
			AnySupportLog.v(TAG, String.format("[Main] Quick Setting - get menu Data <error : %s>", e.toString()));
		}
	}
	
	/**
	 * Builds the location menu from the location-provider state, the GPS status and the
	 * location-for-services state, all sent with enabled = false, so each enable is 0 unless its
	 * status is 2.
	 */
	private void getMenuLocation() {
		int deviceStatus;
		NativePartPacket nativePartPacket;
		JSONObject jsonSendData;
		
		JSONObject jDataGoogleLocation;
		JSONObject jDataGps;
		JSONObject jDataLocationSearch;
		
		deviceStatus = mQuickSetting.getGoogleLocation();
		jDataGoogleLocation = getJsonData(getDeviceState(deviceStatus), getDeviceEnable(deviceStatus, false));
		
		// getGPSServiceStatus supplies the boolean value directly, with no getDeviceState mapping,
		// so it binds to the boolean overload of getJsonData.
		jDataGps = getJsonData(mQuickSetting.getGPSServiceStatus(), getDeviceEnable(deviceStatus, false));
		
		deviceStatus = mQuickSetting.getUseLocationForServices();
		jDataLocationSearch = getJsonData(getDeviceState(deviceStatus), getDeviceEnable(deviceStatus, false));
		
		jsonSendData = new JSONObject();
		
		try {
			jsonSendData.put("google_location", jDataGoogleLocation);
			jsonSendData.put("gps_sensor", jDataGps);
			jsonSendData.put("location_search", jDataLocationSearch);
		} catch (JSONException e) {
			AnySupportLog.e(TAG,"getQuickSettingMenu JSONException " + e.toString());
		}
		
		try {
			nativePartPacket = new NativePartPacket(FIRST_AGENT_ID);
			nativePartPacket.setQuickSettingValuePacket(AnySupportProtocol.QuickSettingDefs.QUICK_MENU_LOCATION, jsonSendData.toString().getBytes("UTF-16LE"), 1);
			
			mNativePacketSender.putNativePartPacket(nativePartPacket);
		}
		catch (UnsupportedEncodingException e) {
			AnySupportLog.v(TAG, String.format("[Main] Quick Setting - get menu Data <error : %s>", e.toString()));
		}
	}
	
	/**
	 * Builds the security menu. show_password uses enabled = true and unknown_source uses false,
	 * so for a status other than 2 they report enable 1 and 0.
	 */
	private void getMenuSecurity() {
		int deviceStatus;
		NativePartPacket nativePartPacket;
		JSONObject jsonSendData;
		JSONObject jDataPassword;
		JSONObject jDataUnknown;
		
		deviceStatus = mQuickSetting.getPasswordDisplay();
		jDataPassword = getJsonData(getDeviceState(deviceStatus), getDeviceEnable(deviceStatus, true));
		
		deviceStatus = mQuickSetting.getUnknownSource();
		
		jDataUnknown = getJsonData(getDeviceState(deviceStatus), getDeviceEnable(deviceStatus, false));
		
		jsonSendData = new JSONObject();
		
		try {
			jsonSendData.put("show_password", jDataPassword);
			jsonSendData.put("unknown_source", jDataUnknown);
		} catch (JSONException e) {
			AnySupportLog.e(TAG,"getQuickSettingMenu JSONException " + e.toString());
		}
		
		try {
			nativePartPacket = new NativePartPacket(FIRST_AGENT_ID);
			nativePartPacket.setQuickSettingValuePacket(AnySupportProtocol.QuickSettingDefs.QUICK_MENU_SECURITY, jsonSendData.toString().getBytes("UTF-16LE"), 1);
			
			mNativePacketSender.putNativePartPacket(nativePartPacket);
		}
		catch (UnsupportedEncodingException e) {
			AnySupportLog.v(TAG, String.format("[Main] Quick Setting - get menu Data <error : %s>", e.toString()));
		}
	}
	
	/**
	 * Builds the language menu. The refreshed cache feeds both the selected index and the title
	 * list, so both describe the same list.
	 */
	private void getMenuLanguage() {
		int index;
		NativePartPacket nativePartPacket;
		JSONObject jsonSendData;
		JSONObject jDataLanguage;
		JSONObject jDataSpelling;
		
		// Reloaded without a try block, unlike the constructor, so a failure here propagates out
		// of get.
		mArrayLanguage = mQuickSetting.getLanguageList();
		
		index = mQuickSetting.getDefaultLanguage(mArrayLanguage);
		
		// Enable is 1 when getDeviceOsVersion() is 16 or lower and 0 above; status 0 never takes
		// the 2 branch.
		jDataLanguage = getJsonData(getLanguageList(), getDeviceEnable(0, (mQuickSetting.getDeviceOsVersion() <= 16)), index);
		
		// Spelling check is a boolean with enable fixed at 2.
		jDataSpelling = getJsonData(mQuickSetting.getSpellingCheck(), 2);
		
		jsonSendData = new JSONObject();
		
		try {
			jsonSendData.put("language_list", jDataLanguage);
			jsonSendData.put("spelling_check", jDataSpelling);
		} catch (JSONException e) {
			AnySupportLog.e(TAG,"getQuickSettingMenu JSONException " + e.toString());
		}
		
		try {
			nativePartPacket = new NativePartPacket(FIRST_AGENT_ID);
			nativePartPacket.setQuickSettingValuePacket(AnySupportProtocol.QuickSettingDefs.QUICK_MENU_LANGUAGE, jsonSendData.toString().getBytes("UTF-16LE"), 1);
			
			mNativePacketSender.putNativePartPacket(nativePartPacket);
		}
		catch (UnsupportedEncodingException e) {
			AnySupportLog.v(TAG, String.format("[Main] Quick Setting - get menu Data <error : %s>", e.toString()));
		}
	}
	
	/**
	 * Builds the date menu: automatic date and time, the 12/24-hour toggle, and the date format as
	 * a position in R.array.quick_setting_date_type.
	 */
	private void getMenuDate() {
		int deviceStatus;
		int enable;
		NativePartPacket nativePartPacket;
		JSONObject jsonSendData;
		JSONObject jDataAutoDateTime;
		JSONObject jDataHourType;
		JSONObject jDataDateType;
		String dateType;
		
		deviceStatus = mQuickSetting.getAutoDateTime();
		// Enable for automatic date and time is 1 only when the OS version is 16 or lower, 0 above
		// that, and 2 when the status is 2.
		jDataAutoDateTime = getJsonData(getDeviceState(deviceStatus), getDeviceEnable(deviceStatus, (mQuickSetting.getDeviceOsVersion() <= 16)));
		
		deviceStatus = mQuickSetting.getTimeDisplayType();
		jDataHourType = getJsonData(getDeviceState(deviceStatus), getDeviceEnable(deviceStatus, true));
		
		
		String[] dateTypeTitle = mContext.getResources().getStringArray(R.array.quick_setting_date_type);
		dateType = mQuickSetting.getDateDisplayType();
		// The enable field is 2 when the date format cannot be read, otherwise 1.
		// getDateTypeIndex also returns 2 as the selected value for a null format.
		enable = 2; // 값을 받아올 수 없으면 읽기 전용
		if (dateType != null) {
			enable = 1;
		}
		// Example: a null format gives enable 2 and value 2, while a format equal to the first
		// title gives enable 1 and value 0.
		jDataDateType = getJsonData(dateTypeTitle, enable, getDateTypeIndex(dateType));
		
		jsonSendData = new JSONObject();
		
		try {
			jsonSendData.put("datetime_auto", jDataAutoDateTime);
			jsonSendData.put("hour_type", jDataHourType);
			jsonSendData.put("date_type", jDataDateType);
		} catch (JSONException e) {
			AnySupportLog.e(TAG,"getQuickSettingMenu JSONException " + e.toString());
		}
		
		try {
			nativePartPacket = new NativePartPacket(FIRST_AGENT_ID);
			nativePartPacket.setQuickSettingValuePacket(AnySupportProtocol.QuickSettingDefs.QUICK_MENU_DATE, jsonSendData.toString().getBytes("UTF-16LE"), 1);
			
			mNativePacketSender.putNativePartPacket(nativePartPacket);
		}
		catch (UnsupportedEncodingException e) {
			AnySupportLog.v(TAG, String.format("[Main] Quick Setting - get menu Data <error : %s>", e.toString()));
		}
	}
	
	/**
	 * Builds the accessibility menu: a single talk_back boolean sent with enable 0.
	 */
	private void getMenuAccessibility() {
		NativePartPacket nativePartPacket;
		JSONObject jsonSendData;
		JSONObject jDataTalkBack;
		
		jDataTalkBack = getJsonData(mQuickSetting.getAccessibilityStatus(), 0);
		
		jsonSendData = new JSONObject();
		
		try {
			jsonSendData.put("talk_back", jDataTalkBack);
		} catch (JSONException e) {
			AnySupportLog.e(TAG,"getQuickSettingMenu JSONException " + e.toString());
		}
		
		try {
			nativePartPacket = new NativePartPacket(FIRST_AGENT_ID);
			nativePartPacket.setQuickSettingValuePacket(AnySupportProtocol.QuickSettingDefs.QUICK_MENU_ACCESSIBILITY, jsonSendData.toString().getBytes("UTF-16LE"), 1);
			
			mNativePacketSender.putNativePartPacket(nativePartPacket);
		}
		catch (UnsupportedEncodingException e) {
			AnySupportLog.v(TAG, String.format("[Main] Quick Setting - get menu Data <error : %s>", e.toString()));
		}
	}
	
	/**
	 * Builds the development menu: eleven toggles plus four list entries, the two animation
	 * scales, the background process limit and the HDCP option. The shared deviceStatus variable
	 * is reset to 0 before each list entry because it then serves as that entry's enable value.
	 */
	private void getMenuDevelopement() {
		int deviceStatus;
		int index;
		NativePartPacket nativePartPacket;
		JSONObject jsonSendData;
		
		JSONObject jDataStayDisplay;
		JSONObject jDataStrictMode;
		JSONObject jDataShowPointer;
		JSONObject jDataTouchEcploration;
		JSONObject jDataUsageCpu;
		JSONObject jDataDevelop;
		JSONObject jDataUsbDebug;
		JSONObject jDataMockLocation;
		JSONObject jDataForceGpu;
		JSONObject jDataFinishActivity;
		JSONObject jDataShowLayout;
		JSONObject jDataUpdateGpu;
		JSONObject jDataProfileGpu;
		JSONObject jDataTranAni;
		JSONObject jDataWinAni;
		JSONObject jDataProcess;
		JSONObject jDataHdcp;
		
		float scale;
		
		deviceStatus = mQuickSetting.getStayWhilePlugged();
		// Enable is 1 for OS version 16 or lower, 0 above, and 2 when the status is 2.
		jDataStayDisplay = getJsonData(getDeviceState(deviceStatus), getDeviceEnable(deviceStatus, (mQuickSetting.getDeviceOsVersion() <= 16)));
		
		
		deviceStatus = mQuickSetting.getStrictMode();
		jDataStrictMode = getJsonData(getDeviceState(deviceStatus), getDeviceEnable(deviceStatus, false));
		
		deviceStatus = mQuickSetting.getShowPointer();
		jDataShowPointer = getJsonData(getDeviceState(deviceStatus), getDeviceEnable(deviceStatus, false));
		
		deviceStatus = mQuickSetting.getTouchExplpration();
		jDataTouchEcploration = getJsonData(getDeviceState(deviceStatus), getDeviceEnable(deviceStatus, true));
		
		deviceStatus = mQuickSetting.getUsageCpu();
		jDataUsageCpu = getJsonData(getDeviceState(deviceStatus), getDeviceEnable(deviceStatus, true));
		
		deviceStatus = mQuickSetting.getDevelopmentSetting();
		jDataDevelop = getJsonData(getDeviceState(deviceStatus), getDeviceEnable(deviceStatus, false));
		
		deviceStatus = mQuickSetting.getUsbDebug();
		jDataUsbDebug = getJsonData(getDeviceState(deviceStatus), getDeviceEnable(deviceStatus, false));
		
		deviceStatus = mQuickSetting.getAllowMockLocation();
		jDataMockLocation = getJsonData(getDeviceState(deviceStatus), getDeviceEnable(deviceStatus, false));
		
		deviceStatus = mQuickSetting.getForceGpu();
		jDataForceGpu = getJsonData(getDeviceState(deviceStatus), getDeviceEnable(deviceStatus, false));
		
		deviceStatus = mQuickSetting.getNotKeepActivity();
		jDataFinishActivity = getJsonData(getDeviceState(deviceStatus), getDeviceEnable(deviceStatus, false));
		
		deviceStatus = mQuickSetting.getShowLayout();
		jDataShowLayout = getJsonData(getDeviceState(deviceStatus), getDeviceEnable(deviceStatus, false));
		
		deviceStatus = mQuickSetting.getUpdateGpu();
		jDataUpdateGpu = getJsonData(getDeviceState(deviceStatus), getDeviceEnable(deviceStatus, false));
		
		deviceStatus = mQuickSetting.getProfileGpu();
		jDataProfileGpu = getJsonData(getDeviceState(deviceStatus), getDeviceEnable(deviceStatus, false));
		
		scale = mQuickSetting.getWindowAnimationScale();
		String[] animationList = mContext.getResources().getStringArray(R.array.quick_setting_animation_scale);
		// The window scale is sent with enable 0 whatever it reads; its position comes from
		// getAnimationScaleIndex.
		jDataWinAni = getJsonData(animationList, 0, getAnimationScaleIndex(scale));
		
		scale = mQuickSetting.getTransitionScale();
		// Reset to 0 before it becomes the transition entry's enable; it still held the
		// profile-GPU status from above.
		deviceStatus = 0;
		// A scale of -1 sets enable to 2. getAnimationScaleIndex finds no match for -1 and returns
		// 0, so the value sent is 0.
		if (scale == -1){ // not set
			deviceStatus = 2;
		}
		// The window animation title array is reused for the transition scale, so both entries
		// share one list and index table.
		jDataTranAni = getJsonData(animationList, deviceStatus, getAnimationScaleIndex(scale));
		
		deviceStatus = 0;
		String[] backgroundProcessList = mContext.getResources().getStringArray(R.array.quick_setting_background_process);
		// Here the QuickSetting result is used directly as the list position, with no mapping
		// table.
		index = mQuickSetting.getShowProcess();
		// When the read returns -1, enable becomes 2 and -1 itself is sent as the value.
		if (index == -1){ // not set
			deviceStatus = 2;
		}
		jDataProcess = getJsonData(backgroundProcessList, deviceStatus, index);
		
		deviceStatus = 0;
		String[] hdcpList = mContext.getResources().getStringArray(R.array.quick_setting_hdcp_list);
		// Same rule as the process limit: the read is sent as the position, and -1 also sets
		// enable to 2.
		index = mQuickSetting.getHdcpList();
		if (index == -1){ // not set
			deviceStatus = 2;
		}
		jDataHdcp = getJsonData(hdcpList, deviceStatus, index);
		
		
		jsonSendData = new JSONObject();
		
		try {
			// Key spellings such as strick_mode and transfer_animation are the names on the wire;
			// the receiver must use the same strings.
			jsonSendData.put("stay_display", jDataStayDisplay);
			jsonSendData.put("strick_mode", jDataStrictMode);
			jsonSendData.put("show_pointer", jDataShowPointer);
			jsonSendData.put("touch_exploration", jDataTouchEcploration);
			jsonSendData.put("usage_cpu", jDataUsageCpu);
			jsonSendData.put("develop_option", jDataDevelop);
			jsonSendData.put("usb_debug", jDataUsbDebug);
			jsonSendData.put("mock_location", jDataMockLocation);
			jsonSendData.put("force_gpu", jDataForceGpu);
			jsonSendData.put("finish_activity", jDataFinishActivity);
			jsonSendData.put("show_layout", jDataShowLayout);
			jsonSendData.put("update_gpu", jDataUpdateGpu);
			jsonSendData.put("profile_gpu", jDataProfileGpu);
			jsonSendData.put("window_animation", jDataWinAni);
			jsonSendData.put("transfer_animation", jDataTranAni);
			jsonSendData.put("background_process", jDataProcess);
			jsonSendData.put("hdcp_list", jDataHdcp);
		} catch (JSONException e) {
			AnySupportLog.e(TAG,"getQuickSettingMenu JSONException " + e.toString());
		}
		
		try {
			nativePartPacket = new NativePartPacket(FIRST_AGENT_ID);
			nativePartPacket.setQuickSettingValuePacket(AnySupportProtocol.QuickSettingDefs.QUICK_MENU_DEVELOPMENT, jsonSendData.toString().getBytes("UTF-16LE"), 1);
			
			mNativePacketSender.putNativePartPacket(nativePartPacket);
		}
		catch (UnsupportedEncodingException e) {
			AnySupportLog.v(TAG, String.format("[Main] Quick Setting - get menu Data <error : %s>", e.toString()));
		}
	}
	
	
	
	/**
	 * Maps a status code to the boolean value field: only 1 is true, so 2, 3 and any other code
	 * report false.
	 */
	private boolean getDeviceState(int status) {
		//1 : ON, 2 : OFF, 3: ON(Hotspot)
		if (status == 1)
			return true;
		else
			return false;
	}
	
	/**
	 * Computes the enable field. Status 2 forces 2 regardless of the flag; otherwise the caller's
	 * flag picks 1 or 0. Example: (2, true) gives 2, (1, false) gives 0, (0, true) gives 1.
	 */
	private int getDeviceEnable(int status, boolean enabled) {
		// 1 : nomal, 2 : off
		if (status == 2) {
			return 2;
		}
		else {
			if (enabled)
				return 1;
			else
				return 0;
		}
	}
	
	/**
	 * Hotspot version of getDeviceState: only 3 is true, so a plain 1 is reported as off.
	 */
	private boolean getDeviceStateForWifiHotspot(int status) {
		// 1 : ON, 2 : OFF, 3: ON(Hotspot)
		if (status == 3)
			return true;
		else
			return false;
	}
	
	/**
	 * Example: status 0 is rewritten to 2 and gives 2, while status 3 with enabled false gives 0.
	 */
	private int getDeviceEnableForWifiHotspot(int status, boolean enabled) {
		// anything other than ON(Hotspot) or ON is treated as off
		if (status != 3 && status != 1)
			status = 2;
		
		return getDeviceEnable(status, enabled);
	}
	
	/**
	 * Turns a search time into a title position by exact match against 120000, 300000, 3600000 and
	 * 0. Examples: 300000 gives 1, 0 gives 3, and 45000 matches nothing and gives 0.
	 */
	private int getBluetoothSearchTimeValue(int time){
		int[] bluetoothSearchTimeValue = {120 * 1000, 300 * 1000, 3600 * 1000, 0};
		int value = 0;
		for (int i=0; i< bluetoothSearchTimeValue.length; i++){
			if (time == bluetoothSearchTimeValue[i]) {
				value = i;
			}
		}
		// Any negative time overrides the match and yields 2, the position of 3600000.
		if (time < 0) {
			value = 2;
		}
		AnySupportLog.v(TAG, String.format("[Main] Quick Setting - getBluetoothSearchTimeIndex <time : %d><value : %d>", time, value));
		return value;
	}
	
	/**
	 * Finds the position of the device's current ringtone in the given list by comparing URI
	 * paths. The last matching entry wins, and if the current URI is null or no entry matches it
	 * returns 0.
	 */
	private int getSoundRingToneValue(ArrayList<RingtoneData> arrayRingtone){
		int value = 0;
		Uri uriRingtone = mQuickSetting.getRingtoneUri(); 
		for (int i=0; i< arrayRingtone.size(); i++){
			// Each candidate path is the entry URI's path plus "/" plus its id; for example, path
			// "/a/b" with id 7 gives "/a/b/7", which must equal the current ringtone's path
			// exactly.
			String uri = arrayRingtone.get(i).getUri().getPath() + "/" + arrayRingtone.get(i).getId();
			if (uriRingtone != null && uriRingtone.getPath().equals(uri)) {
				value = i;
			}
		}
		return value;
	}
	
	/**
	 * Same matching as getSoundRingToneValue, against the current alarm URI: 0 when that URI is
	 * null or nothing matches, otherwise the last matching position.
	 */
	private int getSoundAlarmValue(ArrayList<RingtoneData> arrayAlarm){
		int value = 0;
		Uri uriAlarm = mQuickSetting.getAlarmSoundUri(); 
		for (int i=0; i< arrayAlarm.size(); i++){
			String uri = arrayAlarm.get(i).getUri().getPath() + "/" + arrayAlarm.get(i).getId();
			if (uriAlarm != null && uriAlarm.getPath().equals(uri)) {
				value = i;
			}
		}
		return value;
	}
	
	/**
	 * Returns the position of the current screen-off timeout within turnOffTime, or 0 when it is
	 * not one of the six values; e.g. 300000 ms gives 4.
	 */
	private int getDisplayTurnoffIndex(){
		int time = mQuickSetting.getDisplayOffTimeout();
		String[] turnOffTitle = mContext.getResources().getStringArray(R.array.quick_setting_turnoff_time);
		int value = 0;
		ArrayList<RingtoneData> arrayTurnoffTime = new ArrayList<RingtoneData>();
		
		// The loop bound of 6 matches turnOffTime's length, and turnOffTitle[i] is read too, so
		// the resource array must hold at least six titles or this throws
		// ArrayIndexOutOfBoundsException.
		for (int i=0; i<6; i++){
			if (time == turnOffTime[i])
				value = i;			
			
			RingtoneData data = new RingtoneData(turnOffTime[i], turnOffTitle[i], null);
			arrayTurnoffTime.add(data);
		}
		
		return value;
	}
	
	/**
	 * Returns a font size's position by exact float equality, so a scale of 1.0f gives 2 and any
	 * value outside the table gives 0.
	 */
	private int getDisplayFontSizeIndex(){
		float size;
		float[] fontSizeValue = { 0.85f, 0.93f, 1.0f, 1.3f, 1.3f };
		int value = 0;
		
		size = mQuickSetting.getFontSize();
		// The bound of 5 is the table length; the loop does not stop at the first hit, so a later
		// equal entry overrides an earlier one.
		for (int i = 0; i < 5; i++) {
			if (size == fontSizeValue[i]) {
				value = i;
			}
		}
		
		return value;
	}
	
	/**
	 * Copies the cached language titles into an array in the same order, so the index from
	 * getDefaultLanguage points at the matching title; an empty cache yields an empty array.
	 */
	private String[] getLanguageList(){
		String[] languageTitle = new String[mArrayLanguage.size()];
		
		for (int i = 0; i < mArrayLanguage.size(); i++)
		{
			languageTitle[i] = mArrayLanguage.get(i).getTitle();
		}
		
		return languageTitle;
	}
	
	/**
	 * Turns a date format string into a position in R.array.quick_setting_date_type by exact
	 * string equality. A null format gives 2, and a format that matches no title gives 0.
	 */
	private int getDateTypeIndex(String type){
		int number = 0;
		
		if (type == null) {
			number = 2;
		}
		else {
			String[] dateTypeTitle = mContext.getResources().getStringArray(R.array.quick_setting_date_type);
			for (int i=0; i<dateTypeTitle.length; i++){
				if (type.equals(dateTypeTitle[i])) {
					number = i;
				}
			}
		}
		
		return number; 
	}
	
	/**
	 * Turns an animation scale into a position in the seven-entry table by exact float equality.
	 * For example 1.5f gives 3 and 10.0f gives 6, while an unlisted scale such as 0.75f or -1
	 * gives 0, the same as a real scale of 0.
	 */
	public int getAnimationScaleIndex(float scale){
		float[] animationValue = { 0, 0.5f, 1, 1.5f, 2.0f, 5.0f, 10.0f };
		int number = 0;
		
		for (int i=0; i<animationValue.length; i++) {
			if (scale == animationValue[i]){
				number = i;
			}
		}
		
		return number;
	}
	
	/**
	 * Toggle shape: {"value": boolean, "enable": int}. A JSONException is only logged and the
	 * object is returned with whatever it holds.
	 */
	private JSONObject getJsonData(boolean state, int enable) {
		JSONObject valueObject = new JSONObject();
		try {
			valueObject.put("value", state);
			valueObject.put("enable", enable);
		}
		catch (JSONException e) {
			AnySupportLog.v(TAG, String.format("[Main] Quick Setting - get Json Data <error : %s>", e.toString()));
		}
		return valueObject;
	}
	
	/**
	 * Choice shape built from setting entries: {"list": [titles], "value": selected index,
	 * "enable": int}. Note the parameter order (list, enable, value); swapping the two ints still
	 * compiles but sends the fields reversed.
	 */
	private JSONObject getJsonData(ArrayList<RingtoneData> list, int enable, int value) {
		JSONObject valueObject = new JSONObject();
		JSONArray jArray = new JSONArray();
		for (RingtoneData ringtoneData : list) {
			String title = ringtoneData.getTitle();
			jArray.put(title);
		}
		
		try {
			valueObject.put("list", jArray);
			valueObject.put("value", value);
			valueObject.put("enable", enable);
		} catch (Exception e) {
			AnySupportLog.v(TAG, String.format("[Main] Quick Setting - get Json Data <error : %s>", e.toString()));
		}
		
		return valueObject;
	}
	
	/**
	 * Same choice shape as the RingtoneData overload, for a plain title array such as a string
	 * resource; the argument order is again list, enable, value.
	 */
	private JSONObject getJsonData(String[] list, int enable, int value) {
		JSONObject valueObject = new JSONObject();
		JSONArray jArray = new JSONArray();
		for (String listData : list) {
			jArray.put(listData);
		}
		
		try {
			valueObject.put("list", jArray);
			valueObject.put("value", value);
			valueObject.put("enable", enable);
		}
		catch (Exception e) {
			AnySupportLog.v(TAG, String.format("[Main] Quick Setting - get Json Data <error : %s>", e.toString()));
		}
		
		return valueObject;
	}
	
	/**
	 * Turns wifi on or off. The steps shared by the set handlers below are: read the old value
	 * before changing anything, apply the change, queue the success message if it worked, queue
	 * the result packet either way, then call openFavoriteProgram and report the position it
	 * returns.
	 */
	private void setMenuWifiStatus(short agent_id, boolean value){
		// Read first because the result packet must carry the state before the change; reading
		// after setWifiState would report the new state.
		int oldValue = mQuickSetting.getWifiState();
		boolean result = mQuickSetting.setWifiState(value);
		
		if (result) {
			showSettingSuccessfullyChanged(agent_id);
		}
		
		NativePartPacket nativePartPacket;
		nativePartPacket = new NativePartPacket(agent_id);
		// The result packet carries the success flag and the raw prior status code, addressed to
		// the requesting agent.
		nativePartPacket.setQuickSettingResultPacket(AnySupportProtocol.QuickSettingDefs.MENU_WIFI_STATUS, result, oldValue);
		
		mNativePacketSender.putNativePartPacket(nativePartPacket);
		
		// 조작을 시도한 기능을 담당하는 Favorites 최상단으로 이동
		int favoritesKey = AnySupportProtocol.favoritesSettingID.setting_wifi;
		// Runs even when the change failed, so a favorites result is sent for every handled
		// request.
		int favoritesPos = FavoritesManager.openFavoriteProgram(mContext, favoritesKey);
		
		// 즐겨찾기 결과 리스판스
		sendToolFavoriteResult(agent_id, favoritesKey, favoritesPos);
	}
	
	/**
	 * Same steps as setMenuWifiStatus for the bluetooth adapter, with the bluetooth favorites key.
	 */
	private void setMenuBlutoothStatus(short agent_id, boolean value){
		int oldValue = mQuickSetting.getBluetoothState();
		boolean result = mQuickSetting.setBluetoothState(value);
		
		if (result) {
			showSettingSuccessfullyChanged(agent_id);
		}
		
		NativePartPacket nativePartPacket;
		nativePartPacket = new NativePartPacket(agent_id);
		nativePartPacket.setQuickSettingResultPacket(AnySupportProtocol.QuickSettingDefs.MENU_BLUETOOTH_STATUS, result, oldValue);
		
		mNativePacketSender.putNativePartPacket(nativePartPacket);
		
		// 조작을 시도한 기능을 담당하는 Favorites 최상단으로 이동
		int favoritesKey = AnySupportProtocol.favoritesSettingID.setting_bluetooth;
		int favoritesPos = FavoritesManager.openFavoriteProgram(mContext, favoritesKey);
		
		// 즐겨찾기 결과 리스판스
		sendToolFavoriteResult(agent_id, favoritesKey, favoritesPos);
	}
	
	/**
	 * Same steps for mobile data; the prior value is the raw getMobileData status.
	 */
	private void setMenuMobileData(short agent_id, boolean value){
		int oldValue = mQuickSetting.getMobileData();
		boolean result = mQuickSetting.setMobileData(value);
		
		if (result) {
			showSettingSuccessfullyChanged(agent_id);
		}
		
		NativePartPacket nativePartPacket;
		nativePartPacket = new NativePartPacket(agent_id);
		nativePartPacket.setQuickSettingResultPacket(AnySupportProtocol.QuickSettingDefs.MENU_MOBILE_DATA, result, oldValue);
		
		mNativePacketSender.putNativePartPacket(nativePartPacket);
		
		
		// 조작을 시도한 기능을 담당하는 Favorites 최상단으로 이동
		int favoritesKey = AnySupportProtocol.favoritesSettingID.setting_datausagesummary;
		int favoritesPos = FavoritesManager.openFavoriteProgram(mContext, favoritesKey);
		
		// 즐겨찾기 결과 리스판스
		sendToolFavoriteResult(agent_id, favoritesKey, favoritesPos);
		
	}
	/**
	 * Hotspot change: the prior value is the raw getWifiHotspot code, in which 3 means on, and
	 * only an incoming 1 asks to enable.
	 */
	private void setMenuWifiHotSpot(short agent_id, int value){
		int oldValue = mQuickSetting.getWifiHotspot();
		boolean result = mQuickSetting.setWifiApEnabled(value == 1 ? true:false);
		
		if (result) {
			showSettingSuccessfullyChanged(agent_id);
		}
		
		NativePartPacket nativePartPacket;
		nativePartPacket = new NativePartPacket(agent_id);
		nativePartPacket.setQuickSettingResultPacket(AnySupportProtocol.QuickSettingDefs.MENU_WIFI_HOTSPOT, result, oldValue);
		
		mNativePacketSender.putNativePartPacket(nativePartPacket);
		
		// 조작을 시도한 기능을 담당하는 Favorites 최상단으로 이동
		int favoritesKey = AnySupportProtocol.favoritesSettingID.setting_networks;
		int favoritesPos = FavoritesManager.openFavoriteProgram(mContext, favoritesKey);
		
		// 즐겨찾기 결과 리스판스
		sendToolFavoriteResult(agent_id, favoritesKey, favoritesPos);
	}
	/**
	 * Airplane mode: the incoming int is passed through to setAirPlaneMode unchanged, and the
	 * network favorites key is used.
	 */
	private void setMenuAirplaneMode(short agent_id, int value){
		int oldValue = mQuickSetting.getAirPlaneMode();
		boolean result = mQuickSetting.setAirPlaneMode(value);
		
		if (result) {
			showSettingSuccessfullyChanged(agent_id);
		}
		
		NativePartPacket nativePartPacket;
		nativePartPacket = new NativePartPacket(agent_id);
		nativePartPacket.setQuickSettingResultPacket(AnySupportProtocol.QuickSettingDefs.MENU_AIRPLEAN_MODE, result, oldValue);
		
		mNativePacketSender.putNativePartPacket(nativePartPacket);
		
		// 조작을 시도한 기능을 담당하는 Favorites 최상단으로 이동
		int favoritesKey = AnySupportProtocol.favoritesSettingID.setting_networks;
		int favoritesPos = FavoritesManager.openFavoriteProgram(mContext, favoritesKey);
		
		// 즐겨찾기 결과 리스판스
		sendToolFavoriteResult(agent_id, favoritesKey, favoritesPos);
	}
	/**
	 * Bluetooth tethering: the state is read with mContext but set with the application context;
	 * result and favorites steps match the other handlers.
	 */
	private void setMenuBluetoothTether(short agent_id, boolean value){
		int oldValue = mQuickSetting.getBluetoothTether(mContext);
		boolean result = mQuickSetting.setBluetoothTethering(value, mContext.getApplicationContext());
		
		if (result) {
			showSettingSuccessfullyChanged(agent_id);
		}
		
		NativePartPacket nativePartPacket;
		nativePartPacket = new NativePartPacket(agent_id);
		nativePartPacket.setQuickSettingResultPacket(AnySupportProtocol.QuickSettingDefs.MENU_BLUETOOTH_TETHER, result, oldValue);
		
		mNativePacketSender.putNativePartPacket(nativePartPacket);
		
		// 조작을 시도한 기능을 담당하는 Favorites 최상단으로 이동
		int favoritesKey = AnySupportProtocol.favoritesSettingID.setting_networks;
		int favoritesPos = FavoritesManager.openFavoriteProgram(mContext, favoritesKey);
		
		// 즐겨찾기 결과 리스판스
		sendToolFavoriteResult(agent_id, favoritesKey, favoritesPos);
	}
	/**
	 * Sets the ringtone chosen by position in the cached list, as sent in ringtone_list by the
	 * last sound menu read or loaded in the constructor.
	 */
	private void setMenuRingtoneList(short agent_id, int value){
		// An out-of-range index, including any index when the list is empty, returns without a
		// result or favorites packet, so the agent gets no reply.
		if (value < 0 || value >= mArrayRingtone.size()) {
			return;
		}
		// The prior value is the position of the current ringtone in the cached list, not a URI.
		int oldValue = getSoundRingToneValue(mArrayRingtone);
		RingtoneData ringtoneData = mArrayRingtone.get(value);
		
		if (ringtoneData == null) {
			return;
		}
		
		// The string passed on is the entry's full URI string plus "/" plus its id, whereas
		// getSoundRingToneValue compares only URI paths.
		boolean result = mQuickSetting.setRingtone(ringtoneData.getUri() + "/" + ringtoneData.getId());
		
		if (result) {
			showSettingSuccessfullyChanged(agent_id);
		}
		
		NativePartPacket nativePartPacket;
		nativePartPacket = new NativePartPacket(agent_id);
		nativePartPacket.setQuickSettingResultPacket(AnySupportProtocol.QuickSettingDefs.MENU_RINGTONE_LIST, result, oldValue);
		
		mNativePacketSender.putNativePartPacket(nativePartPacket);
		
		// 조작을 시도한 기능을 담당하는 Favorites 최상단으로 이동
		int favoritesKey = AnySupportProtocol.favoritesSettingID.setting_sound;
		int favoritesPos = FavoritesManager.openFavoriteProgram(mContext, favoritesKey);
		
		// 즐겨찾기 결과 리스판스
		sendToolFavoriteResult(agent_id, favoritesKey, favoritesPos);
	}
	/**
	 * Sets the alarm sound chosen by position in mArrayAlarm; the steps match setMenuRingtoneList.
	 */
	private void setMenuAlarmList(short agent_id, int value){
		// mArrayAlarm stays null until getMenuSound has run, so an alarm change before any sound
		// menu read returns here without a reply.
		if (mArrayAlarm == null || value < 0 || value >= mArrayAlarm.size()) {
			return;
		}
		int oldValue = getSoundAlarmValue(mArrayAlarm);
		RingtoneData alarmData = mArrayAlarm.get(value);
		
		if (alarmData == null) {
			return;
		}
		
		boolean result = mQuickSetting.setAlarmSound(alarmData.getUri() + "/" + alarmData.getId());
		
		if (result) {
			showSettingSuccessfullyChanged(agent_id);
		}
		
		NativePartPacket nativePartPacket;
		nativePartPacket = new NativePartPacket(agent_id);
		nativePartPacket.setQuickSettingResultPacket(AnySupportProtocol.QuickSettingDefs.MENU_ALARM_LIST, result, oldValue);
		
		mNativePacketSender.putNativePartPacket(nativePartPacket);
		
		// 조작을 시도한 기능을 담당하는 Favorites 최상단으로 이동
		int favoritesKey = AnySupportProtocol.favoritesSettingID.setting_sound;
		int favoritesPos = FavoritesManager.openFavoriteProgram(mContext, favoritesKey);
		
		// 즐겨찾기 결과 리스판스
		sendToolFavoriteResult(agent_id, favoritesKey, favoritesPos);
	}
	/**
	 * Dial-pad tone toggle: the raw int goes to setDTMFSoundStatus and the prior raw status is
	 * reported back.
	 */
	private void setMenuDTMFSound(short agent_id, int value){
		int oldValue = mQuickSetting.getDTMFSoundStatus();
		boolean result = mQuickSetting.setDTMFSoundStatus(value);
		
		if (result) {
			showSettingSuccessfullyChanged(agent_id);
		}
		
		NativePartPacket nativePartPacket;
		nativePartPacket = new NativePartPacket(agent_id);
		nativePartPacket.setQuickSettingResultPacket(AnySupportProtocol.QuickSettingDefs.MENU_DTMF_SOUND, result, oldValue);
		
		mNativePacketSender.putNativePartPacket(nativePartPacket);
		
		// 조작을 시도한 기능을 담당하는 Favorites 최상단으로 이동
		int favoritesKey = AnySupportProtocol.favoritesSettingID.setting_sound;
		int favoritesPos = FavoritesManager.openFavoriteProgram(mContext, favoritesKey);
		
		// 즐겨찾기 결과 리스판스
		sendToolFavoriteResult(agent_id, favoritesKey, favoritesPos);
	}
	/**
	 * Touch sound toggle, with the same steps and the sound favorites key.
	 */
	private void setMenuTouchSound(short agent_id, int value){
		int oldValue = mQuickSetting.getDisplaySoundStatus();
		boolean result = mQuickSetting.setDisplaySoundStatus(value);
		
		if (result) {
			showSettingSuccessfullyChanged(agent_id);
		}
		
		NativePartPacket nativePartPacket;
		nativePartPacket = new NativePartPacket(agent_id);
		nativePartPacket.setQuickSettingResultPacket(AnySupportProtocol.QuickSettingDefs.MENU_TOUCH_SOUND, result, oldValue);
		
		mNativePacketSender.putNativePartPacket(nativePartPacket);
		
		// 조작을 시도한 기능을 담당하는 Favorites 최상단으로 이동
		int favoritesKey = AnySupportProtocol.favoritesSettingID.setting_sound;
		int favoritesPos = FavoritesManager.openFavoriteProgram(mContext, favoritesKey);
		
		// 즐겨찾기 결과 리스판스
		sendToolFavoriteResult(agent_id, favoritesKey, favoritesPos);
	}
	/**
	 * Touch vibration toggle, with the same steps and the sound favorites key.
	 */
	private void setMenuTouchVibrate(short agent_id, int value){
		int oldValue = mQuickSetting.getDialTouchVibrateStatus();
		boolean result = mQuickSetting.setDialTouchVibrateStatus(value);
		
		if (result) {
			showSettingSuccessfullyChanged(agent_id);
		}
		
		NativePartPacket nativePartPacket;
		nativePartPacket = new NativePartPacket(agent_id);
		nativePartPacket.setQuickSettingResultPacket(AnySupportProtocol.QuickSettingDefs.MENU_TOUCH_VIBRATE, result, oldValue);
		
		mNativePacketSender.putNativePartPacket(nativePartPacket);
		
		// 조작을 시도한 기능을 담당하는 Favorites 최상단으로 이동
		int favoritesKey = AnySupportProtocol.favoritesSettingID.setting_sound;
		int favoritesPos = FavoritesManager.openFavoriteProgram(mContext, favoritesKey);
		
		// 즐겨찾기 결과 리스판스
		sendToolFavoriteResult(agent_id, favoritesKey, favoritesPos);
	}
	
	/**
	 * Auto-brightness: the raw int is passed to setDisplayBrightnessAuto and the prior status is
	 * reported; the display favorites key is used.
	 */
	private void setMenuDisplayBrigtness(short agent_id, int value){
		int oldValue = mQuickSetting.getDisplayBrightnessAuto();
		boolean result = mQuickSetting.setDisplayBrightnessAuto(value);
		
		if (result) {
			showSettingSuccessfullyChanged(agent_id);
		}
		
		NativePartPacket nativePartPacket;
		nativePartPacket = new NativePartPacket(agent_id);
		nativePartPacket.setQuickSettingResultPacket(AnySupportProtocol.QuickSettingDefs.MENU_DISPLAY_BRIGTNESS, result, oldValue);
		
		mNativePacketSender.putNativePartPacket(nativePartPacket);
		
		// 조작을 시도한 기능을 담당하는 Favorites 최상단으로 이동
		int favoritesKey = AnySupportProtocol.favoritesSettingID.setting_display;
		int favoritesPos = FavoritesManager.openFavoriteProgram(mContext, favoritesKey);
		
		// 즐겨찾기 결과 리스판스
		sendToolFavoriteResult(agent_id, favoritesKey, favoritesPos);
	}
	/**
	 * Auto-rotate, with the same steps as auto-brightness.
	 */
	private void setMenuDisplayRotate(short agent_id, int value){
		int oldValue = mQuickSetting.getDisplayRotationAuto();
		boolean result = mQuickSetting.setDisplayRotationAuto(value);
		
		if (result) {
			showSettingSuccessfullyChanged(agent_id);
		}
		
		NativePartPacket nativePartPacket;
		nativePartPacket = new NativePartPacket(agent_id);
		nativePartPacket.setQuickSettingResultPacket(AnySupportProtocol.QuickSettingDefs.MENU_DISPLAY_ROTATE, result, oldValue);
		
		mNativePacketSender.putNativePartPacket(nativePartPacket);
		
		// 조작을 시도한 기능을 담당하는 Favorites 최상단으로 이동
		int favoritesKey = AnySupportProtocol.favoritesSettingID.setting_display;
		int favoritesPos = FavoritesManager.openFavoriteProgram(mContext, favoritesKey);
		
		// 즐겨찾기 결과 리스판스
		sendToolFavoriteResult(agent_id, favoritesKey, favoritesPos);
	}
	/**
	 * Sets the screen-off timeout from a position in turnOffTime; e.g. value 4 sets 300000 ms.
	 */
	private void setMenuDisplayTurnOff(short agent_id, int value){
		// Positions outside 0..5 return without any reply, which also keeps the turnOffTime lookup
		// below in bounds.
		if (value < 0 || value >= turnOffTime.length) {
			return;
		}
		// The prior value is reported as a table position, so an unlisted timeout reports 0.
		int oldValue = getDisplayTurnoffIndex();
		int time = turnOffTime[value];
		boolean result = mQuickSetting.setDisplayOffTimeout(time);
		
		if (result) {
			showSettingSuccessfullyChanged(agent_id);
		}
		
		NativePartPacket nativePartPacket;
		nativePartPacket = new NativePartPacket(agent_id);
		nativePartPacket.setQuickSettingResultPacket(AnySupportProtocol.QuickSettingDefs.MENU_DISPLAY_TURNOFF, result, oldValue);
		
		mNativePacketSender.putNativePartPacket(nativePartPacket);
		
		// 조작을 시도한 기능을 담당하는 Favorites 최상단으로 이동
		int favoritesKey = AnySupportProtocol.favoritesSettingID.setting_display;
		int favoritesPos = FavoritesManager.openFavoriteProgram(mContext, favoritesKey);
		
		// 즐겨찾기 결과 리스판스
		sendToolFavoriteResult(agent_id, favoritesKey, favoritesPos);
	}
	
	/**
	 * Font size: the prior value is a position from getDisplayFontSizeIndex.
	 */
	private void setMenuTypeFace(short agent_id, int value){
		int oldValue = getDisplayFontSizeIndex();
		// The incoming position goes to setFontSize unchecked here; any range handling is left to
		// QuickSetting.
		boolean result = mQuickSetting.setFontSize(value);
		
		if (result) {
			showSettingSuccessfullyChanged(agent_id);
		}
		
		NativePartPacket nativePartPacket;
		nativePartPacket = new NativePartPacket(agent_id);
		nativePartPacket.setQuickSettingResultPacket(AnySupportProtocol.QuickSettingDefs.MENU_TYPE_FACE, result, oldValue);
		
		mNativePacketSender.putNativePartPacket(nativePartPacket);
		
		// 조작을 시도한 기능을 담당하는 Favorites 최상단으로 이동
		int favoritesKey = AnySupportProtocol.favoritesSettingID.setting_display;
		int favoritesPos = FavoritesManager.openFavoriteProgram(mContext, favoritesKey);
		
		// 즐겨찾기 결과 리스판스
		sendToolFavoriteResult(agent_id, favoritesKey, favoritesPos);
	}
	
	/**
	 * Show-password toggle, with the same steps and the security favorites key.
	 */
	private void setMenuShowPassword(short agent_id, int value){
		int oldValue = mQuickSetting.getPasswordDisplay();
		boolean result = mQuickSetting.setPasswordDisplay(value);
		
		if (result) {
			showSettingSuccessfullyChanged(agent_id);
		}
		
		NativePartPacket nativePartPacket;
		nativePartPacket = new NativePartPacket(agent_id);
		nativePartPacket.setQuickSettingResultPacket(AnySupportProtocol.QuickSettingDefs.MENU_SHOW_PASSWORD, result, oldValue);
		
		mNativePacketSender.putNativePartPacket(nativePartPacket);
		
		// 조작을 시도한 기능을 담당하는 Favorites 최상단으로 이동
		int favoritesKey = AnySupportProtocol.favoritesSettingID.setting_security;
		int favoritesPos = FavoritesManager.openFavoriteProgram(mContext, favoritesKey);
		
		// 즐겨찾기 결과 리스판스
		sendToolFavoriteResult(agent_id, favoritesKey, favoritesPos);
	}
	
	/**
	 * Switches the device language to the entry at the given position in the cached language list.
	 */
	private void setMenuLanguageList(short agent_id, int value) {
		// An out-of-range position, including any position when the list is empty, returns with no
		// reply.
		if (value < 0 || value >= mArrayLanguage.size()) {
			return;
		}
		int oldValue = mQuickSetting.getDefaultLanguage(mArrayLanguage);
		// The position is turned into the entry's code, which is what setDeviceLanguage takes; the
		// prior value is the default-language index in the same list.
		String languageCode = mArrayLanguage.get(value).getCode();
		boolean result = mQuickSetting.setDeviceLanguage(languageCode);

		if (result) {
			showSettingSuccessfullyChanged(agent_id);
		}

		NativePartPacket nativePartPacket;
		nativePartPacket = new NativePartPacket(agent_id);
		nativePartPacket.setQuickSettingResultPacket(AnySupportProtocol.QuickSettingDefs.MENU_LANGUAGE_LIST, result, oldValue);

		mNativePacketSender.putNativePartPacket(nativePartPacket);

		// 조작을 시도한 기능을 담당하는 Favorites 최상단으로 이동
		int favoritesKey = AnySupportProtocol.favoritesSettingID.setting_inputmethod;
		int favoritesPos = FavoritesManager.openFavoriteProgram(mContext, favoritesKey);

		// 즐겨찾기 결과 리스판스
		sendToolFavoriteResult(agent_id, favoritesKey, favoritesPos);
	}
	
	/**
	 * Automatic date and time, with the same steps and the date favorites key.
	 */
	private void setMenuDateTimeAuto(short agent_id, int value){
		int oldValue = mQuickSetting.getAutoDateTime();
		boolean result = mQuickSetting.setAutoDateTime(value);
		
		if (result) {
			showSettingSuccessfullyChanged(agent_id);
		}
		
		NativePartPacket nativePartPacket;
		nativePartPacket = new NativePartPacket(agent_id);
		nativePartPacket.setQuickSettingResultPacket(AnySupportProtocol.QuickSettingDefs.MENU_DATETIME_AUTO, result, oldValue);
		
		mNativePacketSender.putNativePartPacket(nativePartPacket);
		
		// 조작을 시도한 기능을 담당하는 Favorites 최상단으로 이동
		int favoritesKey = AnySupportProtocol.favoritesSettingID.setting_date;
		int favoritesPos = FavoritesManager.openFavoriteProgram(mContext, favoritesKey);
		
		// 즐겨찾기 결과 리스판스
		sendToolFavoriteResult(agent_id, favoritesKey, favoritesPos);
	}
	
	/**
	 * 12/24-hour toggle, with the same steps and the date favorites key.
	 */
	private void setMenuHourType(short agent_id, int value){
		int oldValue = mQuickSetting.getTimeDisplayType();
		boolean result = mQuickSetting.setTimeDisplayType(value);
		
		if (result) {
			showSettingSuccessfullyChanged(agent_id);
		}
		
		NativePartPacket nativePartPacket;
		nativePartPacket = new NativePartPacket(agent_id);
		nativePartPacket.setQuickSettingResultPacket(AnySupportProtocol.QuickSettingDefs.MENU_HOUR_TYPE, result, oldValue);
		
		mNativePacketSender.putNativePartPacket(nativePartPacket);
		
		// 조작을 시도한 기능을 담당하는 Favorites 최상단으로 이동
		int favoritesKey = AnySupportProtocol.favoritesSettingID.setting_date;
		int favoritesPos = FavoritesManager.openFavoriteProgram(mContext, favoritesKey);
		
		// 즐겨찾기 결과 리스판스
		sendToolFavoriteResult(agent_id, favoritesKey, favoritesPos);
	}
	
	/**
	 * Date format: the prior value is the format's title position, or 2 when the format cannot be
	 * read. The new position goes to setDateDisplayType unchanged.
	 */
	private void setMenuDateType(short agent_id, int value){
		String dateType = mQuickSetting.getDateDisplayType();
		int oldValue = getDateTypeIndex(dateType);
		boolean result = mQuickSetting.setDateDisplayType(value);
		
		if (result) {
			showSettingSuccessfullyChanged(agent_id);
		}
		
		NativePartPacket nativePartPacket;
		nativePartPacket = new NativePartPacket(agent_id);
		nativePartPacket.setQuickSettingResultPacket(AnySupportProtocol.QuickSettingDefs.MENU_DATE_TYPE, result, oldValue);
		
		mNativePacketSender.putNativePartPacket(nativePartPacket);
		
		// 조작을 시도한 기능을 담당하는 Favorites 최상단으로 이동
		int favoritesKey = AnySupportProtocol.favoritesSettingID.setting_date;
		int favoritesPos = FavoritesManager.openFavoriteProgram(mContext, favoritesKey);
		
		// 즐겨찾기 결과 리스판스
		sendToolFavoriteResult(agent_id, favoritesKey, favoritesPos);
	}
	
	/**
	 * Stay-awake-while-charging, with the same steps and the development favorites key.
	 */
	private void setMenuStayDisplay(short agent_id, int value){
		int oldValue = mQuickSetting.getStayWhilePlugged();
		boolean result = mQuickSetting.setStayWhilePlugged(value);
		
		if (result) {
			showSettingSuccessfullyChanged(agent_id);
		}
		
		NativePartPacket nativePartPacket;
		nativePartPacket = new NativePartPacket(agent_id);
		nativePartPacket.setQuickSettingResultPacket(AnySupportProtocol.QuickSettingDefs.MENU_STAY_DISPLAY, result, oldValue);
		
		mNativePacketSender.putNativePartPacket(nativePartPacket);
		
		// 조작을 시도한 기능을 담당하는 Favorites 최상단으로 이동
		int favoritesKey = AnySupportProtocol.favoritesSettingID.setting_developement;
		int favoritesPos = FavoritesManager.openFavoriteProgram(mContext, favoritesKey);
		
		// 즐겨찾기 결과 리스판스
		sendToolFavoriteResult(agent_id, favoritesKey, favoritesPos);
	}
	private void setMenuStrictMode(short agent_id, int value){
	}
	/**
	 * Pointer display toggle, with the same steps and the development favorites key.
	 */
	private void setMenuShowPointer(short agent_id, int value){
		int oldValue = mQuickSetting.getShowPointer();
		boolean result = mQuickSetting.setShowPointer(value);
		
		if (result) {
			showSettingSuccessfullyChanged(agent_id);
		}
		
		NativePartPacket nativePartPacket;
		nativePartPacket = new NativePartPacket(agent_id);
		nativePartPacket.setQuickSettingResultPacket(AnySupportProtocol.QuickSettingDefs.MENU_SHOW_POINTER, result, oldValue);
		
		mNativePacketSender.putNativePartPacket(nativePartPacket);
		
		// 조작을 시도한 기능을 담당하는 Favorites 최상단으로 이동
		int favoritesKey = AnySupportProtocol.favoritesSettingID.setting_developement;
		int favoritesPos = FavoritesManager.openFavoriteProgram(mContext, favoritesKey);
		
		// 즐겨찾기 결과 리스판스
		sendToolFavoriteResult(agent_id, favoritesKey, favoritesPos);
		
	}
	/**
	 * Touch exploration toggle, with the same steps and the development favorites key.
	 */
	private void setMenuTouchExploration(short agent_id, int value){
		int oldValue = mQuickSetting.getTouchExplpration();
		boolean result = mQuickSetting.setTouchExploration(value);
		
		if (result) {
			showSettingSuccessfullyChanged(agent_id);
		}
		
		NativePartPacket nativePartPacket;
		nativePartPacket = new NativePartPacket(agent_id);
		nativePartPacket.setQuickSettingResultPacket(AnySupportProtocol.QuickSettingDefs.MENU_TOUCH_EXPLORATION, result, oldValue);
		
		mNativePacketSender.putNativePartPacket(nativePartPacket);
		
		// 조작을 시도한 기능을 담당하는 Favorites 최상단으로 이동
		int favoritesKey = AnySupportProtocol.favoritesSettingID.setting_developement;
		int favoritesPos = FavoritesManager.openFavoriteProgram(mContext, favoritesKey);
		
		// 즐겨찾기 결과 리스판스
		sendToolFavoriteResult(agent_id, favoritesKey, favoritesPos);
		
	}
	/**
	 * CPU usage display toggle, with the same steps and the development favorites key.
	 */
	private void setMenuUsageCpu(short agent_id, int value){
		int oldValue = mQuickSetting.getUsageCpu();
		boolean result = mQuickSetting.setUsageCpu(value);
		
		if (result) {
			showSettingSuccessfullyChanged(agent_id);
		}
		
		NativePartPacket nativePartPacket;
		nativePartPacket = new NativePartPacket(agent_id);
		nativePartPacket.setQuickSettingResultPacket(AnySupportProtocol.QuickSettingDefs.MENU_USAGE_CPU, result, oldValue);
		
		mNativePacketSender.putNativePartPacket(nativePartPacket);
		
		// 조작을 시도한 기능을 담당하는 Favorites 최상단으로 이동
		int favoritesKey = AnySupportProtocol.favoritesSettingID.setting_developement;
		int favoritesPos = FavoritesManager.openFavoriteProgram(mContext, favoritesKey);
		
		// 즐겨찾기 결과 리스판스
		sendToolFavoriteResult(agent_id, favoritesKey, favoritesPos);
	}
	
	/**
	 * The favourites result goes in a packet of its own, after the quick-setting result.
	 */
	private void sendToolFavoriteResult(short agent_id, int favoritesKey, int favoritesPos) {
		// favoritesPos is forwarded exactly as openFavoriteProgram returned it; this method does
		// not interpret it.
		NativePartPacket nativePartPacket = new NativePartPacket(agent_id);
		nativePartPacket.setToolFavoriteResultPacket(favoritesKey, favoritesPos);
		mNativePacketSender.putNativePartPacket(nativePartPacket);
	}
	
	/**
	 * 설정 변경이 성공했을 때 메시지를 보여줍니다.
	 * 
	 * @param agent_id
	 *            상대방
	 */
	private void showSettingSuccessfullyChanged(short agent_id) {
		// 모바일 쪽에 토스트 메세지
		NativePartPacket nativePartPacket;
		// Called only after a setter returned true, so this message packet is queued ahead of that
		// request's result packet.
		nativePartPacket = new NativePartPacket(agent_id);
		// Only the message id is sent; the receiver chooses the text.
		nativePartPacket.setSystemMessagePacket(AnySupportProtocol.SystemMessageDefs.system_message_quicksetting);
		mNativePacketSender.putNativePartPacket(nativePartPacket);
		
		// 호스트 쪽에 토스트 메세지 보여주기
		mTextChatManager.showSystemMessage(mContext.getResources().getString(R.string.system_message_quicksetting));
	}
	
}
