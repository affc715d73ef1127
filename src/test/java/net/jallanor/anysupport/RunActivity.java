package net.jallanor.anysupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts one activity of either app on Robolectric (there is no device), prints its view tree
 * and writes a PNG of what it draws. main() hands this class to JUnitCore, because Robolectric
 * builds its Android sandbox only inside its JUnit runner; the name does not match surefire's
 * *Test pattern, so `mvn test` does not run it.
 *
 * <pre>mvn -q test-compile exec:exec -Dactivity=net.jallanor.anysupport.ui.customize.MainActivity</pre>
 *
 * -Ddata starts it with a link (ACTION_VIEW); -Dclicks takes steps in turn: ID clicks the view
 * with that id (in the dialog that shows, else in the activity), ID=TEXT types TEXT into it,
 * ID#N clicks its child N (a list's row), next goes on to the activity that was started last.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunActivity {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(RunActivity.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The service each app's activities bind to; started for real, as the system would. Tests destroy it after. */
    public static <T extends Service> ServiceController<T> bindAppService(Class<T> cls) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, cls);
        ServiceController<T> service = Robolectric.buildService(cls, intent).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, cls), service.get().onBind(intent));
        return service;
    }

    /**
     * Lets the main thread run what it has been posted for the given time, in real time too, so
     * that background work (AsyncTask, sockets) can post its results meanwhile.
     */
    public static void idle(long millis) {
        for (long t = 0; t < millis; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            LockSupport.parkNanos(10_000_000L);
        }
    }

    @Test
    public void run() throws Exception {
        String name = System.getProperty("activity");
        Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
        bindAppService(Class.forName(name.startsWith("com.zenreren.tra")
                ? "com.zenreren.tra.android.service.TRAMainService"
                : "net.jallanor.anysupport.service.AnySupportMainService").asSubclass(Service.class));
        String data = System.getProperty("data", "");
        Activity activity = Robolectric.buildActivity(cls, data.isEmpty() ? null : new Intent(Intent.ACTION_VIEW, Uri.parse(data))).setup().get();
        System.out.println("Started " + name);
        idle(Long.getLong("millis", 3000));
        for (String step : System.getProperty("clicks", "").split(",")) {
            if (step.isEmpty()) {
                continue;
            }
            System.out.println("Step " + step);
            String[] idText = step.split("=", 2);
            String[] idChild = idText[0].split("#");
            if (step.equals("next")) {
                Intent next = null;
                for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                    next = started;
                }
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            } else {
                View view = find(activity, idChild[0]);
                if (idChild.length == 2) {
                    view = ((ViewGroup) view).getChildAt(Integer.parseInt(idChild[1]));
                }
                if (idText.length == 2) {
                    ((TextView) view).setText(idText[1]);
                } else {
                    view.performClick();
                }
            }
            idle(Long.getLong("millis", 3000));
        }
        View root = activity.getWindow().getDecorView();
        dump(root, "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog over it");
            dump(dialog.getWindow().getDecorView(), "  ");
        }

        String out = System.getProperty("screenshot", "target/" + activity.getClass().getSimpleName() + ".png");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Screenshot " + root.getWidth() + "x" + root.getHeight() + ": "
                + new File(out).getAbsolutePath());
    }

    /** The view with this id name in the dialog that shows, else in the activity. */
    private static View find(Activity activity, String name) {
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        return view != null ? view : activity.findViewById(id);
    }

    private static void dump(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException e) {
                line.append(" #").append(Integer.toHexString(view.getId()));
            }
        }
        if (view instanceof TextView) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                dump(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
