package net.jallanor.anysupport.addoption.appacesscontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ListView;
import android.widget.TextView;

import net.jallanor.anysupport.RunActivity;
import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.service.AnySupportMainService;
import net.jallanor.anysupport.ui.customize.MainActivity;
import net.jallanor.anysupportMobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app lock of a session whose rights include 0x08: the foreground app is read from usage events. */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest {

    private static final String GAME = "com.example.game";
    private final Application app = RuntimeEnvironment.getApplication();
    private final AnySupportProperties properties = AnySupportProperties.getInstance();

    @Before
    public void setUp() {
        PackageInfo info = new PackageInfo();
        info.packageName = GAME;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = GAME;
        info.applicationInfo.nonLocalizedLabel = "Game";
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @After
    public void tearDown() {
        if (properties.mAppAccessManager != null) {
            properties.mAppAccessManager.stop();
            properties.mAppAccessManager = null;
        }
    }

    @Test
    public void notAllowedAppIsLockedAndOnceLetsItThroughThisTimeOnly() throws Exception {
        startSession(0x08);
        LockAppActivity lock = lockShownFor(GAME);
        assertEquals("Game", ((TextView) lock.findViewById(R.id.application_name)).getText().toString());

        toFront(app.getPackageName());
        lock.findViewById(R.id.button_check_app_one).performClick();
        assertTrue(lock.isFinishing());
        toFront(GAME);
        assertNull(lockIntent());

        toFront(app.getPackageName());
        lockShownFor(GAME);
    }

    @Test
    public void alwaysAddsAppToSettingsListAndLiftRemovesIt() throws Exception {
        startSession(0x08);
        lockShownFor(GAME).findViewById(R.id.button_check_app_always).performClick();
        toFront(app.getPackageName());
        toFront(GAME);
        assertNull(lockIntent());

        ListView list = allowedAppsScreen();
        assertEquals("Game", ((TextView) list.getChildAt(0).findViewById(R.id.row_app_name)).getText().toString());
        list.getChildAt(0).findViewById(R.id.btn_app_lift).performClick();
        list = allowedAppsScreen();
        assertEquals(app.getString(R.string.screen_accessible_app_null),
                ((TextView) list.getChildAt(0).findViewById(R.id.row_app_name)).getText().toString());
    }

    @Test
    public void withoutTheRightNothingIsLocked() throws Exception {
        startSession(0x04);
        toFront(GAME);
        assertNull(lockIntent());
    }

    // Until the engine's whole session runs through the stand-in, the manager is made as AnySupportMain.startSession makes it.
    private void startSession(int rights) {
        properties.mMobileSetting = rights;
        if (properties.hasAppAcessableCheckFunctionRight()) {
            properties.mAppAccessManager = new AppAccessManager(app, packageName -> { });
            properties.mAppAccessManager.start();
        }
    }

    /** The app comes to the front; the manager polls every half second. */
    private void toFront(String packageName) throws InterruptedException {
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usm).addEvent(packageName, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
        Thread.sleep(800);
    }

    private LockAppActivity lockShownFor(String packageName) throws InterruptedException {
        toFront(packageName);
        Intent intent = lockIntent();
        assertEquals(packageName, intent.getStringExtra("PACKAGE_NAME"));
        return Robolectric.buildActivity(LockAppActivity.class, intent).setup().get();
    }

    private Intent lockIntent() {
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (LockAppActivity.class.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    private ListView allowedAppsScreen() {
        RunActivity.bindAppService(AnySupportMainService.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onReqChangeFragment(MainActivity.FragmentID.FRAGMENT_APP_ACCESS_CONTROL);
        RunActivity.idle(100);
        ListView list = activity.findViewById(R.id.appListView);
        list.layout(0, 0, 480, 800);
        return list;
    }
}
