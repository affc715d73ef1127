/*
 * Tests text chat between the customer's ChatActivity and lines typed at the StandInServer
 * console, and the chat history saved per session. A console chat line with no chat screen showing
 * makes the app start ChatActivity; supporterSays catches that intent and builds the activity.
 * shows checks a screen's chat window for a message view with exactly the given text. The history
 * test runs two sessions, then opens, reads and deletes their records through MainActivity's
 * settings, and checks ChatDBAdapter directly.
 */
package net.jallanor.anysupport.addoption.chat;

import static net.jallanor.anysupport.core.SessionTest.shown;
import static net.jallanor.anysupport.core.SessionTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import net.jallanor.anysupport.RunActivity;
import net.jallanor.anysupport.core.AnySupportProperties;
import net.jallanor.anysupport.core.SessionTest;
import net.jallanor.anysupport.ui.ChatActivity;
import net.jallanor.anysupport.ui.customize.MainActivity;
import net.jallanor.anysupport.ui.fragment.ChatListContentFragment;
import net.jallanor.anysupport.ui.fragment.ChatListFragment;
import net.jallanor.anysupportMobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Text chat with the supporter at the stand-in server's console, and the saved chat history. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SessionTest session = new SessionTest();  // the engine's session fixture

    @Before
    public void setUp() throws Exception {
        session.setUp();
        // Saving chat is turned on before any session, so every line is stored in the chat
        // database.
        AnySupportProperties.getInstance().setSaveChat(app, true);
    }

    @After
    public void tearDown() {
        session.tearDown();
    }

    @Test
    public void supporterAndCustomerChatThroughTheChatScreen() throws Exception {
        session.connect();
        Activity chat = supporterSays("Hello from the supporter").get();
        // The chat screen opened for the supporter must be full screen.
        assertTrue((chat.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue(shows(chat, "Hello from the supporter"));
        session.server.console("chat Anything else?");
        until(() -> shows(chat, "Anything else?"));
        // Notices and system messages appear in the same chat window as ordinary lines; 20 is the
        // system message for starting a screen recording.
        session.server.console("text 23 The supporter's notice");  // mobile extension 23
        until(() -> shows(chat, "The supporter's notice"));
        session.server.console("ext 31 20");  // a system message: the supporter records the screen
        until(() -> shows(chat, app.getString(R.string.system_message_record_start)));

        EditText input = chat.findViewById(R.id.chat_edit);
        // Sending with an empty input sends nothing. The awaited line must therefore end with the
        // typed text rather than with an empty chat.
        chat.findViewById(R.id.button_send).performClick();  // empty: nothing is sent
        input.setText("Thanks, all fine");
        chat.findViewById(R.id.button_send).performClick();
        assertTrue(session.server.awaitOutput("phone: chat", 5000).endsWith("phone: chat Thanks, all fine"));
        assertTrue(shows(chat, "Thanks, all fine"));
        // A successful send clears the input field.
        assertEquals("", input.getText().toString());
    }

    /** Two sessions in one run of the app's service; each saves only its own lines. */
    @Test
    public void savedSessionsAreListedOpenedAndDeleted() throws Exception {
        session.connect();
        // The chat screen is torn down after each line, so the next session's first line opens a
        // new screen rather than adding to this one.
        supporterSays("first session's line").pause().stop().destroy();
        disconnect();
        MainActivity main = session.connect();
        supporterSays("second session's line").pause().stop().destroy();
        disconnect();

        main.onReqChangeFragment(MainActivity.FragmentID.FRAGMENT_SETTING);
        RunActivity.idle(100);
        main.findViewById(R.id.screen_option_settings_chatbtn).performClick();
        RunActivity.idle(100);
        ListView list = main.findViewById(R.id.chatListView);
        // Each connected session is saved as its own entry, so two sessions give two rows.
        assertEquals(2, list.getCount());
        // Row 1 must be the second session, since its content shows only that session's line and
        // not the first one's.
        shadowOf(list).performItemClick(1);
        RunActivity.idle(100);
        assertTrue(shown(main) instanceof ChatListContentFragment);
        assertTrue(shows(main, "second session's line"));
        assertFalse(shows(main, "first session's line"));

        main.onBackPressed();
        RunActivity.idle(100);
        assertTrue(shown(main) instanceof ChatListFragment);
        list = main.findViewById(R.id.chatListView);
        // populateItems creates the row views, so the delete button of row 0 can be found.
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.btn_chat_delete).performClick();
        assertEquals(1, list.getCount());
        ChatDBAdapter db = new ChatDBAdapter(app);
        assertEquals(1, db.getCount());
        // After the delete, all stored content belongs to the one remaining title, so the deleted
        // session's lines are gone from the database too.
        assertEquals(db.getCurrentContent(db.getTitleID()).size(), db.getAllContent().size());
    }

    private void disconnect() throws Exception {
        session.server.console("disconnect");
        // Polls until the app clears mIsConnected, so the next connect starts a fresh session.
        until(() -> !AnySupportProperties.getInstance().mIsConnected.get());
    }

    /** A line typed at the console; with no chat screen showing, the app opens one. */
    private ActivityController<ChatActivity> supporterSays(String line) throws Exception {
        session.server.console("chat " + line);
        // A one-element array lets the lambda keep the last intent it took; intents for other
        // activities are taken and skipped until a ChatActivity intent turns up.
        Intent[] started = new Intent[1];
        until(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
                && ChatActivity.class.getName().equals(started[0].getComponent().getClassName()));
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, started[0]).setup();
        // The idle lets the screen show messages that were posted to the main thread after it was
        // built.
        RunActivity.idle(100);
        return chat;
    }

    private static boolean shows(Activity activity, String text) {
        ViewGroup window = activity.findViewById(R.id.layout_chat_window);
        for (int i = 0; i < window.getChildCount(); i++) {
            // Every child of the chat window is expected to hold a text_chat_message view; the
            // match must be exact, not a substring.
            TextView message = window.getChildAt(i).findViewById(R.id.text_chat_message);
            if (text.equals(message.getText().toString())) {
                return true;
            }
        }
        return false;
    }
}
