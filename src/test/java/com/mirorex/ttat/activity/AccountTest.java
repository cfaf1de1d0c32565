/*
 * Each test starts the stub server and drives StartingActivity's screens by typing into fields and
 * clicking. It then runs the main looper until the server's answer shows up as a snackbar, a newly
 * inflated view or a finishing activity. Results are checked against the values the app wrote to
 * shared preferences and the state the stub reports. TestSupport supplies the shared steps for the
 * code screen.
 */
package com.mirorex.ttat.activity;

import static com.mirorex.ttat.TestSupport.snackbarText;
import static com.mirorex.ttat.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.EditText;

import com.mirorex.ttat.R;
import com.mirorex.ttat.TestSupport;
import com.mirorex.ttat.stubserver.StubServer;
import com.mirorex.ttat.uiutils.SharedPrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Sign up, log in and the one-time code against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Replaced before each test by startServer.
     */
    private StubServer server;
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = StubServer.start();
    }

    private static void type(StartingActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Fills the sign-up form with fixed names and the given email, then clicks without waiting.
     * The email varies because the stub already holds some accounts, and those sign-ups must be
     * refused.
     */
    private StartingActivity signUpWith(String email) {
        StartingActivity activity = TestSupport.startApp();
        activity.findViewById(R.id.bt_sign_up).performClick();
        type(activity, R.id.et_name, "Mina");
        type(activity, R.id.et_last_name, "Okafor");
        type(activity, R.id.et_email_id, email);
        // Sign up stays inactive until every field is valid.
        type(activity, R.id.et_mobile_no, "555");
        assertFalse(activity.findViewById(R.id.bt_sign_up).hasOnClickListeners());
        type(activity, R.id.et_mobile_no, "5550300");
        activity.findViewById(R.id.bt_sign_up).performClick();
        return activity;
    }

    @Test
    public void signUpOpensTheCodeScreenAndTheCodeOpensHome() {
        // The company id "6" comes from the stub's sign-up answer, and the app stores it during
        // the flow that ends with Home opening.
        TestSupport.enterCode(server, signUpWith("mina@example.com"));
        assertEquals("6", SharedPrefUtils.getString(context, "companyId"));
    }

    @Test
    public void signUpWithATakenEmailShowsTheServersMessage() {
        StartingActivity activity = signUpWith("asha@example.com");
        waitFor(() -> snackbarText(activity) != null);
        assertEquals("An account with this email or phone number already exists", snackbarText(activity));
        // No code field was ever inflated, so the activity stayed on the sign-up form.
        assertNull(activity.findViewById(R.id.et_otp));
    }

    @Test
    public void logInWithPhoneAndCodeStoresTheSessionAndOpensHome() {
        // Logs in by phone number. The stub account with that number is user "1", whose session
        // the server then records.
        TestSupport.logIn(server, "5550100");
        assertNotNull(SharedPrefUtils.getString(context, "sessionToken"));
        assertEquals("Mirorex Retail", SharedPrefUtils.getString(context, "companyName"));
        assertEquals("#6A1B9A", SharedPrefUtils.getString(context, "headerColor"));
        assertTrue(server.hasSession("1"));
    }

    @Test
    public void unknownAccountShowsTheServersMessage() {
        StartingActivity activity = TestSupport.requestCode("nobody@example.com");
        waitFor(() -> snackbarText(activity) != null);
        assertEquals("No account found for nobody@example.com", snackbarText(activity));
    }

    @Test
    public void wrongCodeShowsTheServersMessageAndSendAgainIssuesANewCode() {
        StartingActivity activity = TestSupport.requestCode("asha@example.com");
        waitFor(() -> activity.findViewById(R.id.et_otp) != null);
        String first = server.lastCode();
        // Picks a code certain to differ from the issued one: if the issue was 000000 it types
        // 111111, otherwise 000000.
        type(activity, R.id.et_otp, first.equals("000000") ? "111111" : "000000");
        activity.findViewById(R.id.bt_go_otp).performClick();
        waitFor(() -> snackbarText(activity) != null);
        assertEquals("The code you entered is not valid", snackbarText(activity));
        // A wrong code leaves the activity open so the user can try again.
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.tv_send_again).performClick();
        // The wait matches the exact text because the earlier error snackbar would already satisfy
        // a plain non-null check.
        waitFor(() -> "OTP is sent to the email Id".equals(snackbarText(activity)));
        assertNotEquals(first, server.lastCode());
        // Logging in with the replacement code shows the server accepts the newly issued code.
        TestSupport.enterCode(server, activity);
    }

    @Test
    public void backStepsFromCodeToLoginToOptions() {
        StartingActivity activity = TestSupport.requestCode("asha@example.com");
        waitFor(() -> activity.findViewById(R.id.et_otp) != null);

        // The back arrow steps one screen, from the code screen to the login form. The system back
        // below then steps from the form to the options instead of closing the activity.
        activity.findViewById(R.id.iv_back_btn).performClick();
        assertNull(activity.findViewById(R.id.et_otp));
        assertNotNull(activity.findViewById(R.id.et_email_id));

        activity.onBackPressed();
        assertNull(activity.findViewById(R.id.et_email_id));
        assertNotNull(activity.findViewById(R.id.bt_sign_up));
        assertFalse(activity.isFinishing());
    }
}
