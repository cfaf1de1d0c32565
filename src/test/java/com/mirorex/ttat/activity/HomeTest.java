/*
 * Logs in through the stub server so preferences hold a session, then builds HomeActivity
 * directly. Each test runs the main looper until Home's answers fill the video list or show the
 * empty or error view. Log-out tests click through the confirmation dialog, then check the stored
 * preferences and the stub's sessions and tokens. openHome, loadedList and row are package-private
 * statics so the PDF and video tests reuse them.
 */
package com.mirorex.ttat.activity;

import static com.mirorex.ttat.TestSupport.nextStarted;
import static com.mirorex.ttat.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirorex.ttat.R;
import com.mirorex.ttat.TestSupport;
import com.mirorex.ttat.gcm.GcmRegistrationService;
import com.mirorex.ttat.stubserver.StubServer;
import com.mirorex.ttat.uiutils.SharedPrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Home's video list, its status views, and logging out.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private StubServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
    }

    /**
     * Home is built fresh instead of from the intent the login started. Each test prepares its
     * session through the preferences that logging in, or the test itself, wrote.
     */
    static HomeActivity openHome() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /**
     * Waits for three conditions: an adapter, exactly rows items, and a bound holder for the last
     * row, because RecyclerView binds holders only after layout. With rows = 2 it waits until
     * position 1 has a holder, so rows must be at least 1.
     */
    static RecyclerView loadedList(HomeActivity home, int rows) {
        RecyclerView list = home.findViewById(R.id.rl_video);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows
                && list.findViewHolderForAdapterPosition(rows - 1) != null);
        return list;
    }

    static View row(RecyclerView list, int position) {
        // Returns a bound row's view; the position must already have a holder, as loadedList
        // guarantees, or this throws NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void homeShowsTheCompanyAndItsVideos() {
        TestSupport.logIn(server, "asha@example.com");
        HomeActivity home = openHome();
        RecyclerView list = loadedList(home, 2);
        assertEquals("Welcome to the store", ((TextView) row(list, 0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Counter procedure", ((TextView) row(list, 1).findViewById(R.id.tv_subtitle)).getText().toString());
        // Right after login the first video counts as unwatched, so its watched marker is hidden.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.iv_watched).getVisibility());
        ImageView icon = home.findViewById(R.id.iv_default_small_client);
        // Waits until the icon holds a decoded bitmap 48 pixels wide, the width this test expects
        // of the company icon the stub serves.
        waitFor(() -> icon.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth() == 48);
        CollapsingToolbarLayout header = home.findViewById(R.id.collapsing_toolbar);
        // The scrim fades in as the bar collapses, so only its colour is compared.
        assertEquals(0x6A1B9A, ((ColorDrawable) header.getContentScrim()).getColor() & 0xFFFFFF);
    }

    @Test
    public void companyWithoutVideosShowsTheNoVideosView() {
        // This login's stub account belongs to a company with no videos.
        TestSupport.logIn(server, "lee@example.com");
        HomeActivity home = openHome();
        waitFor(() -> home.findViewById(R.id.no_videos_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.rl_video).getVisibility());
    }

    @Test
    public void invalidSessionShowsTheErrorViewWithTheServersMessage() {
        // A stale token is written straight into preferences with no login. The stub rejects it,
        // and Home is expected to show the stub's message in its error view.
        SharedPrefUtils.put(context, "userId", "1");
        SharedPrefUtils.put(context, "companyId", "6");
        SharedPrefUtils.put(context, "sessionToken", "stale");
        HomeActivity home = openHome();
        View error = home.findViewById(R.id.error_layout);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals("Your session has expired, please log in again",
                ((TextView) home.findViewById(R.id.text_for_error_message)).getText().toString());
        assertEquals(View.GONE, home.findViewById(R.id.rl_video).getVisibility());
    }

    /**
     * In this dialog Yes is the negative button, so its label is checked before the click.
     * Afterwards Home must finish, start StartingActivity and have removed the session token.
     */
    private static void confirmLogOut(HomeActivity home) {
        home.findViewById(R.id.iv_log_out).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(home::isFinishing);
        assertEquals(StartingActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        assertNull(SharedPrefUtils.getString(home, "sessionToken"));
    }

    @Test
    public void logOutWithASentTokenEndsTheSessionAndKeepsTheToken() {
        TestSupport.logIn(server, "asha@example.com");
        // handleIntent runs the registration service on the test thread. The wait then covers the
        // token's upload, whose answer sets the sent flag.
        Robolectric.buildIntentService(GcmRegistrationService.class, new Intent()).create().handleIntent();
        waitFor(() -> SharedPrefUtils.getBoolean(context, "hasTokenSent"));
        String token = SharedPrefUtils.getString(context, "gcmToken");
        confirmLogOut(openHome());
        // The token survives log-out while its sent flag is cleared, and the server forgets both
        // the session and the token of user "1".
        assertEquals(token, SharedPrefUtils.getString(context, "gcmToken"));
        assertFalse(SharedPrefUtils.getBoolean(context, "hasTokenSent"));
        assertFalse(server.hasSession("1"));
        assertNull(server.gcmToken("1"));
    }

    @Test
    public void logOutWithoutASentTokenOnlyClearsTheStoredValues() {
        // Without the registration service no token is ever sent, so log-out only clears
        // preferences and the server keeps user "1"'s session.
        TestSupport.logIn(server, "asha@example.com");
        confirmLogOut(openHome());
        assertNull(SharedPrefUtils.getString(context, "gcmToken"));
        assertNull(SharedPrefUtils.getString(context, "companyId"));
        assertTrue(server.hasSession("1"));
    }
}
