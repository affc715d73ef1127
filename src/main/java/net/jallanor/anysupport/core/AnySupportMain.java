package net.jallanor.anysupport.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.ArrayList;

import net.jallanor.anysupport.Native.NativeAnySupport;
import net.jallanor.anysupport.Native.NativePartPacket;
import net.jallanor.anysupport.Native.NativeThreadParameter;
import net.jallanor.anysupport.addon.ScreenFormatData;
import net.jallanor.anysupport.addoption.AddOptionManager;
import net.jallanor.anysupport.addoption.ApplicationManager;
import net.jallanor.anysupport.addoption.appacesscontrol.AppAccessManager;
import net.jallanor.anysupport.addoption.chat.TextChatManager;
import net.jallanor.anysupport.core.AnySupportProperties.ScreenCaptureMethod;
import net.jallanor.anysupport.core.control.ControlManager;
import net.jallanor.anysupport.core.coremanager.CoreAddonServiceManager;
import net.jallanor.anysupport.core.coremanager.CoreLollipopScreenCaptureManager;
import net.jallanor.anysupport.core.coremanager.CoreManager;
import net.jallanor.anysupport.filetransfer.FileTransferManager;
import net.jallanor.anysupport.network.NativePacketSender;
import net.jallanor.anysupport.network.NativePartDrawEventListener;
import net.jallanor.anysupport.network.NativePartSessionEventListener;
import net.jallanor.anysupport.network.NativePartTranceiver;
import net.jallanor.anysupport.network.kms.KMSConnection;
import net.jallanor.anysupport.network.kms.KMSConnectionListener;
import net.jallanor.anysupport.service.AnySupportMainService;
import net.jallanor.anysupport.service.AnySupportMainServiceIPCProtocol;
import net.jallanor.anysupport.service.Monitoring;
import net.jallanor.anysupport.ui.customize.MainActivity;
import net.jallanor.anysupport.util.AnySupportLog;
import net.jallanor.anysupport.util.AnySupportUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The session engine behind AnySupportMainService. Bound clients (MainActivity, KNORemoteSDK)
 * talk to it through the handler of getComponetMessageHandler and get every answer. A session
 * runs: web server (KMS address for the access code) -> KMS -> relay link (NativeAnySupport) ->
 * connected -> ended by either side. Callbacks of the KMS and relay threads are carried over to
 * the main thread, so the session state changes on that thread alone.
 */
public class AnySupportMain implements NativePartSessionEventListener, NativePartDrawEventListener, KMSConnectionListener,
        CoreManager.CoreManagerListener, Monitoring.MonitoringListener, AppAccessManager.AppAccessManagerListener,
        AddOptionManager.AddOptionManagerListener {

    private static final String TAG = "PARK";

    /**
     * How long the service waits for EndFragment before it stops itself.
     */
    private static final long END_FRAGMENT_WAIT = 3000;

    private Context mContext;
    private AnySupportMainService mService;
    private Handler mMainHandler;
    private ComponentMessageHandler mComponentMessageHandler;
    private ArrayList<Messenger> mClients = new ArrayList<Messenger>();
    private AnySupportProperties mAnySupportProperties = AnySupportProperties.getInstance();

    private NativeAnySupport mNativeAnySupport;
    private NativePartTranceiver mNativePartTranceiver;
    private NativePacketSender mNativePacketSender;
    private volatile KMSConnection mKMSConnection;
    private Monitoring mMonitoring;
    private ElmReceiver mElmReceiver;

    private volatile boolean mIsConnectCanceled = false;

    public AnySupportMain(Context context, AnySupportMainService service, Handler mainHandler) {
        mContext = context;
        mService = service;
        mMainHandler = mainHandler;
        mComponentMessageHandler = new ComponentMessageHandler(mainHandler.getLooper());
    }

    /**
     * Reads the build's crypt and dedicated-app settings, creates the session's managers and
     * registers them with the tranceiver, which needs every listener before the first event.
     */
    public void init(Context context) {
        mContext = context;
        mAnySupportProperties.determineCryptUse(context);
        mAnySupportProperties.determineDediacatedApp(context);

        mNativeAnySupport = new NativeAnySupport(context);
        mNativePartTranceiver = new NativePartTranceiver();
        NativeAnySupport.setNativePartEventListener(mNativePartTranceiver);
        mNativePacketSender = new NativePacketSender(mNativeAnySupport);

        mAnySupportProperties.mTextChatManager = new TextChatManager(mNativePacketSender, context, mMainHandler);
        mAnySupportProperties.mFileTransferManager = new FileTransferManager(context, mNativePacketSender, mAnySupportProperties.mTextChatManager);
        mAnySupportProperties.mAddOptionManager = new AddOptionManager(context, mNativePacketSender, mAnySupportProperties.mTextChatManager);
        mAnySupportProperties.mControlManager = new ControlManager(context);

        mNativePartTranceiver.SetNativePartSessionEventListener(this);
        mNativePartTranceiver.SetNativePartControlEventListener(mAnySupportProperties.mControlManager);
        mNativePartTranceiver.SetNativePartDrawEventListener(this);
        mNativePartTranceiver.SetNativePartTextChatEventListener(mAnySupportProperties.mTextChatManager);
        mNativePartTranceiver.SetNativePartAddOptionEventListener(mAnySupportProperties.mAddOptionManager);
        mNativePartTranceiver.SetNativePartFileTransferListener(mAnySupportProperties.mFileTransferManager);

        mMonitoring = new Monitoring(context, this);
        mAnySupportProperties.mAddOptionManager.setMonitoring(mMonitoring);
        mAnySupportProperties.mAddOptionManager.setAddOptionManagerListener(this);
    }

    public Handler getComponetMessageHandler() {
        return mComponentMessageHandler;
    }

    public void release() {
        mIsConnectCanceled = true;
        stopSession();
        mAnySupportProperties.mIsConnected.set(false);

        if (mAnySupportProperties.mCoreManager != null) {
            mAnySupportProperties.mCoreManager.release();
            mAnySupportProperties.mCoreManager = null;
        }
        if (mElmReceiver != null) {
            mContext.unregisterReceiver(mElmReceiver);
            mElmReceiver = null;
        }
        mClients.clear();
    }

    public void onRotateEvent(int orientation, int rotation) {
        mAnySupportProperties.mCurruntRotation = rotation;
        mNativePacketSender.sendOrientation((byte) AnySupportUtil.getCurrentOrientation(mContext));
    }

    public void onPowerEvent(boolean isScreenOff) {
        mNativePacketSender.sendScreenPowerOff((byte) (isScreenOff ? 1 : 0));
    }

    /**
     * The add-on app just installed brings the app to the front (answer 3); an app removed during
     * a session is reported to the supporter.
     */
    public void onPackageEvent(String action, String packageName) {
        if (Intent.ACTION_PACKAGE_ADDED.equals(action) && packageName.equals(mAnySupportProperties.getAddonPackageName())) {
            sendToClients(AnySupportMainServiceIPCProtocol.MSG_ADDON_INSTALLED, 0);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            mNativePacketSender.sendApplicationRemoved(packageName, mContext);
        }
    }

    private class ComponentMessageHandler extends Handler {
        ComponentMessageHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            AnySupportLog.v(TAG, String.format("[Main] component message <what : %d><arg1 : %d>", msg.what, msg.arg1));

            switch (msg.what) {
                case AnySupportMainServiceIPCProtocol.MSG_REGISTER_CLIENT: // register client
                    addClient(msg.replyTo);
                    break;
                case AnySupportMainServiceIPCProtocol.MSG_UNREGISTER_CLIENT: // unregister client
                    mClients.remove(msg.replyTo);
                    break;
                case AnySupportMainServiceIPCProtocol.MSG_REQ_PREPARE_SCREEN_CAPTURE: // prepare screen capture
                    prepareScreenCapture();
                    break;
                case AnySupportMainServiceIPCProtocol.MSG_KMS_CONNECT: // connect with the access code
                    connectKms(msg.arg1);
                    break;
                case AnySupportMainServiceIPCProtocol.MSG_CANCEL_CONNECT: // cancel connecting
                    mIsConnectCanceled = true;
                    stopSession();
                    break;
                case 6: // end the session
                    if (mAnySupportProperties.mIsConnected.get()) {
                        endSession(0);
                    } else {
                        mIsConnectCanceled = true;
                        stopSession();
                    }
                    break;
                case AnySupportMainServiceIPCProtocol.MSG_PAUSE: // pause 1 / resume 0
                    mNativePacketSender.sendPause(msg.arg1 == 1);
                    break;
                case AnySupportMainServiceIPCProtocol.MSG_AP2P_CONNECT: { // relay link without the KMS
                    Bundle bundle = (Bundle) msg.obj;
                    mAnySupportProperties.mAp2pIP = bundle.getString("ap2p_ip");
                    mAnySupportProperties.mAp2pPort = bundle.getInt("ap2p_port");
                    mAnySupportProperties.mServerNum = bundle.getInt("servernum");
                    mIsConnectCanceled = false;
                    startNativePart(false);
                    break;
                }
                case AnySupportMainServiceIPCProtocol.MSG_INVITE_AGENT: // invite a supporter
                    addClient(msg.replyTo);
                    onSessionInvited(msg.arg1);
                    break;
                case AnySupportMainServiceIPCProtocol.MSG_DUMMY_CONNECTION: // join the connection under way
                    addClient(msg.replyTo);
                    onDummyConnection(msg.arg1);
                    break;
                case 30: // activate ELM
                    activateElm();
                    break;
            }
        }
    }

    private void addClient(Messenger client) {
        if (client != null && !mClients.contains(client)) {
            mClients.add(client);
        }
    }

    /**
     * Every client gets every answer and reads the ones it knows. A client whose process is gone
     * is dropped.
     */
    private void sendToClients(int what, int arg1) {
        for (int i = mClients.size() - 1; i >= 0; i--) {
            try {
                mClients.get(i).send(Message.obtain(null, what, arg1, 0));
            } catch (RemoteException e) {
                mClients.remove(i);
            }
        }
    }

    private void postToMain(Runnable runnable) {
        mMainHandler.post(runnable);
    }

    // Screen capture

    /**
     * Answers 4 with 1 when the capture method of AnySupportProperties can be used. The Samsung
     * methods capture through Knox, which InitFragment has activated already.
     */
    private void prepareScreenCapture() {
        if (mAnySupportProperties.mCoreManager != null) {
            mAnySupportProperties.mCoreManager.release();
            mAnySupportProperties.mCoreManager = null;
        }

        switch (mAnySupportProperties.mScreenCaptureMethod) {
            case SCREEN_CAPTURE_ADDON_SERVICE:
                mAnySupportProperties.mCoreManager = new CoreAddonServiceManager(mContext, this);
                break;
            case SCREEN_CAPTURE_LOLLIPOP:
            case SCREEN_CAPTURE_LOLLIPOP_SAMSUNG:
                mAnySupportProperties.mCoreManager = new CoreLollipopScreenCaptureManager(mContext, this);
                break;
            case SCREEN_CAPTURE_NOT_PERMITTED:
                onCoreEventManagerPrepareResult(false);
                return;
            default:
                onCoreEventManagerPrepareResult(true);
                return;
        }
        mAnySupportProperties.mCoreManager.prepare();
    }

    @Override
    public void onCoreEventManagerPrepareResult(boolean result) {
        AnySupportLog.v(TAG, String.format("[Main] prepare screen capture <method : %s><result : %b>", mAnySupportProperties.mScreenCaptureMethod, result));
        sendToClients(AnySupportMainServiceIPCProtocol.MSG_RES_PREPARE_SCREEN_CAPTURE, result ? 1 : 0);
    }

    /**
     * Stand-in: the frames were the native library's to encode and send. The relay link of
     * NativeAnySupport carries no screen stream, so a frame goes no further.
     */
    @Override
    public void onLollipopScreenChanged(byte[] pixels, int imgFormat, int image_width, int image_length) {
    }

    private void activateElm() {
        if (mElmReceiver == null) {
            mElmReceiver = new ElmReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.samsung.android.knox.intent.action.LICENSE_STATUS");
            filter.addAction("com.samsung.android.knox.intent.action.KNOX_LICENSE_STATUS");
            mContext.registerReceiver(mElmReceiver, filter);
        }
        AnySupportUtil.activateElm(mContext, false);
    }

    /**
     * The licence result answers 31 with 1 for error code 0, else 0. Both actions carry their code
     * under their own extra.
     */
    private class ElmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int errorCode = intent.getIntExtra("com.samsung.android.knox.intent.extra.KNOX_LICENSE_ERROR_CODE",
                    intent.getIntExtra("com.samsung.android.knox.intent.extra.LICENSE_ERROR_CODE", -1));
            mContext.unregisterReceiver(this);
            mElmReceiver = null;
            sendToClients(AnySupportMainServiceIPCProtocol.MSG_RES_ACTIVATE_ELM, errorCode == 0 ? 1 : 0);
        }
    }

    // Connection

    /**
     * The web server names the KMS for the code; a code it refuses is an authentication failure.
     */
    private void connectKms(final int shortKey) {
        mIsConnectCanceled = false;

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!mAnySupportProperties.getKmsAddr(mContext, shortKey)) {
                    onKmsConnectResult(KMSConnection.AuthenticationFail);
                    return;
                }
                if (mIsConnectCanceled) {
                    return;
                }
                KMSConnection kmsConnection = new KMSConnection(mContext);
                kmsConnection.setListener(AnySupportMain.this);
                mKMSConnection = kmsConnection;
                kmsConnection.runKMSConnectThread(shortKey, false);
            }
        }).start();
    }

    @Override
    public void onKmsConnectResult(final int result) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (mIsConnectCanceled) {
                    return;
                }
                AnySupportLog.v(TAG, String.format("[Main] KMS connect result <result : %d>", result));
                sendToClients(AnySupportMainServiceIPCProtocol.MSG_KMS_CONNECT_RESULT, result);

                if (result == KMSConnection.ConnectionOK) {
                    startNativePart(false);
                } else {
                    stopKms();
                }
            }
        });
    }

    /**
     * Starts the relay link with what the KMS (or the SDK) gave. The answer comes as a session
     * event.
     */
    private void startNativePart(boolean reconnect) {
        ScreenCaptureMethod method = mAnySupportProperties.mScreenCaptureMethod;

        NativeThreadParameter param = new NativeThreadParameter();
        param.mNativeLibraryDir = mContext.getApplicationInfo().nativeLibraryDir;
        param.mAp2pIP = mAnySupportProperties.mAp2pIP;
        param.mAp2pPort = mAnySupportProperties.mAp2pPort;
        param.mServerNum = mAnySupportProperties.mServerNum;
        param.mConnectionType = mAnySupportProperties.mConnectionType;
        param.mUseCrypt = mAnySupportProperties.mUseCrypt ? 1 : 0;
        param.mReconnectSession = reconnect ? 1 : 0;
        param.mRotationAngle = AnySupportUtil.getDeviceRotationAngle(mContext);
        param.mScreenformatData = new ScreenFormatData();
        param.mAddonSupported = (method == ScreenCaptureMethod.SCREEN_CAPTURE_ADDON_SERVICE) ? 1 : 0;
        param.mLollipopScreenShotSupported = (method == ScreenCaptureMethod.SCREEN_CAPTURE_LOLLIPOP
                || method == ScreenCaptureMethod.SCREEN_CAPTURE_LOLLIPOP_SAMSUNG) ? 1 : 0;

        AnySupportLog.v(TAG, String.format("[Main] start native part <ip : %s><port : %d><servernum : %d><type : %d><reconnect : %b>",
                param.mAp2pIP, param.mAp2pPort, param.mServerNum, param.mConnectionType, reconnect));

        if (!mNativeAnySupport.start(param)) {
            onConnectFail();
        }
    }

    /**
     * Closes the KMS link once its connecting thread is done with it.
     */
    private void stopKms() {
        final KMSConnection kmsConnection = mKMSConnection;
        mKMSConnection = null;
        if (kmsConnection == null) {
            return;
        }
        kmsConnection.setConnectCancel();
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (kmsConnection) {
                    try {
                        kmsConnection.stop();
                    } catch (Exception e) {
                        // stop() has no socket to close when the connection never opened one.
                        AnySupportLog.v(TAG, String.format("[Main] stop KMS <error : %s>", e.toString()));
                    }
                }
            }
        }).start();
    }

    // Session events (relay thread)

    @Override
    public void onConnected(final short mobileSetting) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                startSession(mobileSetting);
            }
        });
    }

    private void startSession(short mobileSetting) {
        if (mIsConnectCanceled) {
            return;
        }
        mAnySupportProperties.mIsSessionConnected.set(true);
        mNativePacketSender.start();

        if (mAnySupportProperties.mIsSessionResotring.getAndSet(false)) {
            sendMobileInit(false);
            sendToClients(AnySupportMainServiceIPCProtocol.MSG_SESSION_RESTORING, 1);
            return;
        }

        mAnySupportProperties.mMobileSetting = mobileSetting;
        mAnySupportProperties.mConnectionStartTime = System.currentTimeMillis();
        mAnySupportProperties.saveInformation(mContext, AnySupportProperties.SHAREDPREFERENCES_START_TIME, mAnySupportProperties.mConnectionStartTime);
        mAnySupportProperties.saveInformation(mContext, AnySupportProperties.SHAREDPREFERENCES_AGENT_NAME, mAnySupportProperties.mAgentName);
        mAnySupportProperties.saveInformation(mContext, AnySupportProperties.SHAREDPREFERENCES_AGENT_PHONE, mAnySupportProperties.mAgentPhone);
        mAnySupportProperties.mIsConnected.set(true);

        sendMobileInit(false);
        mAnySupportProperties.mTextChatManager.saveChatStart();

        if (mAnySupportProperties.hasAppAcessableCheckFunctionRight()) {
            mAnySupportProperties.mAppAccessManager = new AppAccessManager(mContext, this);
            mAnySupportProperties.mAppAccessManager.start();
        }
        mMonitoring.start();

        AnySupportLog.v(TAG, String.format("[Main] session connected <mobileSetting : 0x%x>", mobileSetting));
        sendToClients(AnySupportMainServiceIPCProtocol.MSG_AP2P_CONNECT_RESULT, AnySupportMainServiceIPCProtocol.ConnectionOK);
    }

    private void sendMobileInit(boolean isInvited) {
        Point size = AnySupportUtil.getDeviceRealSize(mContext);
        mNativePacketSender.sendMobileInit(mContext, (int) (size.x * mAnySupportProperties.mScreenCaptureScale),
                (int) (size.y * mAnySupportProperties.mScreenCaptureScale), isInvited);
    }

    /**
     * Ends a running session: the end time is kept for EndFragment and every client gets 5 (ended)
     * and 8 (disconnected, arg1 1 when the supporter ended it). With no client to show it, the end
     * screen is started; the service stops once it is up.
     */
    private void endSession(int byAgent) {
        if (!mAnySupportProperties.mIsConnected.get()) {
            return;
        }
        stopSession();

        mAnySupportProperties.mConnectionEndTime = System.currentTimeMillis();
        mAnySupportProperties.saveInformation(mContext, AnySupportProperties.SHAREDPREFERENCES_END_TIME, mAnySupportProperties.mConnectionEndTime);
        mAnySupportProperties.mTextChatManager.saveChatEnd();
        mAnySupportProperties.mIsConnected.set(false);
        mAnySupportProperties.finishDialogActivity();

        AnySupportLog.v(TAG, String.format("[Main] session ended <byAgent : %d>", byAgent));
        sendToClients(AnySupportMainServiceIPCProtocol.MSG_REMOTE_SESSION_DISCONNECTED, 0);
        sendToClients(AnySupportMainServiceIPCProtocol.MSG_DISCONNECTED, byAgent);

        if (mClients.isEmpty()) {
            startMainActivity(MainActivity.FragmentID.FRAGMENT_END);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (mAnySupportProperties.mIsEndFragmentWait) {
                    try {
                        mAnySupportProperties.mIsEndFragmentWait.wait(END_FRAGMENT_WAIT);
                    } catch (InterruptedException e) {
                        AnySupportLog.v(TAG, String.format("[Main] wait EndFragment <error : %s>", e.toString()));
                    }
                }
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        mService.stopSelf();
                    }
                });
            }
        }).start();
    }

    /** Opens MainActivity on fragmentID, in place of any instance already open. */
    private void startMainActivity(MainActivity.FragmentID fragmentID) {
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.putExtra("fragmentID", fragmentID.ordinal());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);
    }

    /**
     * Stops the links and the session's helpers; sends nothing.
     */
    private void stopSession() {
        mAnySupportProperties.mIsSessionConnected.set(false);
        mAnySupportProperties.mIsSessionResotring.set(false);

        mNativeAnySupport.stop();
        mNativePacketSender.stop();
        stopKms();
        mMonitoring.stop();
        if (mAnySupportProperties.mAppAccessManager != null) {
            mAnySupportProperties.mAppAccessManager.stop();
            mAnySupportProperties.mAppAccessManager = null;
        }
        mAnySupportProperties.mFileTransferManager.stop();
    }

    @Override
    public void onDisconnected() {
        postToMain(new Runnable() {
            @Override
            public void run() {
                endSession(1);
            }
        });
    }

    /**
     * A link lost in a session is connected once more with the reconnect flag; MainActivity is
     * opened on the session screen, which shows the restoring progress until 12 (restored) closes
     * it. Lost while connecting, it is a failed connection.
     */
    @Override
    public void onAbnormalDisconnected() {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (!mAnySupportProperties.mIsConnected.get() || mAnySupportProperties.mIsSessionResotring.get()) {
                    onConnectFail();
                    return;
                }
                mAnySupportProperties.mIsSessionConnected.set(false);
                mAnySupportProperties.mIsSessionResotring.set(true);
                mNativePacketSender.stop();
                mNativeAnySupport.stop();
                startNativePart(true);
                startMainActivity(MainActivity.FragmentID.FRAGMENT_MAIN);
            }
        });
    }

    @Override
    public void onConnectFail() {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (mAnySupportProperties.mIsSessionResotring.get()) {
                    endSession(0);
                    return;
                }
                if (mIsConnectCanceled || mAnySupportProperties.mIsConnected.get()) {
                    return;
                }
                stopKms();
                sendToClients(AnySupportMainServiceIPCProtocol.MSG_AP2P_CONNECT_RESULT, AnySupportMainServiceIPCProtocol.ConnectionFail);
            }
        });
    }

    @Override
    public void onReconnectFail() {
        onConnectFail();
    }

    @Override
    public void onSegmentFail() {
        AnySupportLog.v(TAG, "[Main] segment fail");
    }

    /**
     * The relay listens for the supporter (type 441): the KMS is told, then the clients.
     */
    @Override
    public void onCTOSReady() {
        KMSConnection kmsConnection = mKMSConnection;
        if (kmsConnection != null) {
            kmsConnection.sendCTOSReady();
        }
        postToMain(new Runnable() {
            @Override
            public void run() {
                sendToClients(AnySupportMainServiceIPCProtocol.MSG_CTOS_READY, 0);
            }
        });
    }

    @Override
    public void onViewerSizeChanged(int width, int height) {
        mMonitoring.setViewerWindowSize(width, height);
    }

    /**
     * Rotation by the supporter is offered to the viewer only by the SamsungLife variant
     * (useRotateByAgent in the mobile init), which rotates nothing on this side either.
     */
    @Override
    public void onScreenRotateByAgent(short agentID, int rotateType, int angle) {
        AnySupportLog.v(TAG, String.format("[Main] rotate by agent <agentID : %d><type : %d><angle : %d>", agentID, rotateType, angle));
    }

    @Override
    public void onSessionInviteConnected(short agentID) {
        AnySupportLog.v(TAG, String.format("[Main] invited agent connected <agentID : %d>", agentID));
        sendMobileInit(true);
    }

    @Override
    public void onSessionInviteConnectFail(short agentID) {
        AnySupportLog.v(TAG, String.format("[Main] invited agent connect fail <agentID : %d>", agentID));
    }

    // KMS events (KMS thread; invite and dummy also from the clients)

    @Override
    public void onSessionDeleted() {
        AnySupportLog.v(TAG, "[Main] KMS session deleted");
        postToMain(new Runnable() {
            @Override
            public void run() {
                endSession(1);
            }
        });
    }

    @Override
    public void onSessionInvited() {
        postToMain(new Runnable() {
            @Override
            public void run() {
                onSessionInvited(mAnySupportProperties.mConnectionType);
            }
        });
    }

    /**
     * A supporter asks to join: a link that is up already serves them, so the clients hear it is
     * connected; with no link under way, the link starts.
     */
    @Override
    public void onSessionInvited(int type) {
        AnySupportLog.v(TAG, String.format("[Main] session invited <type : %d><running : %b>", type, mNativeAnySupport.isRunning()));
        mAnySupportProperties.mConnectionType = type;
        if (mNativeAnySupport.isRunning()) {
            sendToClients(AnySupportMainServiceIPCProtocol.MSG_AP2P_CONNECT_RESULT, AnySupportMainServiceIPCProtocol.ConnectionOK);
        } else if (!mNativeAnySupport.isConnecting()) {
            mIsConnectCanceled = false;
            startNativePart(false);
        }
    }

    /**
     * The client joins a connection already under way: its answer comes with the connection's.
     */
    @Override
    public void onDummyConnection(int type) {
        AnySupportLog.v(TAG, String.format("[Main] dummy connection <type : %d>", type));
    }

    @Override
    public void onSessionDisconnected() {
        AnySupportLog.v(TAG, "[Main] KMS link closed");
    }

    // Drawing (relay thread)

    /**
     * Stand-in: the laser pointer and the whiteboard were drawn over the screen by the native
     * part and the add-on app; nothing here draws over other apps, so these are dropped.
     */
    @Override
    public void onLaserPointer(byte isKeyUp, short x, short y) {
    }

    @Override
    public void onWhiteBoard(byte type, short x, short y, short x1, short y1, int penSize, int penColor) {
    }

    @Override
    public void onTouchEvent(boolean isKeyUp, short x, short y) {
    }

    // Monitoring and app access

    @Override
    public void onSpeakPhoneStatusChanged(boolean speakphoneStatus) {
        mNativePacketSender.sendSpeakerPhoneStatusChanged((byte) (speakphoneStatus ? 1 : 0));
    }

    @Override
    public void onScreenShotUpdated(byte[] bytesScreenshot) {
        mNativePacketSender.sendImage(bytesScreenshot);
    }

    /**
     * The customer let the supporter resume the paused sharing: the session screen shows it.
     */
    @Override
    public void onScreenSharingResumed() {
        sendToClients(AnySupportMainServiceIPCProtocol.MSG_SCREEN_SHARING_RESUME_BY_AGENT, 0);
    }

    /**
     * An allowed app came to the front: the supporter gets the start_app system message with its
     * name, as sendApplicationRemoved reports a removed one.
     */
    @Override
    public void onActivityStarting(String packageName) {
        try {
            JSONObject jsonSendData = new JSONObject();
            jsonSendData.put("app_name", ApplicationManager.getAppNameByPackage(mContext, packageName));

            NativePartPacket nativePartPacket = new NativePartPacket(NativePartPacket.TOALLAGENTID);
            nativePartPacket.setSystemMessagePacket(AnySupportProtocol.SystemMessageDefs.system_message_start_app, jsonSendData.toString());
            mNativePacketSender.putNativePartPacket(nativePartPacket);
        } catch (JSONException e) {
            AnySupportLog.v(TAG, String.format("[Main] Send Activity Starting <error : %s>", e.toString()));
        }
    }
}
