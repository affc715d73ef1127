package net.jallanor.anysupport.addoption;

import android.content.Context;
import android.content.Intent;

import net.jallanor.anysupport.addoption.chat.TextChatManager;
import net.jallanor.anysupport.network.NativePacketSender;
import net.jallanor.anysupport.network.NativePartAddOptionEventListener;

// SHELL (coordinator): compiles only; the remote tools issue (issue 7) writes it.
public class AddOptionManager implements NativePartAddOptionEventListener {

	public AddOptionManager(Context context, NativePacketSender nativePacketSender, TextChatManager textChatManager) {
	}

	public void onScreenFreezeEnableDialogResult(boolean result, int agentID) {}
	public void onScreenCaptureRequestResult(int result, int agentID) {}
	public void onScreenCaptureLollipopRequest(int resultCode, Intent data, int agentID) {}
	public void onInviteAgentDialogResult(boolean result, int agentID) {}
	public void onServerResponseCusAgreeResult(int agentID, int type, int result) {}

	public void onInviteAgent (int nPacketLength) {}
	public void onStopApplication (int nPacketLength, String processName) {}
	public void onRemoveApplication (int nPacketLength, String processName) {}
	public void onGetApplicationList (int nPacketLength, int result) {}
	public void onGetProcessInfo (int nPacketLength) {}
	public void onGetProcessKill (int nPacketLength, int processId) {}
	public void onCutText (String cutText) {}
	public void onUrlPush (int nPacketLength, String url) {}
	public void onGetLogList (int nPacketLength, int totServices, int result) {}
	public void onFavoriteSetting (int nPacketLength, int result) {}
	public void onQuickSettingInfo (int nPacketLength, int result, int result2, int result3) {}
	public void onLollipopScreenCaptureRequest (int nPacketLength) {}
	public void onScreenCaptureRequest (int nPacketLength, int result, int result2) {}
	public void onScreenViewerResize (int nPacketLength, int width, int height) {}
	public void onGetSystemInfo (int nPacketLength) {}
	public void onClientRequestCusAgree (int nPacketLength, int result) {}
	public void onScreenFreezeEnable (int nPacketLength) {}
	public void onCameraShow (int nPacketLength) {}
	public void onAutoScreenRotateEnable (int nPacketLength, boolean bEnable) {}
	public void onSpeakerPhoneEnable (int nPacketLength, boolean bEnable) {}
	public void onGesture (int nPacketLength, int gestureType) {}
}
