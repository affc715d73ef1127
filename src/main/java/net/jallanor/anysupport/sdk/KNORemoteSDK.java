/*
 * Drives a remote-support session from the client side by binding a background service and
 * exchanging Messenger messages with it. init picks an addon package and a core manager from the
 * device manufacturer; start then binds the service, reuses an existing binding, or asks the live
 * session to invite an agent. Once bound, the client registers its reply messenger and requests
 * screen-capture preparation. Replies reach MainMessageHandler and move a chain forward: capture
 * granted, init-success callback, AP2P connect request, connect-result callback. The event
 * listener must be set before any reply or send failure, because every callback dereferences it
 * without a null check.
 */
package net.jallanor.anysupport.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import net.jallanor.anysupport.Native.NativeAnySupport;
import net.jallanor.anysupport.addoption.ProcessManager;
import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.core.coremanager.CoreAddonServiceManager;
import net.jallanor.anysupport.core.coremanager.CoreLollipopScreenCaptureManager;
import net.jallanor.anysupport.core.coremanager.CoreManager;
import net.jallanor.anysupport.service.AnySupportMainService;
import net.jallanor.anysupport.service.AnySupportMainServiceIPCProtocol;
import net.jallanor.anysupport.ui.customize.CustomResource;
import net.jallanor.anysupport.util.AnySupportLog;
import net.jallanor.anysupport.util.AnySupportUtil;

public class KNORemoteSDK implements CoreManager.CoreManagerListener {
	//Constants
	final private static String TAG = "Dorin";

	//Service
	private Messenger mServiceMessenger;
	/**
	 * Set from the boolean that bindService returns, so unbindService is only called for a binding
	 * the system accepted.
	 */
	private boolean mServiceBound; // from bindService until unbindService

	//Etc
	private Context mContext;
	/**
	 * Cleared by start and set by the first disconnect reply, so later disconnect notifications
	 * within the same session produce no second callback.
	 */
	private boolean mDisconnected = false;
	private KNORemoteSDKEvent mKNORemoteSDKEvent;

	private AnySupportProperties mAnySupportProperties;

	private ProcessManager mProcessManager;

	/**
	 * Saved by start and read only in connectAP2P, which runs asynchronously after the service
	 * grants screen capture.
	 */
	private String mAp2pIP;
	private int mAp2pPort;
	private int mServerNum;

	//Main Handler
	private MainMessageHandler mMainHandler = new MainMessageHandler(this);
	private Messenger mMainMessenger = new Messenger(mMainHandler);
	private AnysupportServiceConnection mAnysupportServiceConnection = new AnysupportServiceConnection();

	@Override
	public void onCoreEventManagerPrepareResult(boolean result) {
	}


	/**
	 * Must run before start or release, which use mContext, mAnySupportProperties and
	 * mCoreManager2. The manufacturer string is matched case-insensitively, so "Samsung" selects
	 * the samsung package, and an unlisted manufacturer falls back to the rockchip package.
	 */
	public void init(Context context) {
		mContext = context;
		mAnySupportProperties = AnySupportProperties.getInstance();

		if(AnySupportProperties.getManufacturer().equalsIgnoreCase("samsung"))
			mAnySupportProperties.mAddonPackageName = "net.jallanor.anysupport.addon";
		else if(AnySupportProperties.getManufacturer().equalsIgnoreCase("LGE"))
			mAnySupportProperties.mAddonPackageName = "net.jallanor.anysupport.addon.LG";
		else if(AnySupportProperties.getManufacturer().equalsIgnoreCase("bluebird"))
			mAnySupportProperties.mAddonPackageName = "net.jallanor.anysupport.addon.bluebird";
		else if(AnySupportProperties.getManufacturer().equalsIgnoreCase("rockchip"))
			mAnySupportProperties.mAddonPackageName = "net.jallanor.anysupport.addon.rockchip";
		else if(AnySupportProperties.getManufacturer().equalsIgnoreCase("NEXELL"))
			mAnySupportProperties.mAddonPackageName = "net.jallanor.anysupport.addon.NEXELL";
		else if(AnySupportProperties.getManufacturer().equalsIgnoreCase("KRIZER"))
			mAnySupportProperties.mAddonPackageName = "net.jallanor.anysupport.addon.krizer";
		else if(AnySupportProperties.getManufacturer().equalsIgnoreCase("imuz"))
			mAnySupportProperties.mAddonPackageName = "net.jallanor.anysupport.addon.imuz";
		else if(AnySupportProperties.getManufacturer().equalsIgnoreCase("posbank"))
			mAnySupportProperties.mAddonPackageName = "net.jallanor.anysupport.addon.posbank";
		else if(AnySupportProperties.getManufacturer().equalsIgnoreCase("quber"))
			mAnySupportProperties.mAddonPackageName = "net.jallanor.anysupport.addon.quber";
		else
			mAnySupportProperties.mAddonPackageName = "net.jallanor.anysupport.addon.rockchip";

		mAnySupportProperties.getScreenCaptureMethod(context);

		if(AnySupportProperties.getManufacturer().equalsIgnoreCase("samsung")) {
			//Samsung ELM
			AnySupportUtil.activateElm(mContext, false);
		}

		// Samsung, LGE, NEXELL and KRIZER always get the addon service manager; any other
		// manufacturer gets the Lollipop capture manager only in the KICC build.
		if(AnySupportProperties.getManufacturer().equalsIgnoreCase("samsung") ||
				AnySupportProperties.getManufacturer().equalsIgnoreCase("LGE") ||
				AnySupportProperties.getManufacturer().equalsIgnoreCase("NEXELL") ||
				AnySupportProperties.getManufacturer().equalsIgnoreCase("KRIZER"))
			mAnySupportProperties.mCoreManager2 = new CoreAddonServiceManager(mContext, this);
		else {
			if (CustomResource.isKiccVer()) // KICC version uses Lollipop screen capture
				mAnySupportProperties.mCoreManager2 = new CoreLollipopScreenCaptureManager(mContext, this);
			else
				mAnySupportProperties.mCoreManager2 = new CoreAddonServiceManager(mContext, this);
		}

		// NEXELL and KRIZER devices skip prepare here, and this class ignores the prepare result
		// because onCoreEventManagerPrepareResult is empty.
		if(!AnySupportProperties.getManufacturer().equalsIgnoreCase("NEXELL") && !AnySupportProperties.getManufacturer().equalsIgnoreCase("KRIZER"))
			mAnySupportProperties.mCoreManager2.prepare();
	}

	public void setJallanorAVCEvent(KNORemoteSDKEvent KNORemoteSDKEvent) {
		mKNORemoteSDKEvent = KNORemoteSDKEvent;
	}

	public AnySupportProperties getAnySupportProperties() {
		return mAnySupportProperties;
	}

	/**
	 * Picks one of three paths. A native session plus a held messenger leads to an agent invite. A
	 * running service with a held messenger leads to a dummy connection while connecting, or else
	 * a direct capture request. Anything else starts a fresh bind, and the flow continues in
	 * onServiceConnected.
	 */
	public void start(String ap2p_ip, int ap2p_port, int servernum, int connection_type) {
		mDisconnected = false;

		mAp2pIP = ap2p_ip;
		mAp2pPort = ap2p_port;
		mServerNum = servernum;

		NativeAnySupport nativeAnysupport = new NativeAnySupport(mContext);
		boolean isAlreadyRunning = nativeAnysupport.isRunning();
		boolean isConnecting = nativeAnysupport.isConnecting();

		// A running native session counts only if this instance still holds a messenger; after
		// onServiceDisconnected it is null, so start falls through to a fresh bind.
		isAlreadyRunning = isAlreadyRunning && (mServiceMessenger != null);

		AnySupportLog.v(TAG, String.format("[Main] start <ip : %s><port : %d><servernum : %d><connection type : %d><isAlreadyRunning : %b><isConnecting : %b>", ap2p_ip, ap2p_port, servernum, connection_type, isAlreadyRunning, isConnecting));


		if (!isAlreadyRunning) {
			if(AnySupportUtil.isServiceRunning(mContext, "net.jallanor.anysupport.service.AnySupportMainService") && mServiceMessenger != null) {
				AnySupportLog.v(TAG, String.format("[Main] AnySupportMainService is already running"));

				if(isConnecting) {
					AnySupportLog.v(TAG, String.format("[Main] dummyConnection <ip : %s><port : %d><servernum : %d>", ap2p_ip, ap2p_port, servernum));
					Message msg = Message.obtain(null, AnySupportMainServiceIPCProtocol.MSG_DUMMY_CONNECTION); // dummy connection
					msg.replyTo = mMainMessenger;
					msg.arg1 = connection_type;
					sendToServiceMessenger(msg);
				} else {
					mAnySupportProperties.mConnectionType = connection_type;
					// Registration already happened on the existing binding, so the flow can go
					// straight to capture preparation.
					prepareScreenCaptureRequest();
				}

			} else {
				//새롭게 Service Run 하는 경우.
				mAnySupportProperties.mConnectionType = connection_type;
				bindAnySupportService();
			}
		} else {
			//Process가 살아있는 상태에서 SDK 사용자의 실수로 다시 이 함수가 실행되는 경우에는 invite agent 를 보내도록 하자.
			AnySupportLog.v(TAG, String.format("[Main] inviteAgent <ip : %s><port : %d><servernum : %d>", ap2p_ip, ap2p_port, servernum));
			Message msg  = Message.obtain(null, AnySupportMainServiceIPCProtocol.MSG_INVITE_AGENT); // invite agent
			msg.replyTo = mMainMessenger;
			msg.arg1 = connection_type;
			sendToServiceMessenger(msg);
		}
	}

	/**
	 * Fire-and-forget: with no messenger, the send only unbinds and returns false, and no callback
	 * reports it.
	 */
	public void stop() {
		Message msg = Message.obtain(null, 6); // end connection
		sendToServiceMessenger(msg);
	}

	public void pjhtest() {
		mProcessManager = new ProcessManager();

		mProcessManager.updateProcessInfo(mContext);
		ArrayList<String> processInfoList = mProcessManager.getProcessJsonData();
		for(String data : processInfoList) {
			Log.e(TAG, String.format("[Main]  <getProcessJsonData : %s>", data));
		}
	}

	/**
	 * Sends the unregister message (when a messenger is held) and unbinds before releasing the
	 * core manager created by init.
	 */
	public void release() {
		stopAnySupportService();

		mAnySupportProperties.mCoreManager2.release();
	}

	private void prepareScreenCaptureRequest() {
		Message msg = Message.obtain(null, AnySupportMainServiceIPCProtocol.MSG_REQ_PREPARE_SCREEN_CAPTURE); // screen capture request

		// Any send failure is reported to the listener as an init failure with code 0.
		if(!sendToServiceMessenger(msg)) {
			mKNORemoteSDKEvent.OnInitFail(0);
		}
	}

	public void activateElm() {
		Log.d(TAG, "KNORemoteSDK activateElm.");

		Message msg = Message.obtain(null, 30); // activate ELM
		if(!sendToServiceMessenger(msg)) {
			Log.d(TAG, "KNORemoteSDK activateElm fail.");
			mKNORemoteSDKEvent.OnInitFail(0);
		}
	}

	public void installApplication(String body) {
		mAnySupportProperties.mCoreManager2.installApplication(body);
	}

	private void resElmActivate(boolean result) {
		AnySupportLog.v(TAG, "[Main] resElmActivate <result : " + result + ">");

		// A successful ELM activation result is what allows the screen-capture request to go out.
		if (result) {
			prepareScreenCaptureRequest();
		} else
			mKNORemoteSDKEvent.OnInitFail(0);
	}

	private void resScreenCaptureRequest(boolean isGranted) {
		if (isGranted) {
			mKNORemoteSDKEvent.OnInitSuccess(0);

			connectAP2P();
		} else
			mKNORemoteSDKEvent.OnInitFail(0);
	}

	/**
	 * Packs the address, port and server number saved by start into a Bundle under fixed keys for
	 * the service.
	 */
	private void connectAP2P() {
		AnySupportLog.v(TAG, "[Main] connectAP2P");

		Message msg = Message.obtain(null, AnySupportMainServiceIPCProtocol.MSG_AP2P_CONNECT); // connect AP2P

		Bundle bundle = new Bundle();
		bundle.putString("ap2p_ip", mAp2pIP);
		bundle.putInt("ap2p_port", mAp2pPort);
		bundle.putInt("servernum", mServerNum);

		msg.obj = bundle;

		if(!sendToServiceMessenger(msg))
			mKNORemoteSDKEvent.OnInitFail(0);

	}

	private void resConnectAP2P(boolean result) {
		if(result)
			mKNORemoteSDKEvent.OnConnectSuccess(0);
		else
			mKNORemoteSDKEvent.OnConnectFail(0);
	}

	/**
	 * Also runs when the service reports a disconnect while the flag is still clear, so the first
	 * report alone decides which callback fires.
	 */
	private void resDisconnected(boolean result) {
		AnySupportLog.v(TAG, String.format("[Main]resDisconnected <%b>", result));
		if (mDisconnected) {
			// Ignore a repeated disconnect notification.
			return;
		}

		mDisconnected = true;

		// The end-connection message goes out before the listener hears of it, and the sleep holds
		// the handler's thread for 500 ms.
		if(result)	{
			stop();

			// Give the processor time to shut down before notifying.
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			//네트워크 단절이 아닌 Agent가 접속을 해체한 경우에 사용
			mKNORemoteSDKEvent.onDisconnectByAgent(0);
		} else {
			mKNORemoteSDKEvent.onDisconnect(0);
		}


	}

	private void resCTOSReady() {
		AnySupportLog.v(TAG, "[Main] resCTOSReady");
		mKNORemoteSDKEvent.onCTOSReady();
	}

	private void startAnySupportService() {
		AnySupportLog.v(TAG, "[Main] startAnySupportService");
		Intent intent = new Intent(mContext, AnySupportMainService.class);
		mContext.startService(intent);
	}

	private void stopAnySupportService() {
		unbindAnySupportService();
	}

	private void bindAnySupportService() {
		AnySupportLog.v(TAG, "[Main] bindAnySupportService");
		Intent intent = new Intent(mContext, AnySupportMainService.class);
		mServiceBound = mContext.bindService(intent, mAnysupportServiceConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Unregister is sent while the messenger is still set. It is cleared afterwards so later sends
	 * fail fast. The binding is released even when the service went away and cleared the messenger.
	 */
	private void unbindAnySupportService() {
		if(mServiceMessenger != null) {
			Message msg = Message.obtain(null, AnySupportMainServiceIPCProtocol.MSG_UNREGISTER_CLIENT); // unregister client
			msg.replyTo = mMainMessenger;
			sendToServiceMessenger(msg);
		}
		if(mServiceBound) {
			mContext.unbindService(mAnysupportServiceConnection);
			mServiceBound = false;
			mServiceMessenger = null;
		}
	}

	/**
	 * Returns true only when send did not throw; with no messenger it unbinds and returns false
	 * without sending.
	 */
	private boolean sendToServiceMessenger(Message msg) {
		boolean isSuccess = false;

		if(mServiceMessenger == null) {
			stopAnySupportService();
			return isSuccess;
		}

		// Kept in a local so the catch block can check which message failed.
		int what = msg.what;
		try {
			AnySupportLog.v(TAG, String.format("[Main -> Service] mServiceMessenger start <message : %d>", msg.what));
			mServiceMessenger.send(msg);
			AnySupportLog.v(TAG, String.format("[Main -> Service] mServiceMessenger end <message : %d>", msg.what));

			isSuccess = true;
		} catch (RemoteException e) {
			//Bind된 AnySupportService가 죽었을 경우에 RemoteException발생 (System으로 부터 Kill된 경우)
			// The unregister message is sent while unbinding, so don't unbind again for it.
			if (what != AnySupportMainServiceIPCProtocol.MSG_UNREGISTER_CLIENT)
				stopAnySupportService();
			AnySupportLog.v(TAG, String.format("[Main -> Service] Send to Service <error : %s>", e.toString()));
		}

		return isSuccess;
	}

	/**
	 * The flags in arg1 are read differently per message. ELM and disconnect count as true only
	 * when arg1 is exactly 1, capture counts as granted for any nonzero value, and AP2P compares
	 * against ConnectionOK. For example, arg1 = 2 grants capture but reads as a false disconnect
	 * result. Unknown message codes are ignored.
	 */
	private void HandleMainMessage(Message msg) {
		switch(msg.what) {
			case 31 : // ELM activation result
				resElmActivate((msg.arg1 == 1) ? true : false);
				break;
			case AnySupportMainServiceIPCProtocol.MSG_DISCONNECTED : // disconnected
				resDisconnected((msg.arg1 == 1) ? true : false);
				break;
			case AnySupportMainServiceIPCProtocol.MSG_RES_PREPARE_SCREEN_CAPTURE : // screen capture request result
				resScreenCaptureRequest((msg.arg1 != 0) ? true : false);
				break;
			case AnySupportMainServiceIPCProtocol.MSG_CTOS_READY : // CTOS ready
				resCTOSReady();
				break;
			case AnySupportMainServiceIPCProtocol.MSG_AP2P_CONNECT_RESULT : // AP2P connection result
				resConnectAP2P((msg.arg1 == AnySupportMainServiceIPCProtocol.ConnectionOK) ? true : false);
				break;
		}
	}

	private class AnysupportServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			AnySupportLog.v(TAG, "[Main] AnySupportService - onServiceConnected");
			mServiceMessenger = new Messenger(service);

			Message msg = Message.obtain(null, AnySupportMainServiceIPCProtocol.MSG_REGISTER_CLIENT); // register client
			msg.replyTo = mMainMessenger;

			// Registering first gives the service the reply messenger before any request. If that
			// send fails, the catch unbinds and clears the messenger, so the next line's request
			// fails and reports OnInitFail.
			sendToServiceMessenger(msg);

			prepareScreenCaptureRequest();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			AnySupportLog.v(TAG, "[Main] AnySupportService - onServiceDisconnected");
			// mServiceBound stays true here, so the next start sees no messenger and binds again.
			mServiceMessenger = null;
		}
	}

	/**
	 * Holds the SDK weakly so messages queued on the handler don't keep it alive; any that arrive
	 * after it is collected are dropped.
	 */
	private static class MainMessageHandler extends Handler {
		private final WeakReference<KNORemoteSDK> mKNORemoteSDK;

		public MainMessageHandler(KNORemoteSDK KNORemoteSDK) {
			mKNORemoteSDK = new WeakReference<>(KNORemoteSDK);
		}

		@Override
		public void handleMessage(Message msg) {
			KNORemoteSDK sdk = mKNORemoteSDK.get();
			if (sdk != null) {
				sdk.HandleMainMessage(msg);
			}
		}
	}

	//CoreManager Interface
	@Override
	public void onLollipopScreenChanged(byte[] pixels, int imgFormat, int image_width, int image_length) {

	}

}
