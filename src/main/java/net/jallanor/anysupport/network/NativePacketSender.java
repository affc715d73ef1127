/*
 * Funnels outgoing packets for the native part through one unbounded queue drained by a single
 * background thread, so queued packets go out in the order they were put. Each public send method
 * except sendNativePartPacket builds a NativePartPacket, fills it with a mobile-extension or
 * system-message payload, and hands it to putNativePartPacket, which discards it unless the shared
 * session flag says a session is connected. start must run before anything is drained; stop
 * interrupts the thread and waits for it.
 */
package net.jallanor.anysupport.network;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.util.concurrent.LinkedBlockingQueue;

import net.jallanor.anysupport.Native.NativeAnySupport;
import net.jallanor.anysupport.Native.NativePartPacket;
import net.jallanor.anysupport.addoption.ApplicationManager;
import net.jallanor.anysupport.addoption.SystemInfoManager;
import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.core.AnySupportProperties.ScreenCaptureMethod;
import net.jallanor.anysupport.core.AnySupportProtocol;
import net.jallanor.anysupport.ui.customize.CustomResource;
import net.jallanor.anysupport.util.AnySupportLog;
import net.jallanor.anysupport.util.AnySupportUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class NativePacketSender {
	
	private static final String TAG = "PARK";

	/**
	 * Unbounded, so put never waits for space; the sender thread blocks on take until something
	 * arrives.
	 */
	private LinkedBlockingQueue<NativePartPacket> mSendPacektQueue;
	private SenderThread mSenderThread;
	
	private AnySupportProperties mAnySupportProperties;
	private NativeAnySupport mNativeAnySupport;
	
	public NativePacketSender (NativeAnySupport nativeAnySupport) {
		mNativeAnySupport = nativeAnySupport;
		mSendPacektQueue = new LinkedBlockingQueue<NativePartPacket>();
		// This thread is never started itself: start sees that it is not alive and replaces it
		// with a fresh one.
		mSenderThread = new SenderThread();
		mAnySupportProperties = AnySupportProperties.getInstance();
	}
	
	public void start (){
		// Drops packets left over from an earlier run before the sender starts draining again.
		mSendPacektQueue.clear();
		
		// a finished thread cannot be restarted, so a fresh one is started and kept for stop()
		if (!mSenderThread.isAlive()) {
			mSenderThread = new SenderThread();
			mSenderThread.start();
		}
	}
	
	public void stop (){
		// Interrupting wakes a thread blocked in take with InterruptedException, which ends its
		// loop; the queue is not cleared here.
		mSenderThread.interrupt();
		try {
			// Waits at most 3 seconds (3 * 1000 ms); if the thread has not ended by then, stop
			// returns anyway.
			mSenderThread.join(3 * 1000);
		} catch (InterruptedException e) {
			AnySupportLog.v(TAG, String.format("[Main] Stop Native Packet Sender Thread <error : %s>", e.toString()));
		}
	}
	
	public void putNativePartPacket (NativePartPacket nativePartPacket){
		// Packets offered while no session is connected are dropped silently, not kept for later.
		if (!mAnySupportProperties.mIsSessionConnected.get()) {
			return;
		}
		
		try {
			mSendPacektQueue.put(nativePartPacket);
		} catch (InterruptedException e) {
			AnySupportLog.v(TAG, String.format("[Main] Put Native Part Packet <error : %s>", e.toString()));
		}
	}
	
	private class SenderThread extends Thread{
		@Override
		public void run(){
			try {
				// The loop ends either on the interrupt flag being set between sends or on take
				// throwing InterruptedException.
				while (!Thread.currentThread().isInterrupted()) {
					sendNativePartPacket();
				}
			} catch (InterruptedException e) {
				AnySupportLog.v(TAG, String.format("[Main] Get Native Part Packet <error : %s>", e.toString()));
			}
		}
	}
	
	private void sendNativePartPacket () throws InterruptedException{
		// Blocks until a packet is queued; packets are sent on this thread one at a time.
		NativePartPacket nativePartPacket = mSendPacektQueue.take();
		
		mNativeAnySupport.sendDataToNativePart(nativePartPacket);
	}
	
	/**
	 * Sends directly on the caller's thread, bypassing the queue, its ordering and the
	 * session-connected check.
	 */
	public void sendNativePartPacket (NativePartPacket nativePartPacket) throws InterruptedException{
		AnySupportLog.v(TAG, String.format("[Main] sendNativePartPacket start"));
		
		mNativeAnySupport.sendDataToNativePart(nativePartPacket);
		
		AnySupportLog.v(TAG, String.format("[Main] sendNativePartPacket end"));
	}
	
	public void sendScreenPowerOff (byte bEnable){
		NativePartPacket nativePatPacket = new NativePartPacket(-1);
		
		nativePatPacket.setMobileExtensionPacket(AnySupportProtocol.mobileExtensionServerMsgDefs.SCREEN_POWER_OFF, bEnable);
		
		putNativePartPacket(nativePatPacket);
	}
	
	public void sendSpeakerPhoneStatusChanged (byte bEnable){
		NativePartPacket nativePartPacket = new NativePartPacket(-1);
		
		nativePartPacket.setMobileExtensionPacket(AnySupportProtocol.mobileExtensionServerMsgDefs.SPEAKER_PHONE_CHAGED, bEnable);
		
		putNativePartPacket(nativePartPacket);
	}
	
	/**
	 * Queues two packets in order: the remove result carrying the package name, then a system
	 * message with command 9 whose JSON holds the app name looked up for that package.
	 */
	public void sendApplicationRemoved (String packageName, Context context){
		NativePartPacket nativePartPacket = new NativePartPacket(-1);
		
		nativePartPacket.setMobileExtensionPacket(AnySupportProtocol.mobileExtensionServerMsgDefs.APPLICATION_ITEM_REMOVE_RESULT, packageName);
		
		putNativePartPacket(nativePartPacket);
		
		JSONObject jsonSendData = new JSONObject();

		// If building the JSON fails, only the second packet is skipped; the first is already
		// queued.
		try {
			jsonSendData.put("app_name", ApplicationManager.getAppNameByPackage(context.getApplicationContext(), packageName));
            
			nativePartPacket = new NativePartPacket(-1);
			
			nativePartPacket.setSystemMessagePacket(9, jsonSendData.toString());
			
			putNativePartPacket(nativePartPacket);
		} catch (JSONException e) {
			AnySupportLog.v(TAG, String.format("[Main] Send Application Removed <error : %s>", e.toString()));
		}
	}
	
	public void sendMobileInit (Context context, int width, int height, boolean bInvited){
		try {
			// Stores the current orientation in the shared properties before the message is built;
			// the orientation is read again for defaultOrientation.
			mAnySupportProperties.mDefaultOrientation = AnySupportUtil.getCurrentOrientation(context);

			JSONObject jObject = new JSONObject();
			jObject.put("speakerphoneon", AnySupportUtil.isSpeakerphoneOn(context));
			jObject.put("width", width);
			jObject.put("height", height);
			jObject.put("FTRootFolder", "/");
			
			jObject.put("SDCardFolder", Environment.getExternalStorageDirectory().getAbsolutePath());
			jObject.put("networktype", SystemInfoManager.getNetworkType(context));
			// True for four capture methods: ADDON_SERVICE plus the DEDIACATED_APP, ELM and
			// ELM_OLD variants.
			jObject.put("addonSupported", (mAnySupportProperties.mScreenCaptureMethod == ScreenCaptureMethod.SCREEN_CAPTURE_ADDON_SERVICE
					|| mAnySupportProperties.mScreenCaptureMethod == ScreenCaptureMethod.SCREEN_CAPTURE_SAMSUNG_DEDIACATED_APP
					|| mAnySupportProperties.mScreenCaptureMethod == ScreenCaptureMethod.SCREEN_CAPTURE_SAMSUNG_ELM
					|| mAnySupportProperties.mScreenCaptureMethod == ScreenCaptureMethod.SCREEN_CAPTURE_SAMSUNG_ELM_OLD));
			jObject.put("speakerPhoneEnable", SystemInfoManager.insertedUsim(context));
			
			// lollipopScreenControl is true for LOLLIPOP capture when isLollipopControl allows it,
			// or for LOLLIPOP_SAMSUNG when the manufacturer string matches case-insensitively;
			// every other combination gives false.
			if (mAnySupportProperties.mScreenCaptureMethod == ScreenCaptureMethod.SCREEN_CAPTURE_LOLLIPOP
					&& AnySupportProperties.isLollipopControl()) {
				jObject.put("lollipopScreenControl", true);
			} else if (mAnySupportProperties.mScreenCaptureMethod == ScreenCaptureMethod.SCREEN_CAPTURE_LOLLIPOP_SAMSUNG
					&& AnySupportProperties.getManufacturer().equalsIgnoreCase("samsung")) {
				jObject.put("lollipopScreenControl", true);
			} else {
				jObject.put("lollipopScreenControl", false);
			}
			jObject.put("lollipopScreenshotSupported", 
					(mAnySupportProperties.mScreenCaptureMethod == ScreenCaptureMethod.SCREEN_CAPTURE_LOLLIPOP
					|| mAnySupportProperties.mScreenCaptureMethod == ScreenCaptureMethod.SCREEN_CAPTURE_LOLLIPOP_SAMSUNG));
			jObject.put("lollipopScreenCaptureStarted", mAnySupportProperties.mLollipopScreenCaptureStarted);
			// Multi-touch is offered for add-on capture, or for LOLLIPOP capture only when the
			// manufacturer check fails; for example LOLLIPOP on a matching manufacturer gives
			// false.
			jObject.put("multitouchEnable", (mAnySupportProperties.mScreenCaptureMethod == ScreenCaptureMethod.SCREEN_CAPTURE_ADDON_SERVICE
					|| (mAnySupportProperties.mScreenCaptureMethod == ScreenCaptureMethod.SCREEN_CAPTURE_LOLLIPOP
							&& !AnySupportProperties.getManufacturer().equalsIgnoreCase("samsung"))));
			jObject.put("mainAppVersion", AnySupportUtil.getApplicationVersion(context, context.getPackageName()));
			jObject.put("defaultOrientation", AnySupportUtil.getCurrentOrientation(context));
			jObject.put("androidSDKVersion", Build.VERSION.SDK_INT);
			
			jObject.put("isInvited", bInvited);
			
			jObject.put("useFileTransferComplete", CustomResource.isUseFileTransferComplete());
			
			// These two keys are absent, not false, unless IsSamsungLifeVer returns true.
			if (CustomResource.IsSamsungLifeVer()) {
				jObject.put("useAskRecoding", true);
				jObject.put("useRotateByAgent", true);
			}
			
			AnySupportLog.v(TAG, String.format("[Main] mobile init <data : %s>", jObject.toString()));
			
			NativePartPacket nativePatPacket = new NativePartPacket(-1);
			// Goes through the queue like the other messages, so it is lost if sent before the
			// session flag is set.
			nativePatPacket.setMobileExtensionPacket(AnySupportProtocol.mobileExtensionServerMsgDefs.MOBILE_INIT, jObject.toString());
			putNativePartPacket(nativePatPacket);
		} catch (JSONException e) {
			AnySupportLog.v(TAG, String.format("[Main] mobile init <error : %s>", e.toString()));
		}
	}
	
	public void sendOrientation (byte orientation){
		NativePartPacket nativePatPacket = new NativePartPacket(-1);
		
		nativePatPacket.setMobileExtensionPacket(AnySupportProtocol.mobileExtensionServerMsgDefs.SCREEN_ORIENTATION_CHANGED, orientation);
		
		putNativePartPacket(nativePatPacket);
	}
	
	public void sendPause (boolean bPause){
		NativePartPacket nativePatPacket = new NativePartPacket(-1);
		
		// The boolean is sent as one byte: true becomes 1, false becomes 0.
		nativePatPacket.setMobileExtensionPacket(AnySupportProtocol.mobileExtensionServerMsgDefs.SCREEN_FREEZE_ONOFF, (byte)(bPause ? 1 : 0));
		
		putNativePartPacket(nativePatPacket);
	}
	
	public void sendImage (byte[] byImage){
		NativePartPacket nativePatPacket = new NativePartPacket(-1);
		
		nativePatPacket.setMobileExtensionPacket(AnySupportProtocol.mobileExtensionServerMsgDefs.SCREEN_CAPTURE, byImage);
		
		putNativePartPacket(nativePatPacket);
	}
}
