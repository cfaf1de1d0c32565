package com.mirorex.ttat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.mirorex.ttat.activity.HomeActivity;
import com.mirorex.ttat.activity.StartingActivity;
import com.mirorex.ttat.stubserver.StubServer;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Shared steps: waiting for Volley and AsyncTask answers while the main looper runs, and logging
 * in through the app's own screens.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the splash to its end, where the access options (or Home) take over. */
    public static StartingActivity startApp() {
        StartingActivity activity = Robolectric.buildActivity(StartingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    /** Takes Login on the access options and asks for a code for an email or phone number. */
    public static StartingActivity requestCode(String login) {
        StartingActivity activity = startApp();
        activity.findViewById(R.id.bt_login).performClick();
        ((EditText) activity.findViewById(R.id.et_email_id)).setText(login);
        activity.findViewById(R.id.bt_login).performClick();
        return activity;
    }

    /** Logs in from the access options with an email or phone number and the printed code: Home opens. */
    public static StartingActivity logIn(StubServer server, String login) {
        return enterCode(server, requestCode(login));
    }

    /** Enters the code the server printed last on the code screen: Home opens. */
    public static StartingActivity enterCode(StubServer server, StartingActivity activity) {
        waitFor(() -> activity.findViewById(R.id.et_otp) != null);
        ((EditText) activity.findViewById(R.id.et_otp)).setText(server.lastCode());
        activity.findViewById(R.id.bt_go_otp).performClick();
        waitFor(activity::isFinishing);
        assertEquals(HomeActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
        return activity;
    }

    /** The text of the snackbar the activity shows, or null when none shows. */
    public static String snackbarText(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    public static Intent nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        return intent;
    }
}
