/*
 * Tests login by phone number and code. Typing a known 8-digit number alone is enough to send the
 * check and start the code screen. A correct code finishes that screen with RESULT_OK, and when
 * that result is passed back to the login screen, it opens the dashboard with a logged-in session.
 * The other tests cover an unknown number, which gets a dialog that clears the input, a short
 * number, which is refused before any request is made, and a wrong code, which leaves the code
 * screen open.
 */
package com.jalratix.streetsupplychain.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.jalratix.streetsupplychain.AppTestSupport;
import com.jalratix.streetsupplychain.R;
import com.jalratix.streetsupplychain.core.Manager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class V2LoginActivityTest extends AppTestSupport {

    @Test
    public void seededUserLogsInWithNumberAndCode() {
        V2LoginActivity login = open(V2LoginActivity.class, intent(V2LoginActivity.class));
        ((EditText) login.findViewById(R.id.mobile_number_etv)).setText("55501234");
        // No click is made: setting the text is what starts the check, and the wait covers its
        // asynchronous answer.
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent otpIntent = shadowOf(login).getNextStartedActivity();
        assertEquals(V2OTPVerifyActivity.class.getName(), otpIntent.getComponent().getClassName());

        V2OTPVerifyActivity otp = open(V2OTPVerifyActivity.class, otpIntent);
        // The code screen shows the number with the +965 prefix.
        assertEquals("+965 55501234", ((TextView) otp.findViewById(R.id.mobile_number_tv)).getText().toString());
        ((EditText) otp.findViewById(R.id.otp_etv)).setText("1234");
        click(otp, R.id.verify_tv);
        await(otp::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(otp).getResultCode());

        // The code screen's result is handed to the login screen by hand, and only then does the
        // login screen start the dashboard.
        shadowOf(login).receiveResult(otpIntent, Activity.RESULT_OK, shadowOf(otp).getResultIntent());
        assertEquals(LandingDashboardActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Manager.getInstance().getSession().isLoggedIn());
        assertEquals("3", Manager.getInstance().getSession().getRoleId());
    }

    @Test
    public void unknownNumberShowsDialogThatClearsTheInput() {
        V2LoginActivity login = open(V2LoginActivity.class, intent(V2LoginActivity.class));
        EditText number = login.findViewById(R.id.mobile_number_etv);
        number.setText("12345678");
        // The wait also needs the dialog's positive button, so a dialog that is showing but not
        // yet filled in is not taken.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn) != null);
        Dialog dismissed = ShadowDialog.getLatestDialog();
        // Cancelling closes the dialog without its positive action, so the number stays and
        // pressing login asks the server about it again, which opens a new dialog.
        dismissed.cancel();
        click(login, R.id.login_tv); // the number is asked about again, not taken to the code screen
        await(() -> ShadowDialog.getLatestDialog() != dismissed && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.positive_btn) != null);
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The positive button is what clears the number, and the session stays logged out.
        dialog.findViewById(R.id.positive_btn).performClick();
        assertEquals("", number.getText().toString());
        assertFalse(Manager.getInstance().getSession().isLoggedIn());
    }

    @Test
    public void shortNumberIsRefusedWithoutARequest() {
        V2LoginActivity login = open(V2LoginActivity.class, intent(V2LoginActivity.class));
        ((EditText) login.findViewById(R.id.mobile_number_etv)).setText("5550");
        click(login, R.id.login_tv);
        // Four digits are refused with a toast and no request is sent to user/verifynumber.
        assertEquals("Mobile number must be 8 digits", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(login).getNextStartedActivity());
        assertEquals(null, server.lastRequest("user/verifynumber"));
    }

    @Test
    public void wrongCodeShowsTheServerMessage() {
        // The code screen is opened directly, with the number and country code it would get from
        // the login screen.
        V2OTPVerifyActivity otp = open(V2OTPVerifyActivity.class, intent(V2OTPVerifyActivity.class)
                .putExtra("MOBILE", "55501234").putExtra("COUNTRY_CODE", "965"));
        ((EditText) otp.findViewById(R.id.otp_etv)).setText("9999");
        click(otp, R.id.verify_tv);
        // Both the request and its toast must arrive before the screen is checked to still be
        // open.
        await(() -> server.lastRequest("user/verifyotp") != null && ShadowToast.getLatestToast() != null);
        assertFalse(otp.isFinishing());
        assertFalse(Manager.getInstance().getSession().isLoggedIn());
    }
}
