/*
 * Tests the app lock of a connected session. The foreground app is simulated by adding
 * MOVE_TO_FOREGROUND usage events, which the app's watch picks up when it polls. When a package is
 * locked, its LockAppActivity intent is built and answered with one of four buttons. A package
 * that is let through instead produces a start-app system message at the server and no lock
 * intent. Rights are set on the server before connecting, and one test checks that without 0x08 no
 * access manager exists. Another test reopens the settings list of always-allowed apps, through
 * MainActivity.
 */
package net.jallanor.anysupport.addoption.appacesscontrol;

import static net.jallanor.anysupport.core.SessionTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.TextView;

import net.jallanor.anysupport.RunActivity;
import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.core.AnySupportProtocol;
import net.jallanor.anysupport.core.SessionTest;
import net.jallanor.anysupport.ui.customize.MainActivity;
import net.jallanor.anysupportMobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app lock of a session (the engine's fixture) whose rights include 0x08; the foreground app comes from usage events. */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    private static final String GAME = "com.example.game";
    /**
     * Because OTHER is never installed, the lock screen and the start message both show its
     * package name, while GAME shows its label.
     */
    private static final String OTHER = "com.example.other";  // not installed: its name is its package
    private final Application app = RuntimeEnvironment.getApplication();
    private final SessionTest session = new SessionTest();

    @Before
    public void setUp() throws Exception {
        session.setUp();
        PackageInfo info = new PackageInfo();
        info.packageName = GAME;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = GAME;
        // The label "Game" is what the lock screen and the start-app message show for GAME.
        info.applicationInfo.nonLocalizedLabel = "Game";
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @After
    public void tearDown() {
        session.tearDown();
    }

    /** Once lets the app through on its next start only, this session on every start; cancel goes home. */
    @Test
    public void notAllowedAppIsLockedAndOnceThisSessionOrCancelAnswerTheLock() throws Exception {
        // The rights must be set before connect, because the session picks them up when it starts.
        startSession(0x08);
        LockAppActivity lock = lockShownFor(GAME);
        assertEquals("Game", ((TextView) lock.findViewById(R.id.application_name)).getText().toString());
        // Once lets GAME through only on its next start; "this session" lets OTHER through for the
        // rest of the session. So GAME locks again at 566 while OTHER passes at 568, even after
        // the cancel.
        answer(lock, R.id.button_check_app_one);
        answer(lockShownFor(OTHER), R.id.button_check_app_this);
        letThrough(GAME, "Game");
        letThrough(OTHER, OTHER);
        answer(lockShownFor(GAME), R.id.button_check_app_cancel);
        // Cancel starts a home intent; it is read right after the lock screen finishes, so nothing
        // else is queued ahead of it.
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        letThrough(OTHER, OTHER);
    }

    @Test
    public void alwaysAddsAppToSettingsListAndLiftRemovesIt() throws Exception {
        startSession(0x08);
        // Always stores GAME in the settings list, so GAME passes below while OTHER still gets a
        // lock screen.
        answer(lockShownFor(GAME), R.id.button_check_app_always);
        lockShownFor(OTHER);
        letThrough(GAME, "Game");

        ListView list = allowedAppsScreen();
        assertEquals("Game", ((TextView) list.getChildAt(0).findViewById(R.id.row_app_name)).getText().toString());
        list.getChildAt(0).findViewById(R.id.btn_app_lift).performClick();
        // The screen is rebuilt after the lift, so the list reflects the stored state rather than
        // the old adapter.
        list = allowedAppsScreen();
        // An empty list still has one row, which shows the no-apps text.
        assertEquals(app.getString(R.string.screen_accessible_app_null),
                ((TextView) list.getChildAt(0).findViewById(R.id.row_app_name)).getText().toString());
    }

    /** Without the right no watch starts, so no app is ever locked. */
    @Test
    public void withoutTheRightNothingIsLocked() throws Exception {
        startSession(0x04);
        // With rights 0x04 (0x08 not set), the access manager stays null, so there is nothing to
        // poll.
        assertNull(AnySupportProperties.getInstance().mAppAccessManager);
    }

    private void startSession(int rights) throws Exception {
        session.server.setRights(rights);
        session.connect();
    }

    /** The app comes to the front; the manager polls every half second. */
    private void toFront(String packageName) {
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // The event is timestamped now, so it is newer than any earlier event when the watch
        // polls.
        shadowOf(usm).addEvent(packageName, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
    }

    private LockAppActivity lockShownFor(String packageName) throws InterruptedException {
        toFront(packageName);
        // Polls until a lock intent appears; this has to allow for the watch's polling interval.
        Intent intent = until(this::lockIntent);
        assertEquals(packageName, intent.getStringExtra("PACKAGE_NAME"));
        return Robolectric.buildActivity(LockAppActivity.class, intent).setup().get();
    }

    private static void answer(LockAppActivity lock, int button) {
        lock.findViewById(button).performClick();
        // Every answer finishes the lock screen, whichever button it is.
        assertTrue(lock.isFinishing());
    }

    /** The watch tells the supporter that the app started, and locks nothing. */
    private void letThrough(String packageName, String name) throws InterruptedException {
        toFront(packageName);
        // Waits up to 5 seconds for the server to print the start-app system message with the
        // app's name in JSON.
        session.server.awaitOutput("system message " + AnySupportProtocol.SystemMessageDefs.system_message_start_app + " {\"app_name\":\"" + name + "\"}", 5000);
        // The start message has already arrived, so a lock for this start would already be queued
        // here.
        assertNull(lockIntent());
    }

    private Intent lockIntent() {
        // Drains the started-activity queue, discarding intents for other activities, until it
        // finds one for LockAppActivity or the queue is empty.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (new ComponentName(app, LockAppActivity.class).equals(i.getComponent())) {
                return i;
            }
        }
        return null;
    }

    private ListView allowedAppsScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Switching fragments alone does not show the list; the idle lets the fragment's posted
        // work run first.
        activity.onReqChangeFragment(MainActivity.FragmentID.FRAGMENT_APP_ACCESS_CONTROL);
        RunActivity.idle(100);
        ListView list = activity.findViewById(R.id.appListView);
        // Laying the list out at 480x800 makes it create its row views, which getChildAt needs.
        list.layout(0, 0, 480, 800);
        return list;
    }
}
