/*
 * Signs in through the LoginActivity form and checks the toast, the stored login_status and
 * whether the screen closes with RESULT_OK, which MainActivity takes as a successful sign-in.
 */
package com.galsanor.ourapartment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends ServerCase {

    /**
     * Fills both fields, taps login and waits for the progress to end before returning the screen.
     */
    private LoginActivity login(String user, String password) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        awaitProgress();
        return login;
    }

    @Test
    public void rightCredentialsSignIn() throws Exception {
        LoginActivity login = login("ann", "ann123");
        assertEquals("Login success", ShadowToast.getTextOfLatestToast());
        assertEquals("success", app.getOptions().get("login_status"));
        // Success closes the form with RESULT_OK.
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void aWrongPasswordShowsTheErrorAndForgotPasswordOpensTheServersPage() throws Exception {
        LoginActivity login = login("ann", "wrong");
        assertEquals("Error while login... Please verify your username / password", ShadowToast.getTextOfLatestToast());
        assertEquals("failed", app.getOptions().get("login_status"));
        // A failed sign-in stores failed and leaves the form open for another try.
        assertFalse(login.isFinishing());

        // Forgot password opens a browser view of the forgot-password path under the stored
        // AppURL.
        login.findViewById(R.id.fp).performClick();
        Intent browser = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(app.getOptions().get("AppURL") + "/account/forgot-password", browser.getDataString());
    }
}
