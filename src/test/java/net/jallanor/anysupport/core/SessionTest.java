package net.jallanor.anysupport.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import net.jallanor.anysupport.RunActivity;
import net.jallanor.anysupport.service.AnySupportMainService;
import net.jallanor.anysupport.ui.customize.MainActivity;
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
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** A support session as the customer runs it: MainActivity, the app's service and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private AnySupportProperties properties;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // The properties are a process-wide singleton: each test starts from a fresh one.
        Field instance = AnySupportProperties.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        properties = AnySupportProperties.getInstance();

        server = StandInServer.start();
        properties.setServerUrl(app, server.webUrl());
        RunActivity.bindAppService(AnySupportMainService.class);
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void refusedCodeShowsAuthenticationFailure() throws Exception {
        MainActivity activity = toDialer();
        dial(activity, "654 321");
        until(() -> dialogSays(R.string.dialog_msg_authentication_fail));
    }

    private MainActivity toDialer() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RunActivity.idle(100);
        if (shown(activity) instanceof SplashFragment) {
            activity.onReqChangeFragment(MainActivity.FragmentID.FRAGMENT_INIT);
        }
        until(() -> shown(activity) instanceof IntroFragment);
        activity.onReqChangeFragment(MainActivity.FragmentID.FRAGMENT_DIALER);
        RunActivity.idle(100);
        return activity;
    }

    private void dial(MainActivity activity, String code) {
        ((EditText) activity.findViewById(R.id.screen_dialer_editText_num)).setText(code);
        ((DialerFragment) shown(activity)).onBtnOk();
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.layout_parent);
    }

    private boolean dialogSays(int message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) {
            return false;
        }
        TextView text = dialog.findViewById(R.id.dialog_single_button_message);
        return text != null && app.getString(message).equals(text.getText().toString());
    }

    /** Runs the main thread until the condition holds; the service's threads answer meanwhile. */
    private static void until(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            RunActivity.idle(10);
            Thread.sleep(10);
        }
    }
}
