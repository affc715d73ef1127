package net.jallanor.anysupport.ui;

import static net.jallanor.anysupport.core.SessionTest.shown;
import static net.jallanor.anysupport.core.SessionTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import net.jallanor.anysupport.addoption.appacesscontrol.AccessAppDBAdapter;
import net.jallanor.anysupport.addoption.chat.ChatDBAdapter;
import net.jallanor.anysupport.addoption.chat.TextChatManager;
import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.core.SessionTest;
import net.jallanor.anysupport.ui.customize.MainActivity;
import net.jallanor.anysupport.ui.fragment.*;
import net.jallanor.anysupportMobile.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The support app's screens, each job through MainActivity as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SessionTest session = new SessionTest();  // the engine's session fixture
    private AnySupportProperties properties;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        session.setUp();
        properties = AnySupportProperties.getInstance();
    }

    @After
    public void tearDown() {
        session.tearDown();
    }

    @Test
    public void startGoesFromTheSplashThroughTheChecksToTheIntro() throws Exception {
        List<Object> shown = new ArrayList<>();
        ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class);
        start.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment fragment, View view, Bundle savedInstanceState) {
                shown.add(fragment.getClass());
            }
        }, false);
        activity = start.setup().get();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        until(() -> shown(activity) instanceof IntroFragment);
        assertEquals(List.of(SplashFragment.class, InitFragment.class, IntroFragment.class), shown);
    }

    /** Each key once: 7 8 9 1 2 3, backspace and 0, clear, then 4 5 6, too short to send. */
    @Test
    public void dialerTypesGroupedDigitsAndRefusesAShortCode() throws Exception {
        toIntro();
        click(R.id.intro_btn_ok);
        EditText code = activity.findViewById(R.id.screen_dialer_editText_num);
        SessionTest.type(activity, "789123");
        assertEquals("789 123", code.getText().toString());
        click(R.id.button_number_backspace);
        SessionTest.type(activity, "0");
        assertEquals("789 120", code.getText().toString());
        click(R.id.button_clear);
        assertEquals("", code.getText().toString());
        SessionTest.dial(activity, "456");
        until(() -> session.dialogSays(R.string.dialog_msg_no_number));
    }

    @Test
    public void menusOfTheChecksIntroAndDialerOpenSettingsAndVersionInfo() throws Exception {
        List<Runnable> checks = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(checks::add);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(activity) instanceof InitFragment);
        pickMenu(R.string.intro_menu_verinfo);
        assertTrue(shown(activity) instanceof SettingInfoFragment);
        click(R.id.button_option_info_web);
        assertEquals(session.server.webUrl(), shadowOf(app).getNextStartedActivity().getDataString());
        back();
        ShadowPausedAsyncTask.overrideExecutor(null);
        checks.get(checks.size() - 1).run();
        until(() -> shown(activity) instanceof IntroFragment);
        pickMenu(R.string.intro_menu_setting);
        assertTrue(shown(activity) instanceof SettingFragment);
        back();
        click(R.id.intro_btn_ok);
        pickMenu(R.string.intro_menu_verinfo);
        assertTrue(shown(activity) instanceof SettingInfoFragment);
        back();
        assertTrue(shown(activity) instanceof DialerFragment);
    }

    @Test
    public void settingsSaveOnlyAnAnsweringServerUrlAndOfferTheDefault() throws Exception {
        String web = session.server.webUrl();
        toSettings();
        EditText url = activity.findViewById(R.id.screen_option_settings_urledit);
        click(R.id.screen_option_settings_urlbtn_default);
        assertEquals(app.getString(R.string.default_server_url), url.getText().toString());
        url.setText("http://127.0.0.1:" + SessionTest.closedPort());
        click(R.id.screen_option_settings_urlbtn);
        until(() -> session.dialogSays(R.string.gosetting_check));
        assertEquals(web, properties.getServerUrl(app));
        url.setText(web + "/");
        click(R.id.screen_option_settings_urlbtn);
        until(() -> session.dialogSays(R.string.restart_check));
        assertEquals(web + "/", properties.getServerUrl(app));
    }

    @Test
    public void settingsChatHistoryAndAllowedAppsDeleteAllAndUninstallAsksForThisApp() throws Exception {
        ChatDBAdapter chats = new ChatDBAdapter(app);
        chats.insertTitle("2024-01-01", "10:00:00", "10:05:00", "05:00", "Kim", "010");
        chats.insertContent("hello", "10:01:00", 2);
        AccessAppDBAdapter apps = new AccessAppDBAdapter(app);
        apps.insertApp(app.getPackageName());
        toSettings();
        click(R.id.screen_option_settings_chatbtn);
        ListView list = activity.findViewById(R.id.chatListView);
        assertEquals(1, list.getCount());
        click(R.id.btn_deleteAll);
        assertEquals(0, list.getCount());
        assertEquals(0, chats.getCount());
        assertTrue(chats.getAllContent().isEmpty());
        back();
        click(R.id.screen_option_settings_accessbtn);
        list = activity.findViewById(R.id.appListView);
        assertEquals(app.getPackageName(), list.getAdapter().getItem(0));
        click(R.id.btn_liftAll);
        list = activity.findViewById(R.id.appListView);
        assertEquals(1, list.getCount());
        assertEquals(app.getString(R.string.screen_accessible_app_null), list.getAdapter().getItem(0));
        assertTrue(apps.getAllApp().isEmpty());
        back();
        click(R.id.screen_option_settings_delprogrambtn);
        Intent uninstall = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:" + app.getPackageName(), uninstall.getDataString());
    }

    @Test
    public void sessionScreensChatOpensTheChatAndEndAsksToQuit() {
        properties.mIsConnected.set(true);
        properties.mTextChatManager = new TextChatManager(null, app, null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(R.id.button_chat);
        assertTrue(shown(activity) instanceof ChatFragment);
        back();
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra("fragmentID", MainActivity.FragmentID.FRAGMENT_SESSION_RESTORE.ordinal())).setup().get();
        click(R.id.button_end);
        assertTrue(session.dialogSays(R.string.dialog_msg_quit));
    }

    /** A screen asked for after the session has ended shows the end screen; its exit ends the app as back does. */
    @Test
    public void endScreenExitDoesWhatBackDoes() {
        properties.mTextChatManager = new TextChatManager(null, app, null);
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra("fragmentID", MainActivity.FragmentID.FRAGMENT_CHAT.ordinal())).setup().get();
        assertTrue(shown(activity) instanceof EndFragment);
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission permission) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        try {
            for (Runnable press : new Runnable[] {activity::onBackPressed, () -> click(R.id.button_end_app_exit)}) {
                try {
                    press.run();
                    throw new AssertionError("the app goes on");
                } catch (SecurityException e) {
                    assertEquals("exit 0", e.getMessage());
                }
                assertTrue(activity.isFinishing());
            }
        } finally {
            System.setSecurityManager(before);
        }
    }

    /** The system recreates a screen (turned, process restored) that shows a menu, a dialog or a saved chat. */
    @Test
    public void recreatedScreensCloseTheirMenusAndDialogsAndStartAfresh() throws Exception {
        for (int type : new int[] {0, 3}) {  // the screen-freeze question, the file-send consent
            DialogActivity asking = Robolectric.buildActivity(DialogActivity.class,
                    new Intent(app, DialogActivity.class).putExtra("dialogType", type)).setup().recreate().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, asking.getSupportFragmentManager().getFragments().size());  // asked anew, once
        }
        ChatDBAdapter chats = new ChatDBAdapter(app);
        chats.insertTitle("2024-01-01", "10:00:00", "10:05:00", "05:00", "Kim", "010");
        chats.insertContent("hello", "10:01:00", 2);
        ActivityController<MainActivity> main = toIntro();
        click(R.id.btn_menu);
        recreate(main);
        pickMenu(R.string.intro_menu_setting);
        click(R.id.screen_option_settings_chatbtn);
        shadowOf((ListView) activity.findViewById(R.id.chatListView)).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof ChatListContentFragment);
        recreate(main);
        pickMenu(R.string.intro_menu_setting);
        ShadowPausedAsyncTask.overrideExecutor(check -> { });  // the URL check never ends
        click(R.id.screen_option_settings_urlbtn);
        ShadowPausedAsyncTask.overrideExecutor(null);
        recreate(main);
    }

    private void recreate(ActivityController<MainActivity> main) throws InterruptedException {
        activity = main.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof DialogFragment).toList());
        until(() -> shown(activity) instanceof IntroFragment);
    }

    private ActivityController<MainActivity> toIntro() throws InterruptedException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        until(() -> shown(activity) instanceof IntroFragment);
        return controller;
    }

    private void toSettings() throws InterruptedException {
        toIntro();
        pickMenu(R.string.intro_menu_setting);
    }

    private void back() {
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen's menu and picks the item with this label. */
    private void pickMenu(int label) {
        click(R.id.btn_menu);
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (((TextView) items.getAdapter().getView(i, null, items)).getText().equals(app.getString(label))) {
                items.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
