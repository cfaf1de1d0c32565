/*
 * These Robolectric tests drive the app's push path through GcmRegistrationService,
 * GcmInstanceIdListenerService and GcmMessageHandler. Home starts registration, and the token then
 * sits in shared preferences and on StubServer. A token refresh clears the stored token and starts
 * registration again. A message becomes a dialog when the app counts as in front, or a
 * notification that opens StartingActivity when it counts as behind. Front or behind is read from
 * the process list the shadow ActivityManager reports, so putAppBehind must run before deliver in
 * the background tests.
 */
package com.mirorex.ttat.gcm;

import static com.mirorex.ttat.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.mirorex.ttat.R;
import com.mirorex.ttat.TestSupport;
import com.mirorex.ttat.activity.AlertDialogActivity;
import com.mirorex.ttat.activity.HomeActivity;
import com.mirorex.ttat.activity.StartingActivity;
import com.mirorex.ttat.stubserver.StubServer;
import com.mirorex.ttat.uiutils.SharedPrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/**
 * Push registration, token refresh, and messages in front and behind.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Robolectric gives each test a fresh application, so preferences, recorded starts and posted
     * notifications do not carry over between tests.
     */
    private final Application context = RuntimeEnvironment.getApplication();

    private static void deliver(String message) {
        // The message travels as an extra. The stub GcmListenerService's onStartCommand passes the
        // whole extras bundle to onMessageReceived, with a null sender because no "from" extra is
        // set.
        Robolectric.buildService(GcmMessageHandler.class, new Intent().putExtra("message", message)).create().startCommand(0, 1);
    }

    @Test
    public void homeRegistersTheTokenAndTheServerKeepsIt() throws Exception {
        StubServer server = StubServer.start();
        TestSupport.logIn(server, "asha@example.com");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Robolectric only records a started service, so the test checks that one was started and
        // then runs it by hand below.
        Intent registration = shadowOf(home).getNextStartedService();
        assertEquals(GcmRegistrationService.class.getName(), registration.getComponent().getClassName());
        // handleIntent runs the IntentService's work for this one intent on the test thread.
        Robolectric.buildIntentService(GcmRegistrationService.class, registration).create().handleIntent();
        // The token is read only after the app marks it as sent, so the assertions below see the
        // finished registration.
        waitFor(() -> SharedPrefUtils.getBoolean(context, "hasTokenSent"));
        String token = SharedPrefUtils.getString(context, "gcmToken");
        assertNotNull(token);
        // StubServer keeps tokens per user id, and "1" is taken to be the id of the account logged
        // in above.
        assertEquals(token, server.gcmToken("1"));
    }

    @Test
    public void tokenRefreshDropsTheTokenAndRegistersAgain() {
        // The token is preset to "old" so that the assertion below proves the refresh removed it
        // and did not just find nothing there.
        SharedPrefUtils.put(context, "gcmToken", "old");
        // Each start of the stub InstanceIDListenerService calls onTokenRefresh once.
        Robolectric.buildService(GcmInstanceIdListenerService.class).create().startCommand(0, 1);
        assertNull(SharedPrefUtils.getString(context, "gcmToken"));
        assertEquals(GcmRegistrationService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aMessageWithTheAppInFrontShowsTheDialog() {
        deliver("Safety drill at noon");
        Intent intent = shadowOf(context).getNextStartedActivity();
        assertEquals(AlertDialogActivity.class.getName(), intent.getComponent().getClassName());
        AlertDialogActivity dialog = Robolectric.buildActivity(AlertDialogActivity.class, intent).setup().get();
        // The dialog's title view must show the message text unchanged.
        assertEquals("Safety drill at noon", ((TextView) dialog.findViewById(R.id.tv_msg_title)).getText().toString());
        dialog.findViewById(R.id.tv_dismiss_msg).performClick();
        assertTrue(dialog.isFinishing());
    }

    private void putAppBehind() {
        // The arguments are the process name, pid 1 and the package list, all taken from this app.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(context.getPackageName(), 1, new String[]{context.getPackageName()});
        // The cached importance ranks the app below foreground, so the handler must treat it as
        // behind.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // This replaces the whole reported process list with this single entry.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    @Test
    public void aMessageBehindWhileLoggedOutPostsANotificationThatOpensStart() {
        putAppBehind();
        deliver("New video online");

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Index 0 is the only notification posted in this test.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("TTAT", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New video online", notification.extras.getString(Notification.EXTRA_TEXT));
        // getSavedIntent reads the intent wrapped in the notification's PendingIntent, without
        // sending it.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(StartingActivity.class.getName(), opens.getComponent().getClassName());

        Robolectric.buildActivity(StartingActivity.class, opens).setup();
        // Opening StartingActivity from the notification must cancel every posted notification,
        // not only the one that was tapped.
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());
    }

    @Test
    public void eachNotificationOpensTheAppAfterAnotherWasTapped() throws Exception {
        putAppBehind();
        deliver("New video online");
        deliver("New PDF online");
        List<Notification> posted = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Two notifications must both remain, so the second message must not replace the first.
        assertEquals(2, posted.size());
        for (Notification notification : posted) {
            // Each one is sent in turn, so the second is checked after the first was already sent
            // and must still start StartingActivity.
            notification.contentIntent.send();
            assertEquals(StartingActivity.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
