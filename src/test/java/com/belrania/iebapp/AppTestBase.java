/*
 * Base class for app tests run under Robolectric with a paused main looper. It picks a free port
 * once, publishes it as a system property, and before each test starts a PortalServer on that port
 * seeded from a file, stopping it afterwards. The helpers drive the app: await pumps the main
 * looper until a condition holds, and start and follow launch activities, with follow chaining to
 * the one the app started. signIn goes through the launcher screen, while text, snackbarOf,
 * lastToast and pref read back what the app showed or stored.
 */
package com.belrania.iebapp;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.PortalServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in portal server (fresh seed for every test, always on the same port, which
 * PublicVariableLink reads once through memberPortal.url) and waits on the main looper while the
 * app's requests and background tasks run.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {
    /**
     * Static field initialisers and static blocks run in textual order, so PORT is set before the
     * block below reads it, and one port serves every test.
     */
    private static final int PORT = freePort();
    protected PortalServer server;

    static {
        System.setProperty("memberPortal.url", "http://127.0.0.1:" + PORT + "/");
    }

    @Before
    public void startServer() {
        // A new server for each test reloads the seed file, so data written in one test does not
        // carry into the next.
        server = new PortalServer(PORT, new File("stubs/portal-seed.txt"));
        server.start();
        // Grants INTERNET on the shadow application so that permission checks for it succeed.
        shadowOf(app()).grantPermissions(Manifest.permission.INTERNET);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    protected static void await(Callable<Boolean> condition) {
        // The deadline is 10 000 ms from the first call. It is checked only after the condition
        // fails, so a condition that already holds returns even after the deadline.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                // In paused mode, posted tasks do not run on their own. Idling here delivers
                // background-task results to the main thread before each check.
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) return;
                // AssertionError is an Error, not an Exception, so a timeout passes the catch
                // below unwrapped.
                assertTrue("timed out waiting", System.currentTimeMillis() < end);
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // Exceptions thrown by the condition itself, or by an interrupted sleep, become test
            // failures.
            throw new AssertionError(e);
        }
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Runs the step and returns the text of the first snackbar that the step itself shows. */
    protected static String snackbarOf(Activity activity, Runnable step) {
        View root = activity.getWindow().getDecorView();
        // Records the snackbars already on screen, so that only those shown by step are returned.
        List<TextView> before = snackbars(root, new ArrayList<>());
        step.run();
        List<TextView> after = new ArrayList<>();
        await(() -> {
            // Advances the paused clock 100 ms per round so that delayed posts, such as a
            // snackbar's show, can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            after.clear();
            after.addAll(snackbars(root, new ArrayList<>()));
            // View equality is identity, so a snackbar view that was already present is never
            // counted as new.
            after.removeAll(before);
            return !after.isEmpty();
        });
        // If several new snackbars appear at once, the first in depth-first view order is
        // returned.
        return after.get(0).getText().toString();
    }

    private static List<TextView> snackbars(View view, List<TextView> found) {
        // Walks the tree depth first and collects every view with the snackbar text id.
        if (view.getId() == R.id.snackbar_text) found.add((TextView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) snackbars(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // setup drives create, start, postCreate, resume and visible, so the returned activity is
        // fully shown.
        return controller.setup().get();
    }

    /** Starts the activity the app itself started last from the given one. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Consumes the recorded start, so a second follow from the same activity sees the next
        // start or fails.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue("no start of " + type.getSimpleName(), next != null && type.getName().equals(next.getComponent().getClassName()));
        return start(type, next);
    }

    /** Signs in through the launcher screen, as a member does, and returns the main screen. */
    protected MainActivity signIn(String memberId, String password) {
        SignInPage page = start(SignInPage.class, new Intent(app(), SignInPage.class));
        ((TextView) page.findViewById(R.id.userMobileNumber)).setText(memberId);
        ((TextView) page.findViewById(R.id.userPwNumber)).setText(password);
        page.findViewById(R.id.signIn).performClick();
        // Waits for the launcher to finish, which happens after the sign-in request; only then has
        // it started MainActivity.
        await(() -> page.isFinishing());
        return follow(page, MainActivity.class);
    }

    protected static String pref(String key) {
        // Reads the app's eZcomStorage preferences and gives null for a missing key.
        return app().getSharedPreferences("eZcomStorage", Context.MODE_PRIVATE).getString(key, null);
    }

    private static int freePort() {
        // Port 0 asks the OS for any free port. The socket closes at once so that the server can
        // bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
