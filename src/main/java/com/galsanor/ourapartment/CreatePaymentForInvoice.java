/*
 * Shows a form to record a payment against one invoice chosen by the caller. onCreate reads the
 * invoice number from the "InvoiceID" extra, asks the app data for that invoice and takes a
 * default payment from it, and setupUI then copies that payment's transaction name, amount, date
 * and comments into the views. Submit overwrites amount, comments and method in the same payment
 * object, shows a progress dialog and runs a single payment-creation command.
 * NotifyCommandExecuted closes the dialog; success returns RESULT_OK with the starting intent,
 * failure shows the error and keeps the form open.
 */
package com.galsanor.ourapartment;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galsanor.CommandExecuter.Command;
import com.galsanor.CommandExecuter.CommandExecuter;
import com.galsanor.CommandExecuter.Invoker;
import com.galsanor.CommandExecuter.ProgressInfo;
import com.galsanor.CommandExecuter.ResultObject;
import com.galsanor.ourapartment.app.OurApartmentApp;
import com.galsanor.ourapartment.commands.CreateInvoicePaymentCommand;
import com.galsanor.ourapartment.hsm.HSIInvoicePayment;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * This class provides the utility to create an invoice payment against an invoice
 *
 * The invoice is passed in the "InvoiceID" intent extra.
 */
public class CreatePaymentForInvoice extends AppCompatActivity
        implements DatePickerDialog.OnDateSetListener ,View.OnClickListener, Invoker {

    /**
     * Built in onCreate before setupUI, which reads every default from it; edits from the form and
     * the date picker go into this same object.
     */
    private HSIInvoicePayment payment;
    private TextView date_text;
    /**
     * Kept so the same intent, with its "InvoiceID" extra, can be handed back as the result data.
     */
    private Intent intent_data;
    /**
     * Opened by createPayment and dismissed in NotifyCommandExecuted, so that callback depends on
     * a prior submit.
     */
    private ProgressDialog pd;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Retrieve intent parameters
        intent_data = this.getIntent();

        // Extract invoice ID
        int id = intent_data.getIntExtra("InvoiceID", 0);
        setContentView(R.layout.invoice_payment);
        setTitle("Payment for Invoice #"+id);
        // Must come before setupUI, which reads the payment's invoice, amount, date and comments.
        payment = OurApartmentApp.getApplicationInstance().getHSMData().getInvoice(id).createDefaultPayment();

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setupUI();

    }

    private void setupUI(){
        // Load AdMob Ad.
        Bundle extras = new Bundle();
        // Caps ad content at the G rating; the two listed test devices receive test ads instead of
        // live ones.
        extras.putString("max_ad_content_rating", "G");
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("9FB6BCFCC34A2C9FEC669EEC6E851E3C")
                .build();
        final AdView adView = findViewById(R.id.adView);

        adView.loadAd(adRequest);

        TextView tv = findViewById(R.id.inv_transaction);
        tv.setText(payment.getInvoice().getTransaction().getName());
        // Default payment amount
        tv = findViewById(R.id.amount);
        // On submit createPayment reparses this field, so leaving it untouched sends the default
        // amount back.
        tv.setText(payment.getAmount().toString());

        // Payment date
        date_text = findViewById(R.id.payment_date);
        date_text.setText(payment.getPaymentDate());
        date_text.setOnClickListener(this);

        // Default comments
        tv = findViewById(R.id.comments);
        tv.setText(payment.getComments());

        Button button = findViewById(R.id.submit);
        button.setOnClickListener(this);
        button = findViewById(R.id.cancel);
        button.setOnClickListener(this);

    }
    //******************************************************************************
    // Overrides
    //******************************************************************************
    /**
     * Called when a view has been clicked.
     *
     * @param v The view that was clicked.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cancel:
                //Cancelled.
                setResult(RESULT_CANCELED, null);
                finish();
                break;
            case R.id.submit:
                //Create payment
                createPayment();
                break;
            case R.id.payment_date:
                // The picker opens on today with today as its latest choice, so a payment cannot
                // be dated in the future.
                Calendar cal  = new GregorianCalendar();
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog date_picker = new DatePickerDialog(this, this, year, month, day);
                date_picker.getDatePicker().setMaxDate(cal.getTimeInMillis());
                date_picker.show();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                //Cancelled.
                setResult(RESULT_CANCELED, null);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Create a payment for the current invoice
     */
    private void createPayment(){

        // Update the amount
        EditText et = findViewById(R.id.amount);
        // "250" gives 250.0, while empty or non-numeric text marks the field and keeps the form
        // open before the progress dialog is shown.
        try {
            payment.setAmount(Double.valueOf(et.getText().toString()));
        } catch (NumberFormatException e) {
            et.setError("Enter an amount");
            return;
        }

        // Update comments
        et = findViewById(R.id.comments);
        payment.setComments(et.getText().toString());

        // Set payment method
        RadioGroup rg = findViewById(R.id.payment_method);
        int id = rg.getCheckedRadioButtonId();
        // Any other checked id, including -1 when no button is checked, records "bank".
        if (id == findViewById(R.id.radio_cash).getId()){
            payment.setPaymentMethod("cash");
        }else{
            payment.setPaymentMethod("bank");
        }

        // Show progress and execute the create payment command
        pd = ProgressDialog.show(this, "Creating payment",
                "Capturing payment for the invoice... please wait...");
        CommandExecuter ce = new CommandExecuter();
        Command c = new CreateInvoicePaymentCommand(this, payment);
        // Only the payment command runs here; no statement fetch is queued alongside it.
        ce.execute(c);

    }

    @Override
    public void NotifyCommandExecuted(ResultObject result) {
        pd.dismiss();
        if (result.isCommandExecutionSuccess()){
            Toast.makeText(this, "Payment created", Toast.LENGTH_SHORT).show();
            // Send back result
            setResult(RESULT_OK, intent_data);
            finish();
        }else{
            Log.v(OurApartmentApp.TAG, "Error while creating payment for invoice");
            // The dialog is already closed and the form kept, so the user can correct the input
            // and submit again.
            Toast.makeText(this, "Could not create payment. Error: "+result.getErrorMessage(), Toast.LENGTH_LONG).show();
        }
    }


    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // The picker gives a zero-based month, as GregorianCalendar expects, so 5 March arrives as
        // 2 and becomes local midnight on that day.
        GregorianCalendar trxn_time = new GregorianCalendar(year, month, day);
        payment.setPaymentDate(new Date(trxn_time.getTimeInMillis()));
        date_text.setText(payment.getPaymentDate());

    }

    /**
     * Left empty, so progress reports from the command change nothing on screen.
     */
    @Override
    public void ProgressUpdate(ProgressInfo progressInfo) {

    }
}
