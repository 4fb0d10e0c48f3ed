/*
 * Runs a form that builds one new expense or income invoice and submits it. setupUI fills the type
 * spinner from the transaction configuration held in the app data, seeds the date and a 0.0
 * amount, and routes the buttons and the date field to onClick. Submit copies the type, amount,
 * comments and payment method into the single invoice object, shows a progress dialog and runs an
 * invoice-creation command and a statement fetch together as one multi-command.
 * NotifyCommandExecuted closes the dialog and, on success, returns RESULT_OK and finishes, while
 * the date picker writes straight into the same invoice.
 */
package com.galsanor.ourapartment;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.galsanor.CommandExecuter.CommandExecuter;
import com.galsanor.CommandExecuter.Invoker;
import com.galsanor.CommandExecuter.MultiCommand;
import com.galsanor.CommandExecuter.ProgressInfo;
import com.galsanor.CommandExecuter.ResultObject;
import com.galsanor.ourapartment.app.OurApartmentApp;
import com.galsanor.ourapartment.commands.CreateInvoiceCommand;
import com.galsanor.ourapartment.commands.GetCurrentStatementCommand;
import com.galsanor.ourapartment.hsm.HSFTransaction;
import com.galsanor.ourapartment.hsm.HSIInvoice;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * This class provides the utility to create HSIInvoice objects.
 */
public class CreateNewExpense extends AppCompatActivity
        implements DatePickerDialog.OnDateSetListener ,View.OnClickListener, Invoker {

    private OurApartmentApp app;
    private Spinner expense_type;
    private TextView date_text;
    /**
     * Holds the objects in the same order as the spinner adapter, so a spinner position is also an
     * index into this list, which createNewExpense relies on.
     */
    private ArrayList<HSFTransaction> expense_list;
    /**
     * There is one invoice per screen, created in setupUI and updated in place by onDateSet and by
     * each submit, so a second submit after a failure sends the same object again with its fields
     * overwritten.
     */
    private HSIInvoice invoice;
    /**
     * Set only when a submit starts; NotifyCommandExecuted dismisses it, so that callback must
     * follow a createNewExpense call.
     */
    private ProgressDialog pd;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_expense);
        setTitle("New Transaction");

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        app = OurApartmentApp.getApplicationInstance();
        // Runs after setContentView because setupUI looks up the views of that layout.
        setupUI();

    }

    private void setupUI(){
        // Load AdMob Ad.
        Bundle extras = new Bundle();
        // Caps ad content at the G rating; the two test devices added below receive test ads
        // instead of live ones.
        extras.putString("max_ad_content_rating", "G");
        AdRequest adRequest = new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("9FB6BCFCC34A2C9FEC669EEC6E851E3C")
                .build();
        final AdView adView = findViewById(R.id.adView);

        adView.loadAd(adRequest);

        invoice = new HSIInvoice();
        // Create adapter
        ArrayAdapter adapter = new ArrayAdapter(this,
                android.R.layout.simple_spinner_dropdown_item);
        // The adapter gets the transaction objects themselves, so each spinner row shows its
        // object's toString text.
        expense_list = OurApartmentApp.getApplicationInstance().getHSMData().getTransactionConfig();
        adapter.addAll(expense_list);

        // Update Expense type combo box
        expense_type = findViewById(R.id.expense_type);
        expense_type.setAdapter(adapter);

        // Default Date
        date_text = findViewById(R.id.invoice_date);
        date_text.setOnClickListener(this);
        // Shows the invoice's own starting date, so the field and the object agree before any date
        // is picked.
        date_text.setText(invoice.getInvoiceDate());

        Button button = findViewById(R.id.submit);
        button.setOnClickListener(this);
        button = findViewById(R.id.cancel);
        button.setOnClickListener(this);

        // Default payment amount
        TextView tv = findViewById(R.id.amount);
        // Only a display default; createNewExpense reparses whatever text the field holds on
        // submit, so an untouched field submits 0.0.
        tv.setText("0.0");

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
                //cancelled.
                setResult(RESULT_CANCELED, null);
                finish();
                break;
            case R.id.submit:
                //Create Invoice
                createNewExpense();
                break;
            case R.id.invoice_date:
                // The picker opens on today and its maximum is the moment it was opened, so a
                // future date cannot be chosen.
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
                //Cancel.
                setResult(RESULT_CANCELED, null);
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Create a new expense invoice from the user's input
     */
    private void createNewExpense(){

        // Update the expense type in the invoice
        int index = expense_type.getSelectedItemPosition();
        // With an empty list, before the user's transaction types have loaded, the position is -1
        // and the form stays open.
        if (index < 0) {
            Toast.makeText(this, "No transaction types yet, please try again", Toast.LENGTH_LONG).show();
            return;
        }
        invoice.setTransaction(expense_list.get(index));

        // Update the amount
        EditText et = findViewById(R.id.amount);
        // "12.5" gives 12.5, while empty or non-numeric text marks the field and keeps the form
        // open before any command runs.
        try {
            invoice.setAmount(Double.valueOf(et.getText().toString()));
        } catch (NumberFormatException e) {
            et.setError("Enter an amount");
            return;
        }

        // Update comments
        et = findViewById(R.id.comments);
        invoice.setComments(et.getText().toString());

        // Set payment method
        RadioGroup rg = findViewById(R.id.payment_method);
        // Any checked id other than the cash button, including -1 when no button is checked,
        // records "bank".
        int id = rg.getCheckedRadioButtonId();
        if (id == findViewById(R.id.radio_cash).getId()){
            invoice.setPaymentMethod("cash");
        }else{
            invoice.setPaymentMethod("bank");
        }

        // Show progress
        pd = ProgressDialog.show(this, "Creating Invoice",
                "Capturing invoice... please wait...");

        // Create command objects
        CommandExecuter ce = new CommandExecuter();
        // Both commands report to this activity and are added in this order: create the invoice,
        // then fetch the current statement.
        MultiCommand mcmd = new MultiCommand(this);
        mcmd.addCommand(new CreateInvoiceCommand(this, invoice));
        mcmd.addCommand(new GetCurrentStatementCommand(this));
        // Execute the create Invoice command
        ce.execute(mcmd);

    }

    /**
     * Left empty, so progress reports change nothing on screen; only the final result is handled.
     */
    @Override
    public void ProgressUpdate(ProgressInfo progressInfo) {

    }

    @Override
    public void NotifyCommandExecuted(ResultObject resultObject) {
        // Closes the dialog opened in createNewExpense whether or not the commands succeeded.
        pd.dismiss();
        if (resultObject.isCommandExecutionSuccess()){
            // Send back result
            setResult(RESULT_OK, null);
            // The ad is requested before finish so it can appear as the form closes; the caller
            // still gets RESULT_OK with no data.
            showInterstitialAd();
            finish();
        }else{
            // On failure only a log line is written; the form stays open with its input, so the
            // user can submit again.
            Log.v(OurApartmentApp.TAG, "Error while creating invoice");
        }

    }

    private void showInterstitialAd(){
        // Show interstitial Ad
        InterstitialAd ad = MyInterstitialAd.getInterstitialAd(this);
        // Shows nothing if the ad has not finished loading, so closing the form is never held up.
        if (ad.isLoaded()) {
            ad.show();
        }
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // DatePicker months are zero-based like GregorianCalendar's, so picking 5 March passes
        // month 2 and builds local midnight of that day.
        GregorianCalendar trxn_time = new GregorianCalendar(year, month, day);
        invoice.setInvoiceDate(new Date(trxn_time.getTimeInMillis()));
        date_text.setText(invoice.getInvoiceDate());

    }
}
