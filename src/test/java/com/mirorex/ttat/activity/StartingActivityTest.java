/*
 * With empty preferences, the splash leaves the Login and Sign Up options on screen and starts
 * nothing. With a company id, name and token stored, it starts Home and finishes. A third test
 * checks that TestingActivity's content root is a TextView reading "Testing".
 */
package com.mirorex.ttat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mirorex.ttat.R;
import com.mirorex.ttat.TestSupport;
import com.mirorex.ttat.uiutils.SharedPrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartingActivityTest {

    @Test
    public void splashShowsAccessOptionsWhenNobodyIsLoggedIn() {
        StartingActivity activity = TestSupport.startApp();
        assertEquals("Login", ((Button) activity.findViewById(R.id.bt_login)).getText().toString());
        assertEquals("Sign Up", ((Button) activity.findViewById(R.id.bt_sign_up)).getText().toString());
        // getNextStartedActivity returns null when nothing was started, so the splash stayed where
        // it was.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void splashOpensHomeWhenASessionIsStored() {
        Context context = RuntimeEnvironment.getApplication();
        // No stub server is started here, so the splash must choose Home from these stored values
        // alone.
        SharedPrefUtils.put(context, "companyId", "6");
        SharedPrefUtils.put(context, "companyName", "Mirorex Retail");
        SharedPrefUtils.put(context, "sessionToken", "token");
        StartingActivity activity = TestSupport.startApp();
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void testingActivityShowsItsLayout() {
        TestingActivity activity = Robolectric.buildActivity(TestingActivity.class).setup().get();
        // The first child of android.R.id.content is cast to TextView, so the layout's root must
        // be a TextView.
        TextView content = (TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Testing", content.getText().toString());
    }
}
