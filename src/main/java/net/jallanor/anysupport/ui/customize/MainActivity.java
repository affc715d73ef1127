/*
 * Hosts the app's screens one at a time from a fixed set of fragment instances, swapping them
 * inside layout_parent, and relays requests from those screens to AnySupportMainService over
 * Messengers. Fragments call back through their listener interfaces either to switch screens,
 * which goes through changeFragment and a one-step history, or to send a request, which goes
 * through sendToServiceMessenger. The service's replies arrive in HandleMainMessage and are
 * forwarded only to the screen they belong to if it is showing. At startup, URL-scheme query
 * parameters are copied into the shared AnySupportProperties singleton. The first screen is picked
 * from an intent extra and the connected and restoring flags, and the same flags decide whether
 * the service is started, bound or stopped.
 */
package net.jallanor.anysupport.ui.customize;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import net.jallanor.anysupport.addoption.chat.ChatContentListInfo;
import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.service.AnySupportMainService;
import net.jallanor.anysupport.service.AnySupportMainServiceIPCProtocol;
import net.jallanor.anysupport.ui.fragment.AppAccessibleFragment;
import net.jallanor.anysupport.ui.fragment.ChatFragment;
import net.jallanor.anysupport.ui.fragment.ChatListContentFragment;
import net.jallanor.anysupport.ui.fragment.ChatListFragment;
import net.jallanor.anysupport.ui.fragment.ConnectedFragment;
import net.jallanor.anysupport.ui.fragment.DialerFragment;
import net.jallanor.anysupport.ui.fragment.EndFragment;
import net.jallanor.anysupport.ui.fragment.InitFragment;
import net.jallanor.anysupport.ui.fragment.IntroFragment;
import net.jallanor.anysupport.ui.fragment.MainFragment;
import net.jallanor.anysupport.ui.fragment.SessionRestoreFragment;
import net.jallanor.anysupport.ui.fragment.SettingFragment;
import net.jallanor.anysupport.ui.fragment.SettingInfoFragment;
import net.jallanor.anysupport.ui.fragment.SplashFragment;
import net.jallanor.anysupport.util.AnySupportLog;
import net.jallanor.anysupport.util.AnySupportUtil;
import net.jallanor.anysupportMobile.R;

public class MainActivity extends FragmentActivity implements SplashFragment.SplashFragmentListner, InitFragment.InitFragmentListner,
        IntroFragment.IntroFragmentListner, SettingInfoFragment.SettingInfoFragmentListner, SettingFragment.SettingFragmentListner,
        AppAccessibleFragment.AppAccessibleFragmentListner, ChatListFragment.ChatListInfoFragmentListner, ChatListContentFragment.ChatListContentFragmentListner, DialerFragment.DialerFragmentListner, MainFragment.MainFragmentListner,
        EndFragment.EndFragmentListner, ChatFragment.ChatFragmentListner, ConnectedFragment.ConnectedFragmentListner, SessionRestoreFragment.SessionRestoreFragmentListner  {

    private static final String TAG = "PARK";

    /**
     * One value per screen, and getFragment maps each to a field below. Ordinals travel as the int
     * extra "fragmentID", so reordering these values changes which screen an existing extra
     * selects.
     */
    public enum FragmentID{
        FRAGMENT_SPLASH,
        FRAGMENT_INIT,
        FRAGMENT_INTRO,
        FRAGMENT_SETTING,
        FRAGMENT_SETTING_INFO,
        FRAGMENT_APP_ACCESS_CONTROL,
        FRAGMENT_DIALER,
        FRAGMENT_MAIN,
        FRAGMENT_CONNECTED,
        FRAGMENT_CHAT_LIST,
        FRAGMENT_CHAT_LIST_CONTENT,
        FRAGMENT_CHAT,
        FRAGMENT_END,
        FRAGMENT_SESSION_RESTORE,
    }

    /**
     * Each screen is a single instance created with the activity and reused on every switch.
     * Fields a fragment keeps survive leaving and returning to it, and setters such as
     * setChatContentDB act on the instance that will be shown.
     */
    private SplashFragment mSplashFragment = new SplashFragment();
    private InitFragment mInitFragment = new InitFragment();
    private IntroFragment mIntroFragment = new IntroFragment();
    private SettingFragment mSettingFragment = new SettingFragment();
    private SettingInfoFragment mSettingInfoFragment = new SettingInfoFragment();
    private AppAccessibleFragment mAppAccessibleFragment = new AppAccessibleFragment();
    private DialerFragment mDialerFragment = new DialerFragment();
    private ConnectedFragment mConnectedFragment = new ConnectedFragment();
    private MainFragment mMainFragment = new MainFragment();
    private ChatListFragment mChatListFragment = new ChatListFragment();
    private ChatListContentFragment mChatListContentFragment = new ChatListContentFragment();
    private ChatFragment mChatFragment = new ChatFragment();
    private EndFragment mEndFragment = new EndFragment();
    private SessionRestoreFragment mSessionRestoreFragment = new SessionRestoreFragment();

    /**
     * These hold the screen now shown and the one shown before the last changeFragment. Only one
     * step of history is kept: after A then B, onReqPrevFragment shows A with B as previous, and a
     * second call shows B again.
     */
    private FragmentID mCurrentFragmentIndex;
    private FragmentID mPreviousFragmentIndex;

    /**
     * Replies from the service are handled on the looper of the thread that builds the activity.
     * mMainMessenger wraps this handler and is handed to the service as replyTo.
     */
    private MainMessageHandler mMainHandler = new MainMessageHandler(this);
    private Messenger mMainMessenger = new Messenger(mMainHandler);
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected. While it is null,
     * sendToServiceMessenger treats every request as a lost service.
     */
    private Messenger mServiceMessenger;
    private boolean mServiceBound;  // bound in onCreate, until unbound in onDestroy

    private AnysupportServiceConnection mAnysupportServiceConnection = new AnysupportServiceConnection();
    private AnySupportProperties mAnySupportProperties = AnySupportProperties.getInstance();

    /**
     * Holds the activity only weakly, so a message still queued after the activity is gone is
     * dropped rather than keeping the activity alive.
     */
    private static class MainMessageHandler extends Handler {
        private final WeakReference<MainActivity> mActivity;
        public MainMessageHandler(MainActivity activity) {
            mActivity = new WeakReference<MainActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            MainActivity activity = mActivity.get();
            if (activity != null) {
                activity.HandleMainMessage(msg);
            }
        }
    }

    private class AnysupportServiceConnection implements ServiceConnection {
        /**
         * Registration comes first so the service has a reply target before the splash screen
         * reacts. Only the splash screen waits on the connection; on any other screen the
         * registration alone is done.
         */
        public void onServiceConnected(ComponentName className, IBinder iBinder) {
            mServiceMessenger = new Messenger(iBinder);

            // register this activity's messenger with the service
            Message msg = Message.obtain(null, AnySupportMainServiceIPCProtocol.MSG_REGISTER_CLIENT);
            msg.replyTo = mMainMessenger;
            sendToServiceMessenger(msg);

            if (mCurrentFragmentIndex == FragmentID.FRAGMENT_SPLASH) {
                mSplashFragment.onServiceConnected();
            }
        }

        /**
         * Only the messenger is dropped. The binding and mServiceBound are left as they are, so
         * onDestroy still unbinds.
         */
        public void onServiceDisconnected(ComponentName className) {
            mServiceMessenger = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so the no-title and fullscreen
        // settings come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.screen_base);

        // On API 26 the orientation is left unset. On other versions, portrait is forced when
        // isKorailVer holds or the device is not a tablet; a tablet whose default orientation is
        // landscape is locked to sensor landscape; other tablets keep the system default.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O ) {
            if (CustomResource.isKorailVer(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
            else if (!AnySupportUtil.isTablet(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
            else if (AnySupportUtil.getDeviceDefaultOrientation(this) == Configuration.ORIENTATION_LANDSCAPE){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }

        // The activity is registered with the shared properties. onDestroy removes it only on its
        // End branch.
        mAnySupportProperties.addActivity(this);

        long maxMemory = Runtime.getRuntime().maxMemory();
        AnySupportLog.v(TAG, "[Main] maxMemory:" + Long.toString(maxMemory));

        Intent intent = getIntent();

        // A launch through a URL carries connection settings as query parameters. For example,
        // ?accessCode=123&kmsPort=abc stores access code "123" and leaves mUrlSchemeKmsPort
        // unchanged, because "abc" fails to parse.
        if(intent != null) {
            Uri uri = intent.getData();
            if (uri != null) {
                String strAccessCode = uri.getQueryParameter("accessCode");
                String strKmsAddr = uri.getQueryParameter("kmsAddr");
                String strKmsPort = uri.getQueryParameter("kmsPort");
                String strAp2pAddr = uri.getQueryParameter("ap2pAddr");
                String strAp2pPort = uri.getQueryParameter("ap2pPort");
                String strUrlAddr = uri.getQueryParameter("urlAddr");

                // Missing parameters become empty strings, which the checks below skip, so a value
                // stored by an earlier launch is kept rather than cleared.
                strAccessCode = strAccessCode != null ? strAccessCode : "";
                strKmsAddr = strKmsAddr != null ? strKmsAddr : "";
                strKmsPort = strKmsPort != null ? strKmsPort : "";
                strAp2pAddr = strAp2pAddr != null ? strAp2pAddr : "";
                strAp2pPort = strAp2pPort != null ? strAp2pPort : "";
                strUrlAddr = strUrlAddr != null ? strUrlAddr : "";

                AnySupportLog.v(TAG, String.format("[Main] MainActivity onCreate <UrlScheme receivedata : %s>", uri.toString()));
                AnySupportLog.v(TAG, String.format("[Main] MainActivity onCreate <UrlScheme AccessCode : %s><kmsAddr : %s><kmsPort : %s><ap2pAddr : %s><ap2pPort : %s><urlAddr : %s>", strAccessCode, strKmsAddr, strKmsPort, strAp2pAddr, strAp2pPort, strUrlAddr));

                if(strAccessCode != null && !strAccessCode.isEmpty()) {
                    mAnySupportProperties.mUrlSchemeAccessCode = strAccessCode;
                }
                if(strKmsAddr != null && !strKmsAddr.isEmpty()) {
                    mAnySupportProperties.mUrlSchemeKmsAddr = strKmsAddr;
                }
                // Port text goes through Integer.parseInt, so "8080" becomes 8080. Text like
                // "80a", or a number beyond int range, throws and leaves the previous port in
                // place.
                if(strKmsPort != null && !strKmsPort.isEmpty()) {
                    try {
                        mAnySupportProperties.mUrlSchemeKmsPort = Integer.parseInt(strKmsPort);
                    } catch (NumberFormatException e) {
                        // a port that is not a number is ignored, as a missing one is
                    }
                }
                if(strAp2pAddr != null && !strAp2pAddr.isEmpty()) {
                    mAnySupportProperties.mUrlSchemeAp2pAddr = strAp2pAddr;
                }
                if(strAp2pPort != null && !strAp2pPort.isEmpty()) {
                    try {
                        mAnySupportProperties.mUrlSchemeAp2pPort = Integer.parseInt(strAp2pPort);
                    } catch (NumberFormatException e) {
                        // a port that is not a number is ignored, as a missing one is
                    }
                }
                if(strUrlAddr != null && !strUrlAddr.isEmpty()) {
                    mAnySupportProperties.mUrlSchemeUrlAddr = strUrlAddr;
                }
            }
        }

        // The extra names the screen by FragmentID ordinal. Without it the default is Main for a
        // connected session and Splash otherwise; for example, no extra and mIsConnected false
        // gives ordinal 0, FRAGMENT_SPLASH.
        FragmentID fragmentID = FragmentID.values()[intent.getIntExtra("fragmentID", mAnySupportProperties.mIsConnected.get() ? FragmentID.FRAGMENT_MAIN.ordinal() : FragmentID.FRAGMENT_SPLASH.ordinal())];
        AnySupportLog.v(TAG, String.format("[Main] MainActivity onCreate <connected : %b><fragmentID : %d>", mAnySupportProperties.mIsConnected.get(), fragmentID.ordinal()));

        // Main is shown only to a connected session, so an explicit request for it while
        // disconnected falls back to Splash.
        if (fragmentID == FragmentID.FRAGMENT_MAIN) {
            if (!mAnySupportProperties.mIsConnected.get()) {
                fragmentID = FragmentID.FRAGMENT_SPLASH;
            }
        }

        // A session being restored always opens on Main, overriding both the extra and the
        // fallback above.
        if (mAnySupportProperties.mIsSessionResotring.get()) {
            fragmentID = FragmentID.FRAGMENT_MAIN;
        }

        // Both indices must be set before changeFragment. It passes mCurrentFragmentIndex to
        // getFragment, whose switch would throw on null. Because the two screens then match, this
        // first commit skips clearing layout_parent.
        mCurrentFragmentIndex = mPreviousFragmentIndex = fragmentID;
        changeFragment(fragmentID);

        // A disconnected, non-restoring launch aimed at any screen but Splash has nothing to show
        // and goes straight to End. A disconnected launch on Splash starts the service, which
        // Splash then waits for through the binding below. Any other launch only binds.
        if (!mAnySupportProperties.mIsConnected.get() && !mAnySupportProperties.mIsSessionResotring.get() && mCurrentFragmentIndex != FragmentID.FRAGMENT_SPLASH) {
            changeFragment(FragmentID.FRAGMENT_END);
        } else if (!mAnySupportProperties.mIsConnected.get() && mCurrentFragmentIndex == FragmentID.FRAGMENT_SPLASH) {
            startAnySupportService();
        }

        // End does not bind, so mServiceBound stays false and onDestroy skips unbindService.
        if (mCurrentFragmentIndex != FragmentID.FRAGMENT_END) {
            bindAnySupportService();
        }

    }

    @Override
    protected void onDestroy() {
        AnySupportLog.v(TAG, "[Main] onDestroy");

        if (mAnySupportProperties.mScreenCaptureMethod == AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_SAMSUNG_ELM_OLD) {
            AnySupportUtil.unregisterDeviceAdmin(this);
        }

        // Unbinding comes before the stop decision, so the service is told this client is gone
        // before any stopService call.
        unbindAnySupportService();

        // Leaving while disconnected from any screen but End stops the service, for example
        // backing out of Init. When connected, or when End is showing, the service is left running
        // and only this activity's entry in the shared properties is removed.
        if (!mAnySupportProperties.mIsConnected.get() && mCurrentFragmentIndex != FragmentID.FRAGMENT_END) {
            AnySupportLog.v(TAG, "[Main] Stop");
            stopAnySupportService();
        } else {
            AnySupportLog.v(TAG, "[Main] End");
            mAnySupportProperties.removeActivity(this);
        }

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        switch (mCurrentFragmentIndex) {
            case FRAGMENT_INIT:
                finish();
                break;

            case FRAGMENT_SETTING:
                mSettingFragment.onBackPressed();
                break;

            case FRAGMENT_SETTING_INFO:
                mSettingInfoFragment.onBackPressed();
                break;

            case FRAGMENT_APP_ACCESS_CONTROL:
                mAppAccessibleFragment.onBackPressed();
                break;

            case FRAGMENT_CHAT_LIST:
                mChatListFragment.onBackPressed();
                break;

            case FRAGMENT_CHAT_LIST_CONTENT:
                mChatListContentFragment.onBackPressed();
                break;

            case FRAGMENT_MAIN:
                mMainFragment.onBackPressed();
                break;

            case FRAGMENT_CHAT:
                mChatFragment.onBackPressed();
                break;

            case FRAGMENT_END:
                mEndFragment.onBackPressed();
                break;

            case FRAGMENT_SESSION_RESTORE:
                mSessionRestoreFragment.onBackPressed();
                break;

            default:
                super.onBackPressed();
                break;
        }
    }

    /**
     * The screen for fragmentIndex goes into layout_parent and the history shifts by one.
     * commitAllowingStateLoss lets a service reply that arrives after onSaveInstanceState still
     * switch screens without throwing.
     */
    private void changeFragment(FragmentID fragmentIndex) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // An index getFragment cannot map leaves both the screen and the history untouched.
        if (getFragment(fragmentIndex) == null) {
            return ;
        }

        // The fragments find their views through the activity and several screens share ids (btn_menu),
        // so the leaving screen's views go before the next screen looks them up
        if (getFragment(fragmentIndex) != getFragment(mCurrentFragmentIndex))
            ((ViewGroup) findViewById(R.id.layout_parent)).removeAllViews();
        transaction.replace(R.id.layout_parent, getFragment(fragmentIndex));
        transaction.commitAllowingStateLoss();

        // Setting is told which screen opened it, read before mCurrentFragmentIndex is overwritten
        // below. Opening Setting from Main passes FRAGMENT_MAIN.
        if (fragmentIndex == FragmentID.FRAGMENT_SETTING) {
            mSettingFragment.setParentFragmentIndex(mCurrentFragmentIndex);
        }

        // Reselecting the current screen still records it as previous, so onReqPrevFragment would
        // then stay on that same screen.
        mPreviousFragmentIndex = mCurrentFragmentIndex;
        mCurrentFragmentIndex = fragmentIndex;
    }

    /**
     * Each FragmentID maps to its single instance. The null branch is reached only by a value that
     * has no case.
     */
    private Fragment getFragment(FragmentID fragmentIndex) {
        switch (fragmentIndex) {
            case FRAGMENT_SPLASH:
                return mSplashFragment;

            case FRAGMENT_INIT:
                return mInitFragment;

            case FRAGMENT_INTRO:
                return mIntroFragment;

            case FRAGMENT_SETTING:
                return mSettingFragment;

            case FRAGMENT_SETTING_INFO:
                return mSettingInfoFragment;

            case FRAGMENT_APP_ACCESS_CONTROL:
                return mAppAccessibleFragment;

            case FRAGMENT_DIALER:
                return mDialerFragment;

            case FRAGMENT_CONNECTED:
                return mConnectedFragment;

            case FRAGMENT_CHAT_LIST:
                return mChatListFragment;

            case FRAGMENT_CHAT_LIST_CONTENT:
                return mChatListContentFragment;

            case FRAGMENT_MAIN:
                return mMainFragment;

            case FRAGMENT_CHAT:
                return mChatFragment;

            case FRAGMENT_END:
                return mEndFragment;

            case FRAGMENT_SESSION_RESTORE:
                return mSessionRestoreFragment;

            default:
                AnySupportLog.v(TAG, "[Main] get fragment error");
                return null;
        }
    }

    @Override
    public void onReqChangeFragment(FragmentID fragmentIndex) {
        changeFragment(fragmentIndex);
    }

    @Override
    public void onReqPrevFragment() {
        changeFragment(mPreviousFragmentIndex);
    }

    @Override
    public void onReqChangeToChatListContentFragment(ArrayList<ChatContentListInfo> chatContentDB, String selectedChatDate) {
        mChatListContentFragment.setChatContentDB(chatContentDB);
        mChatListContentFragment.setSelectedChatDate(selectedChatDate);

        changeFragment(FragmentID.FRAGMENT_CHAT_LIST_CONTENT);
    }

    @Override
    public void onPrepareScreenCaptureRequest() {
        Message msg = Message.obtain(null, AnySupportMainServiceIPCProtocol.MSG_REQ_PREPARE_SCREEN_CAPTURE);
        if (!sendToServiceMessenger(msg))
            finish();
    }

    @Override
    public void onReqKmsConnect(int shortKey) {
        Message msg = Message.obtain(null, AnySupportMainServiceIPCProtocol.MSG_KMS_CONNECT);
        msg.arg1 = shortKey;
        sendToServiceMessenger(msg);
    }

    @Override
    public void onDisconnectedByAgent() {
        Message msg = Message.obtain(null, AnySupportMainServiceIPCProtocol.MSG_DISCONNECTED_BY_AGENT);
        sendToServiceMessenger(msg);
    }

    @Override
    public void onReqCancelConnect() {
        Message msg = Message.obtain(null, AnySupportMainServiceIPCProtocol.MSG_CANCEL_CONNECT);
        sendToServiceMessenger(msg);
    }

    @Override
    public void onReqPause(boolean isPause) {
        Message msg = Message.obtain(null, AnySupportMainServiceIPCProtocol.MSG_PAUSE);
        msg.arg1 = (isPause ? 1 : 0);
        sendToServiceMessenger(msg);
    }

    // Internal Functions
    private void startAnySupportService() {
        AnySupportLog.v(TAG, "[Main] startAnySupportService");
        startService(new Intent(MainActivity.this, AnySupportMainService.class));
    }

    /**
     * Any exception from stopService is logged and swallowed, so onDestroy and the failure paths
     * in sendToServiceMessenger carry on.
     */
    private void stopAnySupportService() {
        try {
            stopService(new Intent(this, AnySupportMainService.class));
        } catch (Exception e) {
            AnySupportLog.v(TAG, String.format("[Main<->Web] stopService <error : %s>", e.toString()));
        }
    }

    private void bindAnySupportService() {
        // Flags 0 omit BIND_AUTO_CREATE, so binding alone does not create the service. It connects
        // only once something has started it. mServiceBound records whether the bind request was
        // accepted.
        mServiceBound = bindService(new Intent(MainActivity.this, AnySupportMainService.class), mAnysupportServiceConnection, 0);
    }

    private void unbindAnySupportService() {
        // Unregistering is skipped while the messenger is null. Otherwise sendToServiceMessenger
        // would stop the service and switch to End during teardown.
        if (mServiceMessenger != null) {
            // unregister this activity's messenger from the service
            Message msg = Message.obtain(null, AnySupportMainServiceIPCProtocol.MSG_UNREGISTER_CLIENT);
            msg.replyTo = mMainMessenger;
            sendToServiceMessenger(msg);
        }
        // also before the service connected or after it went away: the binding stays till unbound
        if (mServiceBound) {
            unbindService(mAnysupportServiceConnection);
        }
    }

    // Event Functions
    private void HandleMainMessage(Message msg) {
        switch (msg.what) {
            case AnySupportMainServiceIPCProtocol.MSG_KMS_CONNECT_RESULT:
                if (mCurrentFragmentIndex == FragmentID.FRAGMENT_DIALER) {
                    mDialerFragment.updateKmsConnectRes(msg.arg1);
                }
                break;

            case AnySupportMainServiceIPCProtocol.MSG_AP2P_CONNECT_RESULT:
                if (mCurrentFragmentIndex == FragmentID.FRAGMENT_DIALER) {
                    mDialerFragment.updateAp2pConnectRes(msg.arg1);
                }
                break;

            case AnySupportMainServiceIPCProtocol.MSG_RES_PREPARE_SCREEN_CAPTURE:
                if (mCurrentFragmentIndex == FragmentID.FRAGMENT_INIT) {
                    // A non-zero arg1 means the preparation succeeded: 1 gives true and 0 gives
                    // false.
                    mInitFragment.updatePrepareScreenCaptureResult(msg.arg1 != 0);
                }
                break;

            case AnySupportMainServiceIPCProtocol.MSG_SESSION_RESTORING:
                if (mCurrentFragmentIndex == FragmentID.FRAGMENT_MAIN) {
                    // Only arg1 == 1 counts as restored; any other value is ignored.
                    if (msg.arg1 == 1) {
                        mMainFragment.onSessionRestored();
                    }
                }
                break;

            case AnySupportMainServiceIPCProtocol.MSG_REMOTE_SESSION_DISCONNECTED:
                changeFragment(FragmentID.FRAGMENT_END);
                break;

            case AnySupportMainServiceIPCProtocol.MSG_SCREEN_SHARING_RESUME_BY_AGENT:
                if (mCurrentFragmentIndex == FragmentID.FRAGMENT_MAIN) {
                    mMainFragment.onScreenSharingResumeByAgent();
                }
                break;

            case AnySupportMainServiceIPCProtocol.MSG_ADDON_INSTALLED:
                AnySupportUtil.moveApplicationToFront(this, this.getPackageName());
                AnySupportLog.v(TAG, String.format("[Service -> Main] Addon Installed"));
                break;
        }
    }

    /**
     * Returns true only when the message was handed to the service. With no messenger, either
     * never connected or since disconnected, the service is stopped and End is shown. A
     * RemoteException also stops the service but leaves the current screen showing.
     */
    private boolean sendToServiceMessenger(Message msg) {
        boolean returnValue = false;

        if (mServiceMessenger == null) {
            stopAnySupportService();
            changeFragment(FragmentID.FRAGMENT_END);
        } else {
            try {
                mServiceMessenger.send(msg);
                returnValue = true;
            } catch (RemoteException e) {
                stopAnySupportService();
                AnySupportLog.v(TAG, String.format("[Main -> Service] Send to Service <error : %s>", e.toString()));
            }
        }
        return returnValue;
    }

}
