package net.jallanor.anysupport.addoption.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import net.jallanor.anysupport.RunActivity;
import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.service.AnySupportMainService;
import net.jallanor.anysupport.ui.ChatActivity;
import net.jallanor.anysupport.ui.customize.MainActivity;
import net.jallanor.anysupport.ui.fragment.ChatListContentFragment;
import net.jallanor.anysupport.ui.fragment.ChatListFragment;
import net.jallanor.anysupport.ui.fragment.DialerFragment;
import net.jallanor.anysupport.ui.fragment.IntroFragment;
import net.jallanor.anysupport.ui.fragment.SplashFragment;
import net.jallanor.anysupportMobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

/** Text chat with the supporter at the stand-in server's console, and the saved chat history. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private AnySupportProperties properties;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        Field instance = AnySupportProperties.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        properties = AnySupportProperties.getInstance();
        properties.setSaveChat(app, true);
        server = StandInServer.start();
        properties.setServerUrl(app, server.webUrl());
        RunActivity.bindAppService(AnySupportMainService.class);
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void supporterAndCustomerChatThroughTheChatScreen() throws Exception {
        connect();
        Activity chat = supporterSays("Hello from the supporter").get();
        assertTrue(shows(chat, "Hello from the supporter"));
        server.console("chat Anything else?");
        until(() -> shows(chat, "Anything else?"));
        server.console("ext 31 20");   // a system message: the supporter started recording
        until(() -> shows(chat, app.getString(R.string.system_message_record_start)));

        EditText input = chat.findViewById(R.id.chat_edit);
        chat.findViewById(R.id.button_send).performClick();   // empty: nothing is sent
        input.setText("Thanks, all fine");
        chat.findViewById(R.id.button_send).performClick();
        assertTrue(server.awaitOutput("phone: chat", 5000).endsWith("phone: chat Thanks, all fine"));
        assertTrue(shows(chat, "Thanks, all fine"));
        assertEquals("", input.getText().toString());
    }

    @Test
    public void savedSessionsAreListedOpenedAndDeleted() throws Exception {
        connect();
        supporterSays("first session's line").pause().stop().destroy();
        disconnect();
        connect();
        supporterSays("second session's line").pause().stop().destroy();
        disconnect();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onReqChangeFragment(MainActivity.FragmentID.FRAGMENT_SETTING);
        RunActivity.idle(100);
        activity.findViewById(R.id.screen_option_settings_chatbtn).performClick();
        RunActivity.idle(100);
        ListView list = activity.findViewById(R.id.chatListView);
        assertEquals(2, list.getCount());
        shadowOf(list).performItemClick(1);
        RunActivity.idle(100);
        assertTrue(shown(activity) instanceof ChatListContentFragment);
        assertTrue(shows(activity, "second session's line"));
        assertFalse(shows(activity, "first session's line"));

        activity.onBackPressed();
        RunActivity.idle(100);
        assertTrue(shown(activity) instanceof ChatListFragment);
        list = activity.findViewById(R.id.chatListView);
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.btn_chat_delete).performClick();
        ChatDBAdapter db = new ChatDBAdapter(app);
        assertEquals(1, list.getCount());
        assertEquals(1, db.getAllTitle().size());
        activity.findViewById(R.id.btn_deleteAll).performClick();
        assertEquals(0, list.getCount());
        assertEquals(0, db.getCount());
        assertTrue(db.getAllContent().isEmpty());
    }

    /** From the app's start to a connected session with the stand-in server's supporter. */
    private MainActivity connect() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RunActivity.idle(100);
        if (shown(activity) instanceof SplashFragment) {
            activity.onReqChangeFragment(MainActivity.FragmentID.FRAGMENT_INIT);
        }
        until(() -> shown(activity) instanceof IntroFragment);
        activity.onReqChangeFragment(MainActivity.FragmentID.FRAGMENT_DIALER);
        RunActivity.idle(100);
        ((EditText) activity.findViewById(R.id.screen_dialer_editText_num)).setText("123 456");
        ((DialerFragment) shown(activity)).onBtnOk();
        until(() -> properties.mIsConnected.get());
        return activity;
    }

    private void disconnect() throws Exception {
        server.console("disconnect");
        until(() -> !properties.mIsConnected.get());
    }

    /** A line typed at the console; with no chat screen showing, the app opens one. */
    private ActivityController<ChatActivity> supporterSays(String line) throws Exception {
        server.console("chat " + line);
        Intent[] started = new Intent[1];
        until(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
                && ChatActivity.class.getName().equals(started[0].getComponent().getClassName()));
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, started[0]).setup();
        RunActivity.idle(100);
        return chat;
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.layout_parent);
    }

    private static boolean shows(Activity activity, String text) {
        ViewGroup window = activity.findViewById(R.id.layout_chat_window);
        for (int i = 0; i < window.getChildCount(); i++) {
            TextView message = window.getChildAt(i).findViewById(R.id.text_chat_message);
            if (text.equals(message.getText().toString())) {
                return true;
            }
        }
        return false;
    }

    private static void until(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            RunActivity.idle(10);
            Thread.sleep(10);
        }
    }
}
