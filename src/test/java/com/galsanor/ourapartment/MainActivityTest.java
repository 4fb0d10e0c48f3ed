package com.galsanor.ourapartment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends ServerCase {

    private void answerLicence(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aDeclinedLicenceClosesTheAppBeforeAnythingElse() {
        for (int start = 0; start < 2; start++) {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertNull(app.getOptions().get("AppVersionCode"));
            answerLicence(DialogInterface.BUTTON_NEGATIVE);
            assertTrue(main.isFinishing());
            assertEquals("false", app.getOptions().get("EULA"));
            assertNull(shadowOf(main).getNextStartedActivity());
        }
    }

    @Test
    public void firstStartSignsInAndShowsTheSocietyAndItsStatement() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        answerLicence(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1", app.getOptions().get("AppVersionCode"));

        LoginActivity login = next(main, LoginActivity.class);
        ((EditText) login.findViewById(R.id.username)).setText("ann");
        ((EditText) login.findViewById(R.id.password)).setText("ann123");
        login.findViewById(R.id.login).performClick();
        await(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());

        returnResult(main, login);
        awaitProgress();
        assertEquals("Green Park Housing Society", main.getTitle().toString());
        String statement = ((TextView) main.findViewById(R.id.statement)).getText().toString();
        assertTrue(statement, statement.contains("Maintenance charge: 3000.0\n"));
        assertTrue(statement, statement.contains("Water charges: 320.5\n"));
    }

    @Test
    public void aStoredWrongPasswordLeadsToSignInAgain() throws Exception {
        app.setEULAResult(true);
        app.addParameter("AppVersionCode", "1");
        app.addParameter("login_status", "success");
        app.addParameter("user_name", "ann");
        app.addParameter("password", "wrong");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        awaitProgress();
        next(main, LoginActivity.class);
    }
}
