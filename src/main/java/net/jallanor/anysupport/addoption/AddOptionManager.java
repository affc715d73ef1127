package net.jallanor.anysupport.addoption;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import net.jallanor.anysupport.Native.NativePartPacket;
import net.jallanor.anysupport.addoption.chat.TextChatManager;
import net.jallanor.anysupport.addoption.quicksetting.QuickSettingManager;
import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.core.AnySupportProtocol;
import net.jallanor.anysupport.core.coremanager.CoreLollipopScreenCaptureManager;
import net.jallanor.anysupport.filetransfer.AnySupportUtil.FavoritesManager;
import net.jallanor.anysupport.network.NativePacketSender;
import net.jallanor.anysupport.network.NativePartAddOptionEventListener;
import net.jallanor.anysupport.service.Monitoring;
import net.jallanor.anysupport.ui.DialogActivity;
import net.jallanor.anysupport.util.AnySupportLog;
import net.jallanor.anysupport.util.AnySupportUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves the supporter's remote tools for one session. Each request arrives from
 * NativePartTranceiver with the requesting agent id (the listener's first argument), and each
 * answer goes back to that agent through NativePacketSender. Requests that need the customer's
 * consent open DialogActivity, which reports the answer to the on...Result methods below.
 */
public class AddOptionManager implements NativePartAddOptionEventListener {
	private static final String TAG = "PARK";

	private Context mContext;
	private NativePacketSender mNativePacketSender;
	private AnySupportProperties mAnySupportProperties;
	private ProcessManager mProcessManager;
	private SystemInfoManager mSystemInfoManager;
	private QuickSettingManager mQuickSettingManager;
	private Monitoring mMonitoring;
	private AddOptionManagerListener mAddOptionManagerListener;

	/**
	 * Told when the customer lets the supporter resume the paused screen sharing, so the session
	 * screen can show it.
	 */
	public interface AddOptionManagerListener {
		void onScreenSharingResumed();
	}

	public AddOptionManager(Context context, NativePacketSender nativePacketSender, TextChatManager textChatManager) {
		mContext = context;
		mNativePacketSender = nativePacketSender;
		mAnySupportProperties = AnySupportProperties.getInstance();
		mProcessManager = new ProcessManager();
		mSystemInfoManager = new SystemInfoManager();
		mQuickSettingManager = new QuickSettingManager(context, nativePacketSender, textChatManager);
	}

	/**
	 * The session's Monitoring, which forwards the screenshots that a screen-capture request lets
	 * through, scaled to the viewer's size. Until the session hands it over, screenshots are not
	 * forwarded.
	 */
	public void setMonitoring(Monitoring monitoring) {
		mMonitoring = monitoring;
	}

	public void setAddOptionManagerListener(AddOptionManagerListener listener) {
		mAddOptionManagerListener = listener;
	}

	// Answers from DialogActivity

	public void onScreenFreezeEnableDialogResult(boolean result, int agentID) {
		// Only a yes lifts the customer's pause; the supporter learns the pause state either way.
		if (result) {
			mAnySupportProperties.mIsScreenSharingPaused.set(false);
			if (mAddOptionManagerListener != null) {
				mAddOptionManagerListener.onScreenSharingResumed();
			}
		}
		mNativePacketSender.sendPause(mAnySupportProperties.mIsScreenSharingPaused.get());
	}

	/**
	 * result is 1 to forward every screenshot the customer takes, 2 for the next one only and 0
	 * to refuse.
	 */
	public void onScreenCaptureRequestResult(int result, int agentID) {
		Monitoring.ScreenshotMonitorType type = Monitoring.ScreenshotMonitorType.NONE;
		if (result == 1) {
			type = Monitoring.ScreenshotMonitorType.CONINUE;
		} else if (result == 2) {
			type = Monitoring.ScreenshotMonitorType.ONCE;
		}
		if (mMonitoring != null) {
			mMonitoring.setScreenshotMonitorType(type);
		}

		NativePartPacket nativePartPacket = new NativePartPacket(agentID);
		nativePartPacket.setMobileExtensionPacket(AnySupportProtocol.mobileExtensionServerMsgDefs.SCREEN_CAPTURE_RESULT, (byte) result);
		mNativePacketSender.putNativePartPacket(nativePartPacket);
	}

	/**
	 * The consent screen's answer starts the session's MediaProjection capture.
	 */
	public void onScreenCaptureLollipopRequest(int resultCode, Intent data, int agentID) {
		int result = AnySupportProtocol.LSCREENCAPTURE_ERROR_PERMISSION_DENIED;
		if (resultCode == Activity.RESULT_OK) {
			result = mAnySupportProperties.mCoreManager instanceof CoreLollipopScreenCaptureManager
					&& ((CoreLollipopScreenCaptureManager) mAnySupportProperties.mCoreManager).startScreenCapture(resultCode, data)
					? AnySupportProtocol.LSCREENCAPTURE_SUCCESS : AnySupportProtocol.LSCREENCAPTURE_ERROR_SYSTEM_UNSUPPORTED;
		}

		NativePartPacket nativePartPacket = new NativePartPacket(agentID);
		nativePartPacket.setMobileExtensionPacket(AnySupportProtocol.mobileExtensionServerMsgDefs.LOLLIPOP_SCREEN_CAPTURE_RESULT, result);
		mNativePacketSender.putNativePartPacket(nativePartPacket);
	}

	public void onInviteAgentDialogResult(boolean result, int agentID) {
		NativePartPacket nativePartPacket = new NativePartPacket(agentID);
		nativePartPacket.setMobileExtensionPacket(AnySupportProtocol.mobileExtensionServerMsgDefs.INVITE_AGENT_RESULT, result);
		mNativePacketSender.putNativePartPacket(nativePartPacket);
	}

	/**
	 * result is 1 (agree) or 2 (decline), as AnySupportProtocol.CusResponseTypeDefs numbers them.
	 */
	public void onServerResponseCusAgreeResult(int agentID, int type, int result) {
		NativePartPacket nativePartPacket = new NativePartPacket(agentID);
		nativePartPacket.setMobileExtensionPacket(AnySupportProtocol.mobileExtensionServerMsgDefs.SERVER_RESPONSE_CUS_AGREE, type, result);
		mNativePacketSender.putNativePartPacket(nativePartPacket);
	}

	// Requests from the supporter

	@Override
	public void onInviteAgent(int agentID) {
		showDialog(AnySupportProtocol.DIALOG_INVITE_AGENT, agentID, 0);
	}

	@Override
	public void onStopApplication(int agentID, String processName) {
		boolean result = ProcessManager.KillProcess(mContext, processName);

		NativePartPacket nativePartPacket = new NativePartPacket(agentID);
		nativePartPacket.setApplicationStopResultPacket(processName, result);
		mNativePacketSender.putNativePartPacket(nativePartPacket);
	}

	/**
	 * Opens the uninstall screen. The removal itself is reported when the system announces it
	 * (NativePacketSender.sendApplicationRemoved).
	 */
	@Override
	public void onRemoveApplication(int agentID, String processName) {
		AnySupportUtil.uninstallApp(mContext, processName);
	}

	/**
	 * Sends the installed applications as one JSON array of {"label", "name"}, the fields the
	 * process list uses. The request type is not used.
	 */
	@Override
	public void onGetApplicationList(int agentID, int type) {
		PackageManager pm = mContext.getPackageManager();
		JSONArray jArray = new JSONArray();

		for (ApplicationInfo info : pm.getInstalledApplications(0)) {
			try {
				JSONObject jObject = new JSONObject();
				jObject.put("label", pm.getApplicationLabel(info).toString());
				jObject.put("name", info.packageName);
				jArray.put(jObject);
			} catch (JSONException e) {
				AnySupportLog.v(TAG, String.format("[Main] Get Application List <error : %s>", e.toString()));
			}
		}

		NativePartPacket nativePartPacket = new NativePartPacket(agentID);
		nativePartPacket.setApplicationInfoPacket(jArray.toString(), true);
		mNativePacketSender.putNativePartPacket(nativePartPacket);

		sendSystemMessage(agentID, AnySupportProtocol.SystemMessageDefs.system_message_get_application);
	}

	/**
	 * The list may come in several chunks; the last one carries the last-data flag.
	 */
	@Override
	public void onGetProcessInfo(int agentID) {
		mProcessManager.updateProcessInfo(mContext);
		ArrayList<String> processJsonData = mProcessManager.getProcessJsonData();

		for (int i = 0; i < processJsonData.size(); i++) {
			NativePartPacket nativePartPacket = new NativePartPacket(agentID);
			nativePartPacket.setProcessInfoPacket(processJsonData.get(i), i == processJsonData.size() - 1);
			mNativePacketSender.putNativePartPacket(nativePartPacket);
		}

		sendSystemMessage(agentID, AnySupportProtocol.SystemMessageDefs.system_message_get_process);
	}

	/**
	 * The result names the process id that was asked for, and whether it is gone.
	 */
	@Override
	public void onGetProcessKill(int agentID, int processId) {
		boolean result = ProcessManager.KillProcess(mContext, processId);

		NativePartPacket nativePartPacket = new NativePartPacket(agentID);
		nativePartPacket.setProcessKillResultPacket(String.valueOf(processId), result);
		mNativePacketSender.putNativePartPacket(nativePartPacket);
	}

	/**
	 * The supporter's clipboard text becomes the phone's clipboard.
	 */
	@Override
	public void onCutText(String cutText) {
		ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboardManager.setPrimaryClip(ClipData.newPlainText("", cutText));
	}

	@Override
	public void onUrlPush(int agentID, String url) {
		AnySupportUtil.openURL(mContext, url);
	}

	/**
	 * Answers with the last lineCount lines of the device log that this app may read (logcat), in
	 * one last packet; empty where no log can be read.
	 */
	@Override
	public void onGetLogList(int agentID, int type, int lineCount) {
		StringBuilder log = new StringBuilder();
		try {
			Process logcat = Runtime.getRuntime().exec(new String[] {"logcat", "-d", "-t", String.valueOf(Math.max(lineCount, 1))});
			try (BufferedReader reader = new BufferedReader(new InputStreamReader(logcat.getInputStream()))) {
				for (String line = reader.readLine(); line != null; line = reader.readLine()) {
					log.append(line).append('\n');
				}
			}
		} catch (IOException e) {
			AnySupportLog.v(TAG, String.format("[Main] log list <type : %d><line : %d><error : %s>", type, lineCount, e.toString()));
		}

		NativePartPacket nativePartPacket = new NativePartPacket(agentID);
		nativePartPacket.setLoglistPacket(log.toString(), true);
		mNativePacketSender.putNativePartPacket(nativePartPacket);
	}

	@Override
	public void onFavoriteSetting(int agentID, int settingID) {
		int favoritesPos = FavoritesManager.openFavoriteProgram(mContext, settingID);

		NativePartPacket nativePartPacket = new NativePartPacket(agentID);
		nativePartPacket.setToolFavoriteResultPacket(settingID, favoritesPos);
		mNativePacketSender.putNativePartPacket(nativePartPacket);
	}

	/**
	 * type 0 reads the settings page settingType (a menu number, 1 to 12); any other type sets
	 * the item settingType (menu * 100 + item) to settingValue.
	 */
	@Override
	public void onQuickSettingInfo(int agentID, int type, int settingType, int settingValue) {
		if (type == 0) {
			mQuickSettingManager.get(settingType);
		} else {
			mQuickSettingManager.set(settingType, settingValue, (short) agentID);
		}
	}

	@Override
	public void onLollipopScreenCaptureRequest(int agentID) {
		showDialog(AnySupportProtocol.DIALOG_SCREEN_CAPTURE_LOLLIPOP_REQUEST, agentID, 0);
	}

	@Override
	public void onScreenCaptureRequest(int agentID, int width, int height) {
		onScreenViewerResize(agentID, width, height);

		showDialog(AnySupportProtocol.DIALOG_SCREEN_CAPTURE_REQUEST, agentID, 0);
	}

	@Override
	public void onScreenViewerResize(int agentID, int width, int height) {
		if (mMonitoring != null) {
			mMonitoring.setViewerWindowSize(width, height);
		}
	}

	@Override
	public void onGetSystemInfo(int agentID) {
		mSystemInfoManager.updateSystemInfo(mContext);

		NativePartPacket nativePartPacket = new NativePartPacket(agentID);
		nativePartPacket.setMobileExtensionPacket(AnySupportProtocol.mobileExtensionServerMsgDefs.SYSTEM_INFO, mSystemInfoManager.getSystemInfoJsonData());
		mNativePacketSender.putNativePartPacket(nativePartPacket);

		sendSystemMessage(agentID, AnySupportProtocol.SystemMessageDefs.system_message_get_systemInfo);
	}

	@Override
	public void onClientRequestCusAgree(int agentID, int agreeRequestType) {
		showDialog(AnySupportProtocol.DIALOG_CUS_AGREE, agentID, agreeRequestType);
	}

	@Override
	public void onScreenFreezeEnable(int agentID) {
		showDialog(AnySupportProtocol.DIALOG_SCREEN_FREEZE_ENABLE, agentID, 0);
	}

	@Override
	public void onCameraShow(int agentID) {
		AnySupportUtil.launchCamera(mContext);
	}

	/**
	 * Whether the shared screen follows the phone's rotation.
	 */
	@Override
	public void onAutoScreenRotateEnable(int agentID, boolean bEnable) {
		mAnySupportProperties.mIsAutoScreenRotateOn.set(bEnable);
	}

	/**
	 * The new speakerphone state reaches the supporter through Monitoring.
	 */
	@Override
	public void onSpeakerPhoneEnable(int agentID, boolean bEnable) {
		AnySupportUtil.setSpeakerPhone(mContext, bEnable);
	}

	@Override
	public void onGesture(int agentID, int gestureType) {
		if (gestureType == AnySupportProtocol.GestureDefs.GESTURE_STATUSBAR_DOWN) {
			AnySupportUtil.statusbarDown(mContext);
		} else if (gestureType == AnySupportProtocol.GestureDefs.GESTURE_STATUSBAR_UP) {
			AnySupportUtil.statusbarUp(mContext);
		}
	}

	/**
	 * Same launch as FileTransferManager's dialogs: NEW_TASK because mContext need not be an
	 * Activity, and kept off the back stack and the recent apps list.
	 */
	private void showDialog(int type, int agentID, int cusAgreeType) {
		Intent intent = new Intent(mContext, DialogActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.putExtra("dialogType", type);
		intent.putExtra("agentID", agentID);
		intent.putExtra("cusAgreeType", cusAgreeType);

		mContext.startActivity(intent);
	}

	private void sendSystemMessage(int agentID, int message) {
		NativePartPacket nativePartPacket = new NativePartPacket(agentID);
		nativePartPacket.setSystemMessagePacket(message);
		mNativePacketSender.putNativePartPacket(nativePartPacket);
	}
}
