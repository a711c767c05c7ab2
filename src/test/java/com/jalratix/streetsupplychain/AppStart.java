/*
 * Launches the app from its splash screen under Robolectric, follows each activity started in turn
 * to the last one, and prints that screen's visible text. When the phone property is set and the
 * last screen is V2LoginActivity, it enters the number and waits for the OTP screen to start. It
 * then enters the OTP, clicks verify and hands the OTP screen's result back to the login screen.
 * Finally it follows on to the dashboard and prints it once the loading bar is no longer visible.
 */
package com.jalratix.streetsupplychain;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jalratix.streetsupplychain.v2.V2LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: with the stand-in server running, launches the app's launcher
 * screen under Robolectric, follows the screens it opens and prints what they show. Given -Dphone
 * and -Dotp, it logs in as that user and shows the dashboard. Not a test: surefire runs it only by
 * name.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart extends AppTestSupport {

    @Test
    public void start() throws Exception {
        // setup() drives the activity through create, start and resume, so any activity the splash
        // screen starts is already recorded when follow reads it.
        Activity activity = follow(Robolectric.buildActivity(SplashScreenActivity.class).setup().get());
        show(activity);
        String phone = System.getProperty("phone", "");
        if (activity instanceof V2LoginActivity && !phone.isEmpty()) {
            ((EditText) activity.findViewById(R.id.mobile_number_etv)).setText(phone);
            Activity login = activity;
            // No click comes before this wait: entering the number must itself lead the login
            // screen to start another activity. Otherwise await fails after 15 seconds.
            await(() -> shadowOf(login).peekNextStartedActivity() != null);
            // getNextStartedActivity takes the intent out of the queue, whereas peek above leaves
            // it in place.
            Intent otpIntent = shadowOf(login).getNextStartedActivity();
            // The screen is built with the recorded intent, so it receives that intent's extras.
            Activity otp = open(Class.forName(otpIntent.getComponent().getClassName()).asSubclass(Activity.class), otpIntent);
            show(otp);
            ((EditText) otp.findViewById(R.id.otp_etv)).setText(System.getProperty("otp", ""));
            click(otp, R.id.verify_tv);
            // Waits for the OTP screen either to finish, which is success, or to show a toast,
            // whose text is printed before returning.
            await(() -> otp.isFinishing() || org.robolectric.shadows.ShadowToast.getLatestToast() != null);
            if (!otp.isFinishing()) {
                System.out.println("!! " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
                return;
            }
            // Separately built activities do not pass results to each other here, so the OTP
            // screen's result code and intent are delivered to the login screen by hand.
            shadowOf(login).receiveResult(otpIntent, shadowOf(otp).getResultCode(), shadowOf(otp).getResultIntent());
            // Picks up whatever the login screen starts in response to that result.
            Activity dashboard = follow(login);
            await(() -> dashboard.findViewById(R.id.loading_pb).getVisibility() != View.VISIBLE);
            show(dashboard);
        }
    }

    private static Activity follow(Activity activity) throws Exception {
        // Each intent is taken out of the queue as it is followed. When nothing was started, the
        // activity passed in is returned unchanged.
        Intent next = shadowOf(activity).getNextStartedActivity();
        while (next != null) {
            activity = open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            next = shadowOf(activity).getNextStartedActivity();
        }
        return activity;
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // Views that are GONE or INVISIBLE are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof EditText) {
            EditText input = (EditText) view;
            // An empty field prints its hint inside the brackets.
            System.out.println("[" + (input.getText().length() > 0 ? input.getText() : input.getHint()) + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
