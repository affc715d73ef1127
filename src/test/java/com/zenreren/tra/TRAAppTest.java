package com.zenreren.tra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import com.zenreren.tra.agent.MainActivity;
import com.zenreren.tra.android.service.TRAMainService;
import com.zenreren.tra.android.ui.PreActivity;
import com.zenreren.tra.android.util.TRAPreference;

import net.jallanor.anysupport.RunActivity;
import net.jallanor.anysupport.core.SessionTest;
import net.jallanor.anysupport.util.AnySupportUtil;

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

import standin.StandInServer;

/** The second app, started as the README launcher starts it, against the stand-in REST server. */
@RunWith(RobolectricTestRunner.class)
public class TRAAppTest {

    private StandInServer server;
    private Application app;
    private final List<ServiceController<TRAMainService>> services = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        new TRAPreference(app).put("PREF_REST_URL", server.webUrl());
        new TRAPreference(app).put("PREF_MESH_ADDRESS", server.meshAddress());
    }

    @After
    public void tearDown() {
        services.forEach(ServiceController::destroy);  // ends its ConnectionCheckTask, which holds AsyncTask's serial executor
        server.close();
    }

    /** Binds the service and starts PreActivity as RunActivity does, then waits past the splash. */
    private ActivityController<PreActivity> start() {
        services.add(RunActivity.bindAppService(TRAMainService.class));
        ActivityController<PreActivity> controller = Robolectric.buildActivity(PreActivity.class).setup();
        RunActivity.idle(1500);
        return controller;
    }

    private static void signIn(PreActivity activity, String account, String password) {
        ((EditText) activity.findViewById(R.id.idEdit)).setText(account);
        ((EditText) activity.findViewById(R.id.pwEdit)).setText(password);
        activity.findViewById(R.id.loginBtn).performClick();
    }

    /** Waits for the REST answer from its thread, until a dialog holding viewId shows. */
    private static View awaitDialogView(int viewId) throws InterruptedException {
        return SessionTest.until(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() ? dialog.findViewById(viewId) : null;
        });
    }

    private Intent nextAgentStart() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent().getClassName().equals(MainActivity.class.getName())) {
                return intent;
            }
        }
        throw new AssertionError("the agent screen was not started");
    }

    @Test
    public void emptyAccountAndPasswordAreRefused() {
        PreActivity activity = start().get();
        signIn(activity, "", "");
        assertEquals(app.getString(R.string.login_email_no_input_error),
                ((TextView) activity.findViewById(R.id.text_view_id_edit_error)).getText().toString());
        assertEquals(app.getString(R.string.login_password_no_input_error),
                ((TextView) activity.findViewById(R.id.text_view_pw_edit_error)).getText().toString());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void wrongPasswordShowsLoginFail() throws Exception {
        ActivityController<PreActivity> controller = start();
        signIn(controller.get(), "agent@example.com", "wrong");
        TextView message = (TextView) awaitDialogView(R.id.ob_dialog_message);
        assertEquals(app.getString(R.string.login_fail_text), message.getText().toString());
        controller.recreate();  // a rotation leaves no dialog that OK cannot close
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pickedGroupOpensTheAgentScreenAndIsSaved() throws Exception {
        signIn(start().get(), "agent@example.com", "agent1234");
        ListView groups = (ListView) awaitDialogView(R.id.email_domain_listview);
        assertEquals(2, groups.getAdapter().getCount());
        View support = groups.getAdapter().getView(1, null, groups);
        assertEquals("Support", ((TextView) support.findViewById(android.R.id.text1)).getText().toString());
        support.performClick();

        Intent agent = nextAgentStart();
        assertEquals("support-01", new TRAPreference(app).getValue("PREF_LOGIN_GROUP", ""));
        MainActivity screen = Robolectric.buildActivity(MainActivity.class, agent).setup().get();
        assertEquals("support-01", ((TextView) screen.findViewById(R.id.agent_group_text)).getText().toString());
    }

    @Test
    public void groupsDialogKeepsItsGroupsAcrossARotation() throws Exception {
        ActivityController<PreActivity> controller = start();
        signIn(controller.get(), "agent@example.com", "agent1234");
        awaitDialogView(R.id.email_domain_listview);
        controller.recreate();
        ListView groups = ShadowDialog.getLatestDialog().findViewById(R.id.email_domain_listview);
        groups.getAdapter().getView(1, null, groups).performClick();  // within the splash: kept open
        RunActivity.idle(1500);  // the recreated screen passes its splash again
        groups.getAdapter().getView(1, null, groups).performClick();
        assertEquals("support-01", nextAgentStart().getStringExtra("nodeKey"));
    }

    @Test
    public void rememberedAccountSignsInByItselfOnNextStart() throws Exception {
        ActivityController<PreActivity> first = start();
        first.get().findViewById(R.id.checkBox).performClick();
        signIn(first.get(), "solo@example.com", "solo1234");
        ((ListView) awaitDialogView(R.id.email_domain_listview)).getAdapter().getView(0, null, null).performClick();
        nextAgentStart();
        first.pause().stop().destroy();

        ActivityController<PreActivity> second = start();
        RunActivity.idle(2500);
        assertEquals("warehouse-01", nextAgentStart().getStringExtra("nodeKey"));
        assertEquals("solo@example.com", ((EditText) second.get().findViewById(R.id.idEdit)).getText().toString());
        second.pause().stop().destroy();

        start();  // the wait dialog's cancel stops that run
        ShadowDialog.getLatestDialog().findViewById(R.id.api_cancelButton).performClick();
        start().pause().stop().destroy();  // and so does leaving the screen within the wait
        RunActivity.idle(2500);
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNotEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void startedAgentLinksToItsGroupsMeshWhereARemoteRequestEndsAtTheLicenceCheck() throws Exception {
        start();  // PreActivity stays registered with the service under the agent screen
        MainActivity screen = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("nodeKey", "sales-01")).setup().get();
        AnySupportUtil.activateKLM(app); // the licence stand-in refuses
        TextView status = screen.findViewById(R.id.agent_status_text);
        TextView run = screen.findViewById(R.id.agent_run_button);

        run.performClick();
        server.awaitOutput("mesh: agent linked for group sales-01", 10000);
        awaitText(status, R.string.tra_agent_running);
        RunActivity.idle(1100);  // the service shows its notification a second after mesh connected
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).size());

        server.console("remote sales-01");
        awaitText(status, R.string.tra_not_samsung_init);
        server.console("remote nobody-01");
        server.awaitOutput("mesh: no agent linked for group nobody-01", 10000);

        run.performClick();
        server.awaitOutput("mesh: agent for group sales-01 unlinked", 10000);
        awaitText(run, R.string.tra_agent_start);
        run.performClick();  // a link that the mesh ends stops the agent too
        server.awaitOutput("mesh: agent linked for group sales-01", 10000);
        server.close();
        awaitText(run, R.string.tra_agent_start);
    }

    private void awaitText(TextView view, int text) throws InterruptedException {
        SessionTest.until(() -> view.getText().toString().equals(app.getString(text)));
    }
}
