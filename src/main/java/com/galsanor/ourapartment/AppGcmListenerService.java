package com.galsanor.ourapartment;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.galsanor.CommandExecuter.Command;
import com.galsanor.ourapartment.app.OurApartmentApp;
import com.galsanor.ourapartment.app.SaveRegIdCommand;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * An service class to handle GCM messages
 */
public class AppGcmListenerService extends FirebaseMessagingService {

    // The application singleton
    OurApartmentApp app;

    /**
     * Stores the new FCM registration token in the parameter "RegistrationId"
     * and sends it to the server.
     *
     * If there is any error during the registration, "RegistrationId" stays blank.
     */
    @Override
    public void onNewToken(String token) {
        app = OurApartmentApp.getApplicationInstance();
        app.setContext(getApplicationContext());

        String regID = "";
        String f_iid = "";

        // Add parameters to hold status
        app.addParameter("RegistrationStatus", "");
        // RegistrationId is blanked before the try block and only written once the instance ID
        // lookup succeeds. A failure anywhere below therefore leaves it empty rather than holding
        // an older token.
        app.addParameter("RegistrationId", "");

        // Receive registration Id from GCM
        try {

            // If this lookup throws, neither InstanceID nor RegistrationId is written and the
            // server is not sent the token.
            f_iid = FirebaseInstanceId.getInstance().getId();
            app.addParameter("InstanceID", f_iid);
            Log.v(OurApartmentApp.TAG, "Registration with FCM success");
            regID = token;
            // Update the registration ID
            app.addParameter("RegistrationId", regID);

            // Update the server with new registration Id
            Command c = new SaveRegIdCommand(Command.DUMMY_CALLER, regID);
            // This runs only after RegistrationId already holds the token, so the stored value is
            // current even if this command fails. An exception here is only logged.
            c.execute();

        } catch (Exception e) {
            // Log error
            Log.e(OurApartmentApp.TAG, "Erro in FCM registration: " + e.getMessage());
        }
    }

    /**
     * Dispatches on the payload's "message" key, so every payload must carry it: contentEquals on
     * a null value throws NullPointerException. Types not listed here go to processMessage.
     */
    @Override
    public void onMessageReceived(RemoteMessage message) {

        app = OurApartmentApp.getApplicationInstance();
        app.setContext(getApplicationContext());
        String messageType = message.getData().get("message");

        if (messageType.contentEquals("InfoMessage")){
            showInfoMessage(message.getData());
        }else if (messageType.contentEquals("NewInvoice")){
            showNewInvoiceMessage(message.getData());
        }else if (messageType.contentEquals("InvoicePayment")){
            showInvoicePaymentMessage(message.getData());
        }else if (messageType.contentEquals("InvoicePaymentCancel")){
            showInvoicePaymentCancelMessage(message.getData());
        } else if (messageType.contentEquals("NewExpense")){
            showNewExpenseMessage(message.getData());
        } else if (messageType.contentEquals("NewIncome")){
            showNewIncomeMessage(message.getData());
        }else {
            processMessage(message);
        }


    }

    /**
     * Process all message received from GCM
     * @param _msg
     */
    protected void processMessage(RemoteMessage _msg){
        // Only PingMessage and SetParameter are acted on there. Any other type is dropped without
        // a log entry.
        Map<String, String> data = _msg.getData();
        String messageType = data.get("message");
        if (messageType.contentEquals("PingMessage")){
            Log.v(OurApartmentApp.TAG, "Ping Message received from GCM");
            return;
        }
        // Process set parameter message
        if (messageType.contentEquals("SetParameter")){
            String name = data.get("ParameterName");
            String value = data.get("ParameterValue");
            // An existing parameter is replaced only when Overwrite is exactly "X", and kept for
            // any other value; a missing Overwrite throws there. A parameter not yet present is
            // created whatever Overwrite says.
            String overwrite = data.get("Overwrite");
            // Check if parameter exists
            if (app.getOptions().containsKey(name)){
                // If the parameter exists and is to be overwritten, then do so
                if(overwrite.contentEquals("X")){
                    app.addParameter(name, value);
                }
            }else{
                // If the parameter does not exist, create a new one
                app.addParameter(name, value);
            }

        }
    }

    /**
     * Shows a free-text notification on the INFO_MESSAGE channel from the payload's subject and
     * content. Tapping it opens DisplayFile with the same text.
     */
    private void showInfoMessage(Map<String, String> data){

        String title="";
        String message = "";
        title = data.get("subject");
        message = data.get("content");

        String msgId = data.get("message_id");
        // A missing or empty message_id falls back to 0, so all such messages share notification 0
        // and each replaces the last. A non-numeric id makes Integer.valueOf throw
        // NumberFormatException and nothing is posted.
        if(msgId == null || msgId.contentEquals("")){
            msgId = "0";
        }
        int notification_id = Integer.valueOf(msgId);

        NotificationManager nMgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, DisplayFile.class);
        intent.putExtra("Title", "Info:");
        intent.putExtra("Subject", title);
        intent.putExtra("Content", message);
        // Categories take part in intent equality, so intents with different titles get separate
        // PendingIntents, and so does each notification id as the request code. An equal intent
        // for the same id gets the existing PendingIntent with this message's extras.
        intent.addCategory(title);
        PendingIntent pIntent = PendingIntent.getActivity(this, notification_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        final String CHANNEL_ID = "INFO_MESSAGE";
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pIntent)
                .build();

        notification.icon = R.mipmap.ic_launcher;
        notification.tickerText = title;
        notification.when = System.currentTimeMillis();

		/* Set the notification to Auto Cancel i.e. once the user has clicked on it
		 * remove it from the status bar.
		 */
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

		/* Set default sound and alert mechanism
		 */
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        // Post the notification
        nMgr.notify(notification_id, notification);

    }

    /**
     * The notification id is the invoice id, so a later message about the same invoice replaces
     * this one. MY_TRANSACTIONS is shared with the new-invoice and cancellation messages.
     */
    private void showInvoicePaymentMessage(Map<String, String> data){

        String title="Invoice payment updated";
        String message = "";
        String invoice_id = data.get("invoice_id");
        message = "The payment status of your invoice: "+invoice_id+ " has been updated";

        // invoice_id doubles as the notification id: "42" posts as 42, while missing or empty
        // gives 0. Non-numeric text throws before anything is posted.
        String msgId = invoice_id;
        if(msgId == null || msgId.contentEquals("")){
            msgId = "0";
        }
        int notification_id = Integer.valueOf(msgId);

        NotificationManager nMgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, DisplayFile.class);
        intent.putExtra("Title", "Info:");
        intent.putExtra("Subject", title);
        intent.putExtra("Content", message);
        intent.addCategory(title);
        PendingIntent pIntent = PendingIntent.getActivity(this, notification_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        final String CHANNEL_ID = "MY_TRANSACTIONS";
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pIntent)
                .build();


        notification.icon = R.mipmap.ic_launcher;
        notification.tickerText = title;
        notification.when = System.currentTimeMillis();

		/* Set the notification to Auto Cancel i.e. once the user has clicked on it
		 * remove it from the status bar.
		 */
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

		/* Set default sound and alert mechanism
		 */
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        // Post the notification
        nMgr.notify(notification_id, notification);

    }

    /**
     * New-invoice, payment-update and cancellation messages for one invoice all use its id, so
     * they replace each other. For example, a cancellation for invoice 42 replaces an earlier
     * new-invoice notice numbered 42.
     */
    private void showNewInvoiceMessage(Map<String, String> data){

        String title="New invoice payable by you";
        String message = "";
        String invoice_id = data.get("invoice_id");
        message = "A new invoice invoice: "+invoice_id+ " is generated. Please bay before due date";

        String msgId = invoice_id;
        if(msgId == null || msgId.contentEquals("")){
            msgId = "0";
        }
        int notification_id = Integer.valueOf(msgId);

        NotificationManager nMgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, DisplayFile.class);
        intent.putExtra("Title", "Info:");
        intent.putExtra("Subject", title);
        intent.putExtra("Content", message);
        intent.addCategory(title);
        PendingIntent pIntent = PendingIntent.getActivity(this, notification_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        final String CHANNEL_ID = "MY_TRANSACTIONS";
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pIntent)
                .build();


        notification.icon = R.mipmap.ic_launcher;
        notification.tickerText = title;
        notification.when = System.currentTimeMillis();

		/* Set the notification to Auto Cancel i.e. once the user has clicked on it
		 * remove it from the status bar.
		 */
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

		/* Set default sound and alert mechanism
		 */
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        // Post the notification
        nMgr.notify(notification_id, notification);

    }

    /**
     * The text is fixed and only the invoice id varies. The notification lands on the same id as
     * the other messages for that invoice.
     */
    private void showInvoicePaymentCancelMessage(Map<String, String> data){

        String title="Invoice payment cancelled";
        String message = "";
        String invoice_id = data.get("invoice_id");
        message = "The payment of your invoice: "+invoice_id+ " has been cancelled. Please bay before due date";

        String msgId = invoice_id;
        if(msgId == null || msgId.contentEquals("")){
            msgId = "0";
        }
        int notification_id = Integer.valueOf(msgId);

        NotificationManager nMgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, DisplayFile.class);
        intent.putExtra("Title", "Info:");
        intent.putExtra("Subject", title);
        intent.putExtra("Content", message);
        intent.addCategory(title);
        PendingIntent pIntent = PendingIntent.getActivity(this, notification_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        final String CHANNEL_ID = "MY_TRANSACTIONS";
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pIntent)
                .build();


        notification.icon = R.mipmap.ic_launcher;
        notification.tickerText = title;
        notification.when = System.currentTimeMillis();

		/* Set the notification to Auto Cancel i.e. once the user has clicked on it
		 * remove it from the status bar.
		 */
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

		/* Set default sound and alert mechanism
		 */
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        // Post the notification
        nMgr.notify(notification_id, notification);

    }

    /**
     * The notification is keyed by invoice_id even though the text shows only the transaction.
     * Notification ids are per app, not per channel, so an expense and an invoice message with the
     * same invoice_id replace each other.
     */
    private void showNewExpenseMessage(Map<String, String> data){

        String title="New expense posted";
        String message = "";
        String invoice_id = data.get("invoice_id");
        String trxn = data.get("transaction");
        message = "A new expense of type: "+trxn+ " has been updated.";

        String msgId = invoice_id;
        if(msgId == null || msgId.contentEquals("")){
            msgId = "0";
        }
        int notification_id = Integer.valueOf(msgId);

        NotificationManager nMgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, DisplayFile.class);
        intent.putExtra("Title", "Info:");
        intent.putExtra("Subject", title);
        intent.putExtra("Content", message);
        intent.addCategory(title);
        PendingIntent pIntent = PendingIntent.getActivity(this, notification_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);


        final String CHANNEL_ID = "FINANCE_STATEMENTS";
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pIntent)
                .build();

        notification.icon = R.mipmap.ic_launcher;
        notification.tickerText = title;
        notification.when = System.currentTimeMillis();

		/* Set the notification to Auto Cancel i.e. once the user has clicked on it
		 * remove it from the status bar.
		 */
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

		/* Set default sound and alert mechanism
		 */
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        // Post the notification
        nMgr.notify(notification_id, notification);

    }

    /**
     * Same id scheme as expenses. Payloads without invoice_id all post as notification 0.
     */
    private void showNewIncomeMessage(Map<String, String> data){

        String title="Income transaction posted";
        String message = "";
        String invoice_id = data.get("invoice_id");
        String trxn = data.get("transaction");
        message = "A new income of type: "+trxn+ " has been updated.";

        String msgId = invoice_id;
        if(msgId == null || msgId.contentEquals("")){
            msgId = "0";
        }
        int notification_id = Integer.valueOf(msgId);

        NotificationManager nMgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, DisplayFile.class);
        intent.putExtra("Title", "Info:");
        intent.putExtra("Subject", title);
        intent.putExtra("Content", message);
        intent.addCategory(title);
        PendingIntent pIntent = PendingIntent.getActivity(this, notification_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        final String CHANNEL_ID = "FINANCE_STATEMENTS";
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentIntent(pIntent)
                .build();

        notification.icon = R.mipmap.ic_launcher;
        notification.tickerText = title;
        notification.when = System.currentTimeMillis();

		/* Set the notification to Auto Cancel i.e. once the user has clicked on it
		 * remove it from the status bar.
		 */
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

		/* Set default sound and alert mechanism
		 */
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        // Post the notification
        nMgr.notify(notification_id, notification);

    }

}
