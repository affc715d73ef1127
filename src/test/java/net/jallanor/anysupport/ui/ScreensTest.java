package net.jallanor.anysupport.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.jallanor.anysupport.RunActivity;
import net.jallanor.anysupport.addoption.appacesscontrol.AccessAppDBAdapter;
import net.jallanor.anysupport.addoption.appacesscontrol.AppAccessManager;
import net.jallanor.anysupport.addoption.appacesscontrol.LockAppActivity;
import net.jallanor.anysupport.addoption.chat.ChatDBAdapter;
import net.jallanor.anysupport.addoption.chat.TextChatManager;
import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.service.AnySupportMainService;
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
import standin.StandInServer;

/** The support app's screens, each job through MainActivity as the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AnySupportProperties properties = AnySupportProperties.getInstance();
    private StandInServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        properties.setServerUrl(app, server.webUrl());
        RunActivity.bindAppService(AnySupportMainService.class);
    }

    @After
    public void tearDown() {
        server.close();
        properties.mIsConnected.set(false);
        properties.mAppAccessManager = null;
        properties.mTextChatManager = null;
    }

    @Test
    public void startGoesFromTheSplashThroughTheChecksToTheIntro() {
        List<Object> shown = new ArrayList<>();
        ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class);
        start.get().getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle b) {
                shown.add(f.getClass());
            }
        }, false);
        activity = start.setup().get();
        until(() -> shown() instanceof IntroFragment);
        assertEquals(List.of(SplashFragment.class, InitFragment.class, IntroFragment.class), shown);
    }

    @Test
    public void dialerTypesGroupedDigitsAndRefusesAnEmptyCode() {
        toIntro();
        click(R.id.intro_btn_ok);
        EditText code = activity.findViewById(R.id.screen_dialer_editText_num);
        for (int id : new int[] {R.id.button_number_01, R.id.button_number_02, R.id.button_number_03,
                R.id.button_number_04, R.id.button_number_05, R.id.button_number_06}) {
            click(id);
        }
        assertEquals("123 456", code.getText().toString());
        click(R.id.button_number_backspace);
        click(R.id.button_number_00);
        assertEquals("123 450", code.getText().toString());
        click(R.id.button_clear);
        click(R.id.button_number_ok);
        assertEquals("", code.getText().toString());
        assertTrue(dialogSays(R.string.dialog_msg_no_number));
    }

    @Test
    public void menusOfTheChecksIntroAndDialerOpenSettingsAndVersionInfo() {
        List<Runnable> checks = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(checks::add);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown() instanceof InitFragment);
        pickMenu(R.string.intro_menu_verinfo);
        assertTrue(shown() instanceof SettingInfoFragment);
        click(R.id.button_option_info_web);
        assertEquals(server.webUrl(), shadowOf(app).getNextStartedActivity().getDataString());
        back();
        ShadowPausedAsyncTask.overrideExecutor(null);
        checks.get(checks.size() - 1).run();
        until(() -> shown() instanceof IntroFragment);
        pickMenu(R.string.intro_menu_setting);
        assertTrue(shown() instanceof SettingFragment);
        back();
        click(R.id.intro_btn_ok);
        pickMenu(R.string.intro_menu_verinfo);
        assertTrue(shown() instanceof SettingInfoFragment);
        back();
        assertTrue(shown() instanceof DialerFragment);
    }

    @Test
    public void settingsSaveOnlyAnAnsweringServerUrlAndOfferTheDefault() {
        toSettings();
        EditText url = activity.findViewById(R.id.screen_option_settings_urledit);
        click(R.id.screen_option_settings_urlbtn_default);
        assertEquals(app.getString(R.string.default_server_url), url.getText().toString());
        url.setText("http://127.0.0.1:1");
        click(R.id.screen_option_settings_urlbtn);
        until(() -> dialogSays(R.string.gosetting_check));
        assertEquals(server.webUrl(), properties.getServerUrl(app));
        url.setText(server.webUrl() + "/");
        click(R.id.screen_option_settings_urlbtn);
        until(() -> dialogSays(R.string.restart_check));
        assertEquals(server.webUrl() + "/", properties.getServerUrl(app));
    }

    @Test
    public void settingsChatHistoryAndAllowedAppsDeleteAllAndUninstallAsksForThisApp() {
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
        assertTrue(shown() instanceof ChatFragment);
        back();
        click(R.id.button_end);
        assertTrue(dialogSays(R.string.dialog_msg_quit));
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra("fragmentID", MainActivity.FragmentID.FRAGMENT_SESSION_RESTORE.ordinal())).setup().get();
        click(R.id.button_end);
        assertTrue(dialogSays(R.string.dialog_msg_quit));
    }

    /** A screen asked for after the session has ended shows the end screen; its exit ends the app as back does. */
    @Test
    public void endScreenExitDoesWhatBackDoes() {
        properties.mTextChatManager = new TextChatManager(null, app, null);
        activity = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra("fragmentID", MainActivity.FragmentID.FRAGMENT_CHAT.ordinal())).setup().get();
        assertTrue(shown() instanceof EndFragment);
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission p) { }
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

    @Test
    public void lockScreenButtonsAllowOnceForTheSessionOrAlwaysOrGoHome() {
        List<String> calls = new ArrayList<>();
        properties.mAppAccessManager = new AppAccessManager(app, null) {
            @Override public void addOnceAccessibleApp(String p) { calls.add("once " + p); }
            @Override public void addAccessibleList(String p) { calls.add("session " + p); }
            @Override public void addAlwaysAccessibleList(String p) { calls.add("always " + p); }
        };
        Intent lock = new Intent(app, LockAppActivity.class).putExtra("PACKAGE_NAME", "com.example.game");
        for (int id : new int[] {R.id.button_check_app_one, R.id.button_check_app_this,
                R.id.button_check_app_always, R.id.button_check_app_cancel}) {
            LockAppActivity screen = Robolectric.buildActivity(LockAppActivity.class, lock).setup().get();
            screen.findViewById(id).performClick();
            assertTrue(screen.isFinishing());
        }
        assertEquals(List.of("once com.example.game", "session com.example.game", "always com.example.game"), calls);
        assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    private void toIntro() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        until(() -> shown() instanceof IntroFragment);
    }

    private void toSettings() {
        toIntro();
        pickMenu(R.string.intro_menu_setting);
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.layout_parent);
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

    private boolean dialogSays(int message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && holds(dialog.getWindow().getDecorView(), app.getString(message));
    }

    private static boolean holds(View v, String text) {
        boolean found = v instanceof TextView && text.contentEquals(((TextView) v).getText());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            found |= holds(((ViewGroup) v).getChildAt(i), text);
        }
        return found;
    }

    /** Lets the main thread and the background work run until the condition holds (10 s at most). */
    private static void until(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            RunActivity.idle(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
