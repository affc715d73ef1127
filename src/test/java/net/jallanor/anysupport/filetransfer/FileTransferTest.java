/*
 * Runs the supporter's file commands against a real phone folder. Each test sets up a session
 * through a SessionTest instance, then types commands at the StandInServer console and waits for
 * the server's "files: <command> -> <result>" line. The phone side is a "run" folder under
 * external storage holding an empty "sub" folder and a 10000-byte photo.jpg; the supporter side is
 * a JUnit temporary folder. start() connects with given rights, opens the transfer with "ft" and
 * moves into the phone folder, and consent dialogs are opened and answered by hand through
 * answer().
 */
package net.jallanor.anysupport.filetransfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Objects;
import java.util.Random;

import net.jallanor.anysupport.core.AnySupportProtocol;
import net.jallanor.anysupport.core.SessionTest;
import net.jallanor.anysupport.ui.DialogActivity;
import net.jallanor.anysupportMobile.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** The supporter's file transfer, typed at the stand-in server's console, on a phone folder made for the run. */
@RunWith(RobolectricTestRunner.class)
public class FileTransferTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A plain instance, not run by JUnit; setUp and tearDown call its methods directly, so its
     * server and helpers serve this class.
     */
    private final SessionTest session = new SessionTest();
    @Rule
    public final TemporaryFolder supporterFolder = new TemporaryFolder();
    private StandInServer server;
    private File phone;
    private File supporter;

    @Before
    public void setUp() throws Exception {
        session.setUp();
        server = session.server;
        phone = new File(Environment.getExternalStorageDirectory(), "run");
        // mkdirs returns false if the folder already exists, which fails the assertion.
        assertTrue(new File(phone, "sub").mkdirs());
        // random(10000) is seeded with its size, so the photo's content is the same on every run.
        Files.write(new File(phone, "photo.jpg").toPath(), random(10000));
        supporter = supporterFolder.getRoot();
    }

    @After
    public void tearDown() {
        session.tearDown();
    }

    @Test
    public void supporterListsFetchesSendsMakesRenamesAndDeletes() throws Exception {
        start(0);
        server.console("ls");
        // The listing gives three entries: the parent "..", the folder, and the file with its
        // size.
        for (String line : new String[] { "files: dir ..", "files: dir sub", "files: file photo.jpg 10000", "files: ls -> 3 entries" }) {
            server.awaitOutput(line, 10000);
        }
        // get copies a phone file to the given path on the supporter's side.
        ask("get photo.jpg " + local("copy.jpg"), "ok, 10000 bytes");
        assertArrayEquals(bytes(phone, "photo.jpg"), bytes(supporter, "copy.jpg"));
        // a tap on the completed notification opens the file
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits for a notification that carries a content intent, which the completed download
        // shows, and sends that PendingIntent as a tap would.
        SessionTest.until(() -> shadowOf(notifications).getAllNotifications().stream().map(notification -> notification.contentIntent).filter(Objects::nonNull).findAny().orElse(null)).send();
        // Sending it starts a viewer, whose intent names the phone's file by a file: URI.
        Intent view = SessionTest.until(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(new File(phone, "photo.jpg")), view.getData());
        Files.write(local("notes.txt").toPath(), random(5000));
        // put sends the supporter's file into the current phone folder under the same name.
        ask("put " + local("notes.txt"), "ok, 5000 bytes sent");
        assertArrayEquals(bytes(supporter, "notes.txt"), bytes(phone, "notes.txt"));

        ask("mkdir made", "ok");
        assertTrue(new File(phone, "made").isDirectory());
        ask("rename notes.txt memo.txt", "ok");
        assertTrue(new File(phone, "memo.txt").isFile());
        ask("rmdir made", "ok");
        ask("rm memo.txt", "ok");
        // After the deletes only the starting file and folder are left; sorted() fixes the order
        // for the comparison.
        assertEquals("[photo.jpg, sub]", sorted(phone.list()));
    }

    @Test
    public void theParentOfTheDeviceRootIsTheRoot() throws Exception {
        // Rights 0 are set before connecting, as start(0) does.
        server.setRights(0);
        session.connect();
        ask("ft", "command socket open");  // the phone starts at "/"
        // "cd .." at the root has to succeed; the following cd takes the phone folder's absolute
        // path, whose listing has three entries.
        ask("cd ..", "ok");
        ask("cd " + phone, "ok");
        ask("ls", "3 entries");
    }

    @Test
    public void putSkipsResumesAndOverwritesAndWrongNamesCreateNothing() throws Exception {
        start(0);
        File log = local("log.txt");
        Files.write(log.toPath(), "0123456789".getBytes());
        // The first put writes 10 bytes; the second, without resume or overwrite, finds that phone
        // copy and skips.
        ask("put " + log, "ok");
        Files.write(log.toPath(), "0123456789abc".getBytes());
        ask("put " + log, "skipped: the phone has 10 bytes");
        // resume sends only what the phone lacks: 13 - 10 = 3 bytes.
        ask("put " + log + " resume", "ok, 3 bytes sent");
        assertEquals("0123456789abc", new String(bytes(phone, "log.txt")));
        Files.write(log.toPath(), "xyz".getBytes());
        // overwrite replaces the longer phone file with the 3 new bytes.
        ask("put " + log + " overwrite", "ok");
        assertEquals("xyz", new String(bytes(phone, "log.txt")));

        // A name the phone lacks fails with an error and creates nothing on the phone.
        ask("get missing.txt " + local("missing.txt"), "error 1");
        assertFalse(new File(phone, "missing.txt").exists());

        // a folder: the data socket's mkdir, then its files; the supporter hears of the new folder
        assertTrue(local("album").mkdir());
        Files.write(new File(local("album"), "a.jpg").toPath(), random(100));
        server.console("put " + local("album"));
        // The file follows the folder on the data socket, so its length on the phone is polled
        // until it is complete.
        server.awaitOutput("system message 13", 10000);
        SessionTest.until(() -> new File(phone, "album/a.jpg").length() == 100);
    }

    @Test
    public void withTheConsentRightTheCustomerIsAskedFirst() throws Exception {
        // FR_FILE_CHECK makes each change ask the customer first through a DialogActivity.
        start(AnySupportProtocol.FR_FILE_CHECK);
        server.console("mkdir private");
        // Cancel refuses, and the folder is never made.
        answer(AnySupportProtocol.DIALOG_CREATE_DIRECTORY, R.id.button_dialog_cancel);
        server.awaitOutput("files: mkdir private -> refused", 10000);
        assertFalse(new File(phone, "private").exists());

        server.console("get photo.jpg " + local("copy.jpg"));
        // OK allows the fetch; the question names the file being sent.
        assertEquals("The supporter wants to receive the file photo.jpg from you. Allow?", answer(AnySupportProtocol.DIALOG_SEND_FILE, R.id.button_dialog_ok));
        server.awaitOutput("files: get photo.jpg " + local("copy.jpg") + " -> ok", 10000);
        assertArrayEquals(bytes(phone, "photo.jpg"), bytes(supporter, "copy.jpg"));

        Files.write(local("notes.txt").toPath(), random(500));
        server.console("put " + local("notes.txt"));
        assertEquals("The supporter wants to send you the file notes.txt. Allow?", answer(AnySupportProtocol.DIALOG_RECEIVE_FILE, R.id.button_dialog_ok));
        server.awaitOutput("files: put " + local("notes.txt") + " -> ok, 500 bytes sent", 10000);
    }

    private void start(int rights) throws Exception {
        // The rights are set before connect(), then "ft" opens the command socket and cd moves
        // into the phone folder so later commands can use bare names.
        server.setRights(rights);
        session.connect();
        ask("ft", "command socket open");
        ask("cd " + phone, "ok");
    }

    private void ask(String command, String result) throws InterruptedException {
        // Example: ask("rm memo.txt", "ok") types the command and waits up to 10 seconds for
        // "files: rm memo.txt -> ok".
        server.console(command);
        server.awaitOutput("files: " + command + " -> " + result, 10000);
    }

    /** Shows the consent dialog that the phone started, of the given DialogActivity type, answers it and gives its question. */
    private String answer(int dialogType, int button) throws InterruptedException {
        // A one-cell array lets the lambda keep the matching intent; other started activities on
        // the way are consumed and skipped.
        Intent[] started = new Intent[1];
        SessionTest.until(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
                && started[0].getComponent() != null && started[0].getComponent().getClassName().equals(DialogActivity.class.getName()));
        assertEquals(dialogType, started[0].getIntExtra("dialogType", -1));
        // Building the DialogActivity from the intent shows its dialog, which ShadowDialog then
        // reports as the latest.
        Robolectric.buildActivity(DialogActivity.class, started[0]).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        String question = ((TextView) dialog.findViewById(R.id.text_dialog_message)).getText().toString();
        dialog.findViewById(button).performClick();
        return question;
    }

    private File local(String name) {
        return new File(supporter, name);
    }

    private static byte[] bytes(File folder, String name) throws Exception {
        return Files.readAllBytes(new File(folder, name).toPath());
    }

    private static byte[] random(int size) {
        byte[] bytes = new byte[size];
        // Seeded with the size, so equal sizes give equal bytes on every run.
        new Random(size).nextBytes(bytes);
        return bytes;
    }

    private static String sorted(String[] names) {
        // Sorts the array in place, because File.list() gives no set order.
        Arrays.sort(names);
        return Arrays.toString(names);
    }
}
