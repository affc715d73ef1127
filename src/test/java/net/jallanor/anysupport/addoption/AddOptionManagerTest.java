/*
 * Exercises the supporter's remote tools during a live session. A SessionTest fixture connects the
 * app to a StandInServer, and each test then types console commands at that server. Checks are
 * made on the phone's reply lines, the activities the app starts and Android state seen through
 * Robolectric shadows. ask sends a command, or only waits when the command is null, and returns
 * the matching reply line. open and answer handle the customer dialogs the app starts. nextStarted
 * waits for the next started intent and takes it off the shadow's queue.
 */
package net.jallanor.anysupport.addoption;

import static net.jallanor.anysupport.core.SessionTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.ToggleButton;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import net.jallanor.anysupport.addoption.quicksetting.QuickSetting;
import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.core.SessionTest;
import net.jallanor.anysupport.ui.DialogActivity;
import net.jallanor.anysupport.ui.customize.MainActivity;
import net.jallanor.anysupportMobile.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** The supporter's remote tools, asked from the stand-in server's console during a session. */
@RunWith(RobolectricTestRunner.class)
public class AddOptionManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The fixture is used as a plain object, so its setUp, connect and tearDown are called by hand
     * from this class's own lifecycle methods.
     */
    private final SessionTest session = new SessionTest();  // the engine's session fixture
    private AnySupportProperties properties;
    private StandInServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        session.setUp();
        properties = AnySupportProperties.getInstance();
        // The server field is read only after session.setUp, which is where the fixture's server
        // field is filled.
        server = session.server;
        main = session.connect();
    }

    @After
    public void tearDown() {
        session.tearDown();
    }

    @Test
    public void processesAndSystemInformation() throws Exception {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The test process's own pid is used so that the fake process entry carries a pid the app
        // can look up; the ps reply must contain both that pid and the package name.
        int pid = (int) ProcessHandle.current().pid();
        shadowOf(am).setProcesses(Collections.singletonList(new ActivityManager.RunningAppProcessInfo("org.example.busy", pid, null)));

        ask("ps", "ext 7 flag 1", "\"pid\":" + pid, "\"name\":\"org.example.busy\"");
        ask("kill " + pid, "ext 10 flag 0 " + pid);
        // The shadow records the package passed to killBackgroundProcesses, so this shows the pid
        // from the kill command was mapped back to org.example.busy.
        assertEquals("org.example.busy", shadowOf(am).getBackgroundPackage());

        // A sticky battery broadcast with level 80 is what the sysinfo reply reads back as "80%".
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
        ask("sysinfo", "ext 8 ", "\"ModelNumber\":\"" + Build.MODEL + "\"", "\"BattLevel\":\"80%\"");
    }

    @Test
    public void quickSettingsAndSettingsScreens() throws Exception {
        // Robolectric keeps Settings.System and Settings.Global apart; the code reads through System.
        Settings.System.putFloat(app.getContentResolver(), Settings.Global.TRANSITION_ANIMATION_SCALE, 0.5f);
        // The reply is the prefix text followed by JSON, so parsing starts at the first '{'.
        String page = ask("qs 0 12 0", "ext 18 quick setting 12 ");
        JSONObject transition = new JSONObject(page.substring(page.indexOf('{'))).getJSONObject("transfer_animation");
        // value is an index into list; with the scale set to 0.5 the entry at that index must be
        // "0.5x".
        assertEquals("0.5x", transition.getJSONArray("list").get(transition.getInt("value")));

        ask("qs 1 602 1", "ext 18 quick setting 602 result 1");
        // With a null command, ask only waits; this reply comes from the app itself after the 602
        // write.
        ask(null, "ext 25 3 3");
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION));
        // The write turned on accelerometer rotation and opened the display settings screen.
        assertEquals(Settings.ACTION_DISPLAY_SETTINGS, nextStarted().getAction());

        ask("fav 10", "ext 25 10 10");
        assertEquals(Settings.ACTION_WIFI_SETTINGS, nextStarted().getAction());
    }

    /** Global and secure keys go to their own tables. */
    @Test
    public void quickSettingsKeepToTheGlobalAndSecureTables() throws Exception {
        ContentResolver resolver = app.getContentResolver();
        // The secure values are written before the pages are read, so both pages must report them
        // as true.
        Settings.Secure.putInt(resolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_SENSORS_ONLY);
        Settings.Secure.putInt(resolver, Settings.Secure.TOUCH_EXPLORATION_ENABLED, 1);
        Settings.Secure.putInt(resolver, Settings.Secure.ALLOW_MOCK_LOCATION, 1);
        ask("qs 0 7 0", "ext 18 quick setting 7 ", "\"google_location\":{\"value\":true");
        ask("qs 0 12 0", "ext 18 quick setting 12 ", "\"touch_exploration\":{\"value\":true", "\"mock_location\":{\"value\":true");

        for (int type : new int[] {401, 1001, 1201, 1204, 1205}) {
            // Each type is written with 0. The five checks below read with a default of -1, so a
            // value written to the wrong table shows up as -1 rather than 0.
            ask("qs 1 " + type + " 0", "ext 18 quick setting " + type + " result 1");
        }
        assertEquals(0, Settings.Global.getInt(resolver, Settings.Global.AIRPLANE_MODE_ON, -1));
        assertEquals(0, Settings.Global.getInt(resolver, Settings.Global.AUTO_TIME, -1));
        assertEquals(0, Settings.Global.getInt(resolver, Settings.Global.STAY_ON_WHILE_PLUGGED_IN, -1));
        assertEquals(0, Settings.Secure.getInt(resolver, Settings.Secure.TOUCH_EXPLORATION_ENABLED, -1));
        assertEquals(0, Settings.Global.getInt(resolver, Settings.Global.SHOW_PROCESSES, -1));
    }

    /** The network and sound pages' reads (their pages wait on tethering here): no PAN proxy on SDK 35, a silent notification sound. */
    @Test
    public void quickSettingReadsWithoutPanProxyOrNotificationSound() {
        QuickSetting quickSetting = new QuickSetting(app);
        // Robolectric's SDK 35 has no PAN proxy, and getBluetoothTether returns 2 in that case.
        assertEquals(2, quickSetting.getBluetoothTether(app));
        // With no notification sound set, getAlarmSoundUri gives null instead of failing.
        RingtoneManager.setActualDefaultRingtoneUri(app, RingtoneManager.TYPE_NOTIFICATION, null);
        assertNull(quickSetting.getAlarmSoundUri());
    }

    @Test
    public void urlPushAndTheCustomersConsent() throws Exception {
        // A URL push opens no dialog; it goes straight to an ACTION_VIEW intent with the pushed
        // address.
        server.console("url http://127.0.0.1/help");
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/help", view.getDataString());

        // Accepting dialog type 1 produces reply ext 20 with the byte 01; the cancel at 433
        // produces 00 for its own request.
        answer("capture 320 470", 1, R.id.button_ok);
        ask(null, "ext 20 1 bytes: 01");
        ToggleButton pause = main.findViewById(R.id.button_main_app_pause);
        // Pausing first means the OK on the ext 3 dialog (type 0) has something to undo: it clears
        // mIsScreenSharingPaused and replies with byte 00.
        pause.setChecked(true);
        answer("ext 3", 0, R.id.button_ok);
        ask(null, "ext 1 1 bytes: 00");
        assertFalse(properties.mIsScreenSharingPaused.get());
        until(() -> !pause.isChecked()); // the session screen hears of it (answer 6)
        answer("invite", 11, R.id.button_cancel);
        ask(null, "ext 24 1 bytes: 00");
        answer("agree 1", 12, R.id.button_ok);
        ask(null, "ext 30 1 1");
        // The consent screen starts another activity for a result; feeding back RESULT_CANCELED is
        // what makes the app reply with -2.
        DialogActivity consent = open("ext 32", 2);
        shadowOf(consent).receiveResult(shadowOf(consent).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        // -2, permission denied; its four bytes read as UTF-16 text, so the console prints them so
        ask(null, "ext 27 " + new String(ByteBuffer.allocate(4).putInt(-2).array(), StandardCharsets.UTF_16LE));
    }

    @Test
    public void deviceTools() throws Exception {
        server.console("ext 15");
        // ext 15 opens the camera capture intent, and nothing more is awaited for it.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, nextStarted().getAction());
        ask("ext 6 0x01000000", "ext 6 1 bytes: 01");  // speakerphone on (a boolean byte); Monitoring reports it
        server.console("ext 2 0");
        // ext 2 0 turns auto-rotation off; until polls until the property flips.
        until(() -> !properties.mIsAutoScreenRotateOn.get());
        server.console("ext 14 2");
        // ext 14 2 is checked only by its broadcast of ACTION_CLOSE_SYSTEM_DIALOGS; until keeps
        // polling while the lambda returns null.
        until(() -> shadowOf(app).getBroadcastIntents().stream().filter(i -> Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(i.getAction())).findAny().orElse(null));

        server.console("cut copied text");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard is set off the test thread, so the check polls until a primary clip with
        // text exists before comparing it.
        until(() -> clipboard.hasPrimaryClip() ? clipboard.getPrimaryClip().getItemAt(0).getText() : null);
        assertEquals("copied text", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        ask("ext 17 0", "ext 14 flag 1", "\"name\":\"" + app.getPackageName() + "\"");
        ask("ext 20 0 0 5", "ext 17 flag 1");  // the log list (type, option 0, lines): one last part
        ask("text 19 org.example.busy", "ext 16 flag 1 org.example.busy");
        server.console("text 18 org.example.gone");
        // text 18 starts an intent whose data is the package: URI of the given name, even though
        // that package is not installed.
        assertEquals("package:org.example.gone", nextStarted().getDataString());
    }

    /** The customer's dialog that command opens, answered with button. */
    private void answer(String command, int dialogType, int button) throws InterruptedException {
        open(command, dialogType);
        // The click goes to the latest dialog, the one the just-built DialogActivity showed.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    private DialogActivity open(String command, int dialogType) throws InterruptedException {
        server.console(command);
        Intent intent = nextStarted();
        // A default of -1 makes a missing dialogType extra fail the check instead of matching type
        // 0.
        assertEquals(dialogType, intent.getIntExtra("dialogType", -1));
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
        // Every customer dialog this class opens must be full screen.
        assertTrue((dialog.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        return dialog;
    }

    /** Types command (none when null) and returns the phone's next answer that starts with answer. */
    private String ask(String command, String answer, String... holds) throws InterruptedException {
        if (command != null) {
            server.console(command);
        }
        // Waits up to 15 seconds for a line starting with "phone: " plus answer, and returns the
        // whole line so callers can parse the rest.
        String line = server.awaitOutput("phone: " + answer, 15000);
        for (String part : holds) {
            // The line itself is the failure message, so a missing part shows what the phone
            // actually sent.
            assertTrue(line, line.contains(part));
        }
        return line;
    }

    private Intent nextStarted() throws InterruptedException {
        // Each call removes one intent from the shadow's queue, so intents must be read in the
        // order the app started them.
        return until(() -> shadowOf(app).getNextStartedActivity());
    }
}
