/*
 * Base for Robolectric tests that gives each test a fresh StandInServer and points the
 * api.base.url system property at it, clearing the property afterwards. Its helpers seed a
 * logged-in session, build and open activities, click views, and run the main looper until a
 * condition holds.
 */
package com.jalratix.streetsupplychain;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.jalratix.streetsupplychain.core.Manager;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/**
 * Starts the stand-in server for each test and points the app's requests at it.
 */
public abstract class AppTestSupport {

    protected StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer();
        // The property is set in @Before, so it is in place before any activity the test builds
        // sends a request.
        System.setProperty("api.base.url", server.start());
    }

    @After
    public void stopServer() {
        // Cleared first, so later code does not keep the URL of a stopped server.
        System.clearProperty("api.base.url");
        server.stop();
    }

    /**
     * Starts the session as the seeded user with that number and role, as a finished login does.
     */
    protected void logIn(String phoneNumber, String roleId) {
        // The token comes from the server for that phone number, and the Manager singleton's
        // session holds it along with the role and the login flag.
        Manager.getInstance().getSession().setAccessToken(server.issueToken(phoneNumber));
        Manager.getInstance().getSession().setRoleId(roleId);
        Manager.getInstance().getSession().setLoginStatus(true);
    }

    protected static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Runs the activity through create, start and resume before returning it.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Runs the main looper, where the app's requests answer, until the condition holds.
     */
    protected static void await(BooleanSupplier condition) {
        // The wait is limited to 15 seconds, after which the condition is treated as never met.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs the tasks posted so far, then checks the condition. The 10 ms sleep gives other
            // threads time to post more work.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        // Runs the work the click handler posted before returning to the caller.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
