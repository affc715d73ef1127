/*
 * Callback contract for add-option requests, one method per request kind: app and process control,
 * lists and logs, quick settings, screen capture and viewer size, consent requests and device
 * toggles; implementers return nothing to the caller.
 */
package net.jallanor.anysupport.network;

/**
 * Callbacks for add-option requests. Every method except onCutText receives the agent id
 * first, and onCutText gets only the text.
 */
public interface NativePartAddOptionEventListener {
	public void onInviteAgent (int agentID);
	public void onStopApplication (int agentID, String processName);
	public void onRemoveApplication (int agentID, String processName);
	public void onGetApplicationList (int agentID, int type);
	public void onGetProcessInfo (int agentID);
	public void onGetProcessKill (int agentID, int processId);
	public void onCutText (String cutText);
	public void onUrlPush (int agentID, String url);
	public void onGetLogList (int agentID, int type, int line);
	public void onFavoriteSetting (int agentID, int settingID);
	/**
	 * Besides the agent id it carries three plain ints, a type, a setting type and a setting
	 * value, whose meanings are not fixed by this interface.
	 */
	public void onQuickSettingInfo (int agentID, int type, int settingType, int settingValue);
	public void onLollipopScreenCaptureRequest (int agentID);
	public void onScreenCaptureRequest (int agentID, int width, int height);
	public void onScreenViewerResize (int agentID, int width, int height);
	public void onGetSystemInfo (int agentID);
	public void onClientRequestCusAgree (int agentID, int agreeRequestType);
	public void onScreenFreezeEnable (int agentID);
	public void onCameraShow (int agentID);
	public void onAutoScreenRotateEnable (int agentID, boolean bEnable);
	public void onSpeakerPhoneEnable (int agentID, boolean bEnable);
	public void onGesture (int agentID, int gestureType);
}
