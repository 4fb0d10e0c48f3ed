/*
 * Drives AppGcmListenerService directly through onNewToken and onMessageReceived, then reads back
 * the stored options and the notifications held by Robolectric's notification manager. Token tests
 * check that a token is stored and that registration succeeds after sign-in; message tests check
 * each message type's channel, text, tap target and notification id, including replacement when
 * two messages share an id, and that SetParameter respects its Overwrite flag.
 */
package com.galsanor.ourapartment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

public class AppGcmListenerServiceTest extends ServerCase {

    private final AppGcmListenerService service = Robolectric.setupService(AppGcmListenerService.class);

    /**
     * Arguments are key, value pairs; an odd count makes the last key read past the array and
     * throw.
     */
    private void receive(String... keysAndValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2)
            data.put(keysAndValues[i], keysAndValues[i + 1]);
        service.onMessageReceived(new RemoteMessage(data));
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The channel, the text and what a tap on it opens. */
    private static String shown(int id) {
        // Message and invoice ids serve as notification ids here, so getNotification(42) finds the
        // notification for invoice 42.
        Notification n = notifications().getNotification(id);
        Intent opens = shadowOf(n.contentIntent).getSavedIntent();
        // Example result: "INFO_MESSAGE | No water today | .DisplayFile No water today", where the
        // last part is the opened activity's short class name and its Content extra.
        return n.getChannelId() + " | " + n.extras.getString(Notification.EXTRA_TEXT) + " | "
                + opens.getComponent().getShortClassName() + " " + opens.getStringExtra("Content");
    }

    @Test
    public void aTokenBeforeAnyScreenOrSignInIsStoredButNotSent() throws Exception {
        // With the app dropped, the token and the Firebase instance id are stored while
        // RegistrationStatus stays empty, the test's sign that nothing was sent.
        dropApp();
        service.onNewToken("token-1");
        assertEquals("token-1", app.getOptions().get("RegistrationId"));
        assertEquals(FirebaseInstanceId.getInstance().getId(), app.getOptions().get("InstanceID"));
        assertEquals("", app.getOptions().get("RegistrationStatus"));
    }

    @Test
    public void aTokenAfterSignInRegistersTheDevice() {
        // After sign-in the new token registers and the status becomes Success.
        signIn("ann", "ann123");
        service.onNewToken("token-2");
        assertEquals("token-2", app.getOptions().get("RegistrationId"));
        assertEquals("Success", app.getOptions().get("RegistrationStatus"));
    }

    @Test
    public void eachMessagePostsItsNotificationOpeningItsOwnText() {
        // Seven messages with distinct ids make seven notifications; invoices 42 and 43 get the
        // same text apart from their id and both remain.
        receive("message", "InfoMessage", "message_id", "7", "subject", "Water cut", "content", "No water today");
        receive("message", "NewInvoice", "invoice_id", "42");
        receive("message", "NewInvoice", "invoice_id", "43");
        receive("message", "InvoicePayment", "invoice_id", "44");
        receive("message", "InvoicePaymentCancel", "invoice_id", "45");
        receive("message", "NewExpense", "invoice_id", "46", "transaction", "Repairs");
        receive("message", "NewIncome", "invoice_id", "47", "transaction", "Rent");

        assertEquals("INFO_MESSAGE | No water today | .DisplayFile No water today", shown(7));
        String invoice = "MY_TRANSACTIONS | A new invoice invoice: %1$s is generated. Please bay before due date"
                + " | .DisplayFile A new invoice invoice: %1$s is generated. Please bay before due date";
        assertEquals(String.format(invoice, "42"), shown(42));
        assertEquals(String.format(invoice, "43"), shown(43));
        assertTrue(shown(44).startsWith("MY_TRANSACTIONS | The payment status of your invoice: 44 has been updated | "));
        assertTrue(shown(45).startsWith("MY_TRANSACTIONS | The payment of your invoice: 45 has been cancelled."));
        assertTrue(shown(46).startsWith("FINANCE_STATEMENTS | A new expense of type: Repairs has been updated. | "));
        assertTrue(shown(47).startsWith("FINANCE_STATEMENTS | A new income of type: Rent has been updated. | "));
        assertEquals(7, notifications().size());

        // A ping posts nothing, so the count stays at seven.
        receive("message", "PingMessage");
        assertEquals(7, notifications().size());

        // Without an invoice_id, a later expense replaces the earlier one, and a tap opens its text.
        receive("message", "NewExpense", "transaction", "Lifts");
        // Both messages land on notification id 0, which is why shown(0) reads Paint.
        receive("message", "NewExpense", "transaction", "Paint");
        assertEquals("FINANCE_STATEMENTS | A new expense of type: Paint has been updated."
                + " | .DisplayFile A new expense of type: Paint has been updated.", shown(0));
    }

    @Test
    public void setParameterReplacesAnExistingOptionOnlyWithOverwriteX() {
        // An absent option is written even with an empty Overwrite; an existing one is kept until
        // Overwrite is X, so Theme goes dark, stays dark, then becomes light.
        receive("message", "SetParameter", "ParameterName", "Theme", "ParameterValue", "dark", "Overwrite", "");
        assertEquals("dark", app.getOptions().get("Theme"));
        receive("message", "SetParameter", "ParameterName", "Theme", "ParameterValue", "light", "Overwrite", "");
        assertEquals("dark", app.getOptions().get("Theme"));
        receive("message", "SetParameter", "ParameterName", "Theme", "ParameterValue", "light", "Overwrite", "X");
        assertEquals("light", app.getOptions().get("Theme"));
    }
}
