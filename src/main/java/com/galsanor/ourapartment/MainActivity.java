/*
 * Launcher screen that gates the app on the licence dialog, sends a first-time user to
 * LoginActivity, then passes itself to app.initialize while a progress dialog is up and renders
 * the society's statement as plain text. Results come back on the main thread through its Invoker
 * callback NotifyCommandExecuted, which dismisses that dialog, draws the statement, or on a 403
 * reopens LoginActivity. Sign-in and expense creation both return through onActivityResult: a
 * successful sign-in prepares the app and fetches again, a refused one closes the activity, and a
 * created expense redraws the statement.
 */
package com.galsanor.ourapartment;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.galsanor.CommandExecuter.Invoker;
import com.galsanor.CommandExecuter.ProgressInfo;
import com.galsanor.CommandExecuter.ResultObject;
import com.galsanor.ourapartment.app.OurApartmentApp;
import com.galsanor.ourapartment.hsm.HSMData;
import com.github.mikephil.charting.data.PieEntry;

import java.util.Map;

/**
 * The launcher: asks the licence agreement, signs in on first use, then shows the society's
 * current statement and opens the other screens.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, Invoker {

    /**
     * Process-wide application object; onCreate gives it the application context before any other
     * use here.
     */
    private OurApartmentApp app;
    /**
     * Shown by initialize and dismissed in NotifyCommandExecuted.
     */
    private ProgressDialog pd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);

        app = OurApartmentApp.getApplicationInstance();
        app.setContext(getApplicationContext());
        // Runs before any notification can be posted on API 26 and later; see
        // createNotificationChannels.
        createNotificationChannels();

        findViewById(R.id.pending_invoices).setOnClickListener(this);
        findViewById(R.id.my_invoices).setOnClickListener(this);
        findViewById(R.id.new_transaction).setOnClickListener(this);
        findViewById(R.id.about).setOnClickListener(this);

        // A stored acceptance skips the dialog; otherwise start runs only after Accept.
        if (app.isEULAAccepted()) {
            start();
        } else {
            // Not cancelable, so back or an outside tap cannot dismiss it and the user must pick
            // Accept or Decline.
            new AlertDialog.Builder(this)
                    .setTitle("Licence agreement")
                    .setMessage(R.string.eula)
                    .setCancelable(false)
                    .setPositiveButton("Accept", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            app.setEULAResult(true);
                            start();
                        }
                    })
                    .setNegativeButton("Decline", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The refusal is stored, then the launcher closes.
                            app.setEULAResult(false);
                            finish();
                        }
                    })
                    .show();
        }
    }

    // The channels that AppGcmListenerService posts to
    private void createNotificationChannels() {
        // Notification channels exist only from API 26 (O); older versions return at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager nMgr = getSystemService(NotificationManager.class);
        // These ids must match the channel ids notifications are posted with: INFO_MESSAGE for
        // info messages, MY_TRANSACTIONS for invoice events, FINANCE_STATEMENTS for expenses and
        // incomes. Creating a channel whose id already exists does not add a second one, so
        // running this on every launch leaves one channel per id.
        nMgr.createNotificationChannel(new NotificationChannel("INFO_MESSAGE",
                "Messages", NotificationManager.IMPORTANCE_DEFAULT));
        nMgr.createNotificationChannel(new NotificationChannel("MY_TRANSACTIONS",
                "My transactions", NotificationManager.IMPORTANCE_DEFAULT));
        nMgr.createNotificationChannel(new NotificationChannel("FINANCE_STATEMENTS",
                "Finance statements", NotificationManager.IMPORTANCE_DEFAULT));
    }

    private void start() {
        // A stored version code that differs from the installed one triggers updateVersion before
        // sign-in or fetching.
        if (app.getOldAppVersion() != app.getCurrentAppVersionCode())
            app.updateVersion();

        // First use goes through LoginActivity; its result arrives in onActivityResult under the
        // LOGIN request code.
        if (app.isThisFirstUse())
            startActivityForResult(new Intent(this, LoginActivity.class), OurApartmentApp.LOGIN);
        else
            initialize();
    }

    private void initialize() {
        // The dialog is shown before the request starts because NotifyCommandExecuted dismisses
        // pd.
        pd = ProgressDialog.show(this, "Loading", "Fetching the statement... please wait...");
        app.initialize(this);
    }

    @Override
    public void onClick(View v) {
        // Both invoice lists share one screen told apart by the type extra; only the expense form
        // is started for a result, so a saved expense can refresh the statement.
        switch (v.getId()) {
            case R.id.pending_invoices:
                startActivity(new Intent(this, InvoiceList.class).putExtra("type", "PendingInvoiceList"));
                break;
            case R.id.my_invoices:
                startActivity(new Intent(this, InvoiceList.class).putExtra("type", "MyInvoiceList"));
                break;
            case R.id.new_transaction:
                startActivityForResult(new Intent(this, CreateNewExpense.class), OurApartmentApp.CREATE_EXPENSE);
                break;
            case R.id.about:
                startActivity(new Intent(this, DisplayFile.class).putExtra("File", "about.html"));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as backing out of sign-in, closes this activity.
        if (requestCode == OurApartmentApp.LOGIN) {
            if (resultCode == RESULT_OK) {
                // First-use setup runs before the statement fetch.
                app.initializeAppForFirstUse(this);
                initialize();
            } else {
                finish();
            }
        } else if (requestCode == OurApartmentApp.CREATE_EXPENSE && resultCode == RESULT_OK) {
            // Redraws from the data app already holds; no new fetch is started here.
            showStatement();
        }
    }

    @Override
    public void NotifyCommandExecuted(ResultObject resultObject) {
        // Dismissed first, whatever the outcome.
        pd.dismiss();
        // Success draws the statement; a 403 result code sends the user to sign in again, whose
        // LOGIN result fetches once more; any other failure shows the error message in a long
        // toast.
        if (resultObject.isCommandExecutionSuccess())
            showStatement();
        else if (resultObject.getResultCode() == 403)
            startActivityForResult(new Intent(this, LoginActivity.class), OurApartmentApp.LOGIN);
        else
            Toast.makeText(this, "Could not get the statement. Error: " + resultObject.getErrorMessage(),
                    Toast.LENGTH_LONG).show();
    }

    private void showStatement() {
        // The SocietyName option becomes the screen title.
        setTitle(app.getOptions().get("SocietyName"));

        HSMData data = app.getHSMData();
        // Builds plain text: a header, one "label: value" line per expense, a blank line, then the
        // assets the same way. An expense labelled Repairs with value 1250.75 gives the line
        // "Repairs: 1250.75".
        StringBuilder sb = new StringBuilder("Operating expenses\n");
        for (PieEntry expense : data.getCurrentOperatingExpenses())
            sb.append(expense.getLabel()).append(": ").append(expense.getValue()).append("\n");
        sb.append("\nCurrent assets\n");
        for (Map.Entry<String, Float> asset : data.getCurrentAssets().entrySet())
            sb.append(asset.getKey()).append(": ").append(asset.getValue()).append("\n");
        ((TextView) findViewById(R.id.statement)).setText(sb);
    }

    /**
     * Progress reports are ignored.
     */
    @Override
    public void ProgressUpdate(ProgressInfo progressInfo) {
    }
}
