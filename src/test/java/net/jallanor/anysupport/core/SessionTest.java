/*
 * Drives whole support sessions through Robolectric. Each test resets the AnySupportProperties
 * singleton, starts a StandInServer, points the properties at its web URL and binds
 * AnySupportMainService before any screen is built. Tests reach a live session through connect(),
 * which walks MainActivity from the intro through the dialer to ConnectedFragment and then reopens
 * it on MainFragment; they then act from the server console or the UI. The service works on its
 * own threads, so every wait goes through until(), which pumps the main looper and polls a
 * condition for up to 15 seconds. FileTransferTest reuses the public members of this class to run
 * its own sessions.
 */
package net.jallanor.anysupport.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import net.jallanor.anysupport.RunActivity;
import net.jallanor.anysupport.sdk.KNORemoteSDK;
import net.jallanor.anysupport.sdk.KNORemoteSDKEvent;
import net.jallanor.anysupport.service.AnySupportMainService;
import net.jallanor.anysupport.ui.customize.MainActivity;
import net.jallanor.anysupport.ui.fragment.ConnectedFragment;
import net.jallanor.anysupport.ui.fragment.DialerFragment;
import net.jallanor.anysupport.ui.fragment.EndFragment;
import net.jallanor.anysupport.ui.fragment.IntroFragment;
import net.jallanor.anysupport.ui.fragment.MainFragment;
import net.jallanor.anysupportMobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** A support session as the customer runs it: MainActivity, the app's service and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    /**
     * The Robolectric application, used for started-activity checks, string lookups and the server
     * URL setting.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Fetched in setUp only after the singleton field is cleared, so it is the instance the
     * service and screens of this test use.
     */
    private AnySupportProperties properties;
    /**
     * Public so FileTransferTest can reach the server its own SessionTest instance started.
     */
    public StandInServer server;
    private ServiceController<AnySupportMainService> service;
    /**
     * Set by connect(); the first test destroys it so that no screen of the app is left open.
     */
    private ActivityController<MainActivity> mainScreen;
    /**
     * The intent that opened the end screen, caught inside the until() condition so the test can
     * then build the activity from it.
     */
    private Intent end;

    @Before
    public void setUp() throws Exception {
        // The properties are a process-wide singleton: each test starts from a fresh one.
        Field instance = AnySupportProperties.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // setAccessible is needed to write the field, and null works as the target object because
        // the field is static.
        instance.set(null, null);
        properties = AnySupportProperties.getInstance();

        server = StandInServer.start();
        // The URL is set before the service is bound, so the service starts with this server's
        // address.
        properties.setServerUrl(app, server.webUrl());
        service = RunActivity.bindAppService(AnySupportMainService.class);
    }

    @After
    public void tearDown() {
        service.destroy();  // ends the session and its threads
        server.close();
    }

    /** With no screen of the app open, the engine opens the end screen itself. */
    @Test
    public void rightCodeConnectsAndTheSupporterEndsTheSession() throws Exception {
        // connect() leaves the session on MainFragment; the same name literal is checked again on
        // the end screen by assertEndScreen.
        assertEquals("\uad00\ub9ac\uc790", text(connect(), R.id.screen_main_text_name));
        // Destroying the session screen leaves no activity of the app open, which is the case this
        // test covers.
        mainScreen.pause().stop().destroy();

        // The console command makes the server end the session from the supporter's side.
        server.console("disconnect");
        until(() -> {
            // getNextStartedActivity consumes started intents one at a time, so each poll looks at
            // the next one; the first whose fragmentID extra equals FRAGMENT_END's ordinal is kept
            // in end.
            Intent started = shadowOf(app).getNextStartedActivity();
            return started != null && (end = started).getIntExtra("fragmentID", -1) == MainActivity.FragmentID.FRAGMENT_END.ordinal();
        });
        // Robolectric does not launch started activities by itself, so the end screen is built
        // here from the caught intent.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, end).setup().get();
        assertTrue(shown(activity) instanceof EndFragment);
        assertEndScreen(activity);
    }

    @Test
    public void customerEndsTheSessionAndTheAppLockStops() throws Exception {
        // The rights are set before connect() so the session starts with them; with this value the
        // connected session has an mAppAccessManager, as the assertion below checks.
        server.setRights(0x08);
        MainActivity main = connect();
        assertNotNull(properties.mAppAccessManager);

        // Ending from the customer's side first shows a confirmation dialog; only its OK button
        // ends the session.
        main.findViewById(R.id.button_end).performClick();
        until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        until(() -> shown(main) instanceof EndFragment);
        // Waiting for the relay's end line makes sure the phone side has finished ending before
        // mAppAccessManager is checked.
        server.awaitOutput("relay: session ended", 5000);
        assertNull(properties.mAppAccessManager);
        assertEndScreen(main);
    }

    @Test
    public void lostLinkThatCannotBeRestoredEndsTheSession() throws Exception {
        MainActivity main = connect();
        server.close();  // the relay is gone: the one reconnection is refused
        until(() -> shown(main) instanceof EndFragment);
        // Once the restore gives up, the restoring flag has to be back to false.
        assertFalse(properties.mIsSessionResotring.get());
    }

    /** The engine reopens the session screen for the restore; 12 (restored) closes it again. */
    @Test
    public void droppedLinkIsRestored() throws Exception {
        MainActivity main = connect();
        // drop cuts the link without ending the session, so the engine tries to restore it.
        server.console("drop");
        until(() -> {
            Intent started = shadowOf(app).getNextStartedActivity();
            // The restore shows itself as a start of MainActivity on FRAGMENT_MAIN, matched by the
            // fragmentID extra.
            return started != null && started.getIntExtra("fragmentID", -1) == MainActivity.FragmentID.FRAGMENT_MAIN.ordinal();
        });
        server.awaitOutput("relay: phone connected", 5000);
        // The first session screen finishing, then the reconnect toast and mIsConnected, show the
        // restore went all the way through.
        until(main::isFinishing);
        assertEquals(app.getString(R.string.toast_session_reconnected), ShadowToast.getTextOfLatestToast());
        assertTrue(properties.mIsConnected.get());
    }

    @Test
    public void supporterKeysReachTheControlManager() throws Exception {
        connect();
        server.console("ext 0 0x10000");  // system key 1 (home), a big-endian short
        until(() -> {
            Intent started = shadowOf(app).getNextStartedActivity();
            // The home key from the supporter ends as a started activity with CATEGORY_HOME, which
            // is what the poll waits for.
            return started != null && started.hasCategory(Intent.CATEGORY_HOME);
        });
    }

    @Test
    public void unreachableKmsShowsConnectionFailure() throws Exception {
        MainActivity activity = toDialer().get();
        // closedPort() gives a port with no listener, so the KMS connection is refused and the
        // failure dialog follows.
        properties.mKmsPort = closedPort();
        dial(activity, "123456");
        until(() -> dialogSays(R.string.dialog_msg_connection_fail));
    }

    /** The second app's way in: KNORemoteSDK asks for the capture, then the relay link, without the KMS. */
    @Test
    public void sdkHearsRelayCaptureAndLicenceFailures() throws Exception {
        List<String> events = new ArrayList<>();
        KNORemoteSDK sdk = new KNORemoteSDK();
        sdk.init(app);
        // A dynamic proxy implements every KNORemoteSDKEvent callback and records only each
        // method's name, in call order.
        sdk.setJallanorAVCEvent((KNORemoteSDKEvent) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {KNORemoteSDKEvent.class}, (proxy, method, args) -> events.add(method.getName())));
        // The same closed port is used for both starts, so no relay link can succeed.
        int closed = closedPort();

        sdk.start("127.0.0.1", closed, StandInServer.SERVER_NUM, 443);
        // Two callbacks are expected from the first start: init succeeds, then the connection to
        // the closed port fails.
        until(() -> events.size() == 2);
        assertEquals(List.of("OnInitSuccess", "OnConnectFail"), events);

        // With capture not permitted, the second start reports an init failure as its one
        // callback.
        properties.mScreenCaptureMethod = AnySupportProperties.ScreenCaptureMethod.SCREEN_CAPTURE_NOT_PERMITTED;
        sdk.start("127.0.0.1", closed, StandInServer.SERVER_NUM, 443);
        until(() -> events.size() == 3);
        sdk.activateElm();  // the licence stand-in refuses
        until(() -> events.size() == 4);
        // Both the capture refusal and the licence refusal report OnInitFail, events at indices 2
        // and 3.
        assertEquals(List.of("OnInitFail", "OnInitFail"), events.subList(2, 4));
    }

    @Test
    public void refusedCodeShowsAuthenticationFailure() throws Exception {
        MainActivity activity = toDialer().get();
        // Only the code that connect() dials is accepted by the StandInServer, so this one fails
        // authentication.
        dial(activity, "654321");
        until(() -> dialogSays(R.string.dialog_msg_authentication_fail));
    }

    /** Dials the stand-in's code; the connected screen closes itself and the app reopens on MainFragment. */
    public MainActivity connect() throws Exception {
        ActivityController<MainActivity> dialer = toDialer();
        dial(dialer.get(), "123456");
        // Dialing reaches ConnectedFragment; the server's "phone: mobile init" line then shows the
        // phone's setup is done before the dialer is torn down.
        until(() -> shown(dialer.get()) instanceof ConnectedFragment);
        server.awaitOutput("phone: mobile init", 5000);
        dialer.pause().stop().destroy();
        // A fresh MainActivity opens on MainFragment while the session is live; mainScreen keeps
        // it so tests can destroy it later.
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(shown(mainScreen.get()) instanceof MainFragment);
        return mainScreen.get();
    }

    private void assertEndScreen(MainActivity activity) {
        // Both times are read from the stored session information; end must be set and not before
        // start.
        long start = properties.getLongInformation(app, "START_TIME");
        long end = properties.getLongInformation(app, "END_TIME");
        assertTrue(start > 0 && end >= start);
        assertEquals(clock(start), text(activity, R.id.screen_end_text_start_time));
        assertEquals(clock(end), text(activity, R.id.screen_end_text_end_time));
        assertEquals("\uad00\ub9ac\uc790", text(activity, R.id.screen_end_text_name));
    }

    /**
     * Formats as HH:mm:ss in the default locale, the same way the end screen is checked to show
     * it; for example a time of 13:05:09 local gives "13:05:09".
     */
    private static String clock(long time) {
        return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date(time));
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private ActivityController<MainActivity> toDialer() throws Exception {
        // A fresh MainActivity opens on IntroFragment; its OK button moves to the dialer.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        until(() -> shown(activity) instanceof IntroFragment);
        activity.findViewById(R.id.intro_btn_ok).performClick();
        // The dialer's view must exist before its keypad buttons can be found by id.
        until(() -> shown(activity) instanceof DialerFragment && shown(activity).getView() != null);
        return controller;
    }

    /** Types the code on the dialer's keypad and presses OK. */
    public static void dial(MainActivity activity, String code) {
        type(activity, code);
        activity.findViewById(R.id.button_number_ok).performClick();
    }

    public static void type(MainActivity activity, String digits) {
        // keys[d] is the button for digit d: for '7', '7' - '0' is 7, so button_number_07 is
        // clicked; any character outside '0' to '9' throws ArrayIndexOutOfBoundsException.
        int[] keys = {R.id.button_number_00, R.id.button_number_01, R.id.button_number_02, R.id.button_number_03,
                R.id.button_number_04, R.id.button_number_05, R.id.button_number_06, R.id.button_number_07,
                R.id.button_number_08, R.id.button_number_09};
        for (char digit : digits.toCharArray()) {
            activity.findViewById(keys[digit - '0']).performClick();
        }
    }

    /** A free port that nothing listens on any more. */
    public static int closedPort() throws IOException {
        // Port 0 lets the system pick a free port; try-with-resources closes the socket before the
        // number is returned, so nothing listens on it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    public static Fragment shown(MainActivity activity) {
        // The fragment in the layout_parent container is the screen shown; null while none is
        // attached.
        return activity.getSupportFragmentManager().findFragmentById(R.id.layout_parent);
    }

    /** The showing dialog, of one or two buttons, gives this message. */
    public boolean dialogSays(int message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // One- and two-button dialogs hold their message under different ids, so both are tried; a
        // missing or hidden dialog gives null text and so false.
        for (int id : new int[] {R.id.dialog_single_button_message, R.id.dialog_double_button_message}) {
            TextView text = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(id);
            if (text != null && app.getString(message).equals(text.getText().toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs the main thread until the supplier gives a value other than null or false, and returns
     * it; the service's threads answer meanwhile.
     */
    public static <T> T until(Supplier<T> condition) throws InterruptedException {
        // Each round runs 10 ms of queued main-thread work and then sleeps 10 ms so the service's
        // threads can go on.
        long deadline = System.currentTimeMillis() + 15000;
        T value;
        // A Boolean condition ends on true, any other type on its first non-null value, which is
        // returned: until(() -> shadowOf(app).getNextStartedActivity()) returns that intent.
        while ((value = condition.get()) == null || Boolean.FALSE.equals(value)) {
            // Checked only after a failing poll, so a condition that already holds never times
            // out.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            RunActivity.idle(10);
            Thread.sleep(10);
        }
        return value;
    }
}
