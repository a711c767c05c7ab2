/*
 * Checks that the splash screen finishes itself during setup and routes by the session's login
 * flag. It goes to the login screen when the flag is unset and to the landing dashboard once the
 * flag is true.
 */
package com.jalratix.streetsupplychain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jalratix.streetsupplychain.core.Manager;
import com.jalratix.streetsupplychain.v2.LandingDashboardActivity;
import com.jalratix.streetsupplychain.v2.V2LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    /**
     * Runs the splash screen through setup and asserts it is already finishing. It returns the
     * intent it started, so each test compares only the target class name.
     */
    private Intent startSplash() {
        ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        assertTrue(controller.get().isFinishing());
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    @Test
    public void loggedOutUserIsSentToLogin() {
        assertEquals(V2LoginActivity.class.getName(), startSplash().getComponent().getClassName());
    }

    @Test
    public void loggedInUserIsSentToDashboard() {
        // The flag is set on the shared Manager session before the splash screen is built, because
        // the routing happens during setup.
        Manager.getInstance().getSession().setLoginStatus(true);
        assertEquals(LandingDashboardActivity.class.getName(), startSplash().getComponent().getClassName());
    }
}
