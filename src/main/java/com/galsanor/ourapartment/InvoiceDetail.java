/*
 * Shows one invoice read from the app's shared HSM data, using the id in the "InvoiceID" extra.
 * onCreate looks up the invoice before setupUI, which fills the transaction name, payment status,
 * amount, date and comments and loads a banner ad. The payment status also picks the background
 * color of its badge.
 */
package com.galsanor.ourapartment;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.galsanor.ourapartment.app.OurApartmentApp;
import com.galsanor.ourapartment.hsm.HSIInvoice;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class InvoiceDetail extends AppCompatActivity {
    private HSIInvoice invoice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra gives id 0, which is also used in the title, for example "Invoice #0".
        int id = intent.getIntExtra("InvoiceID", 0);

        setContentView(R.layout.invoice_detail);
        setTitle("Invoice #" + id);

        OurApartmentApp app = OurApartmentApp.getApplicationInstance();
        // This lookup must come before setupUI, because every text field there reads from invoice.
        invoice =  app.getHSMData().getInvoice(id);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setupUI();
    }

    private void setupUI () {
        final Bundle extras = new Bundle();
        // Limits the ads served to the G content rating.
        extras.putString("max_ad_content_rating", "G");
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);

        AdRequest adRequest = builder
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("9FB6BCFCC34A2C9FEC669EEC6E851E3C")
                .build();

        AdView mAdView = findViewById(R.id.adView);
        mAdView.loadAd(adRequest);

        int paid =  getResources().getColor(R.color.green);
        int unpaid =  getResources().getColor(R.color.red);
        int partly_paid =  getResources().getColor(R.color.yellow);

        TextView transaction = findViewById(R.id.inv_transaction);
        transaction.setText(invoice.getTransaction().getName());

        TextView payment_status = findViewById(R.id.payment_status);
        String status = invoice.getPaymentStatus();
        payment_status.setText(status);
        // The badge background is recolored in place, so this cast needs the layout to give
        // payment_status a shape drawable.
        GradientDrawable gd = (GradientDrawable) payment_status.getBackground();
        // Only "paid" gives green and "partially-paid" gives yellow. Any other status, such as
        // "unpaid", gives red.
        if (status.contentEquals("paid"))
            gd.setColor(paid);
        else if (status.contentEquals("partially-paid"))
            gd.setColor(partly_paid);
        else
            gd.setColor(unpaid);

        TextView amount = findViewById(R.id.invoice_amount);
        // The amount is shown with an "INR " prefix, for example "INR 1500".
        amount.setText("INR " + invoice.getAmount().toString());

        TextView invoice_date = findViewById(R.id.invoice_date);
        invoice_date.setText("Invoice Date: " +invoice.getInvoiceDate());

        TextView comments= findViewById(R.id.inv_description);
        comments.setText(invoice.getComments());
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // The Up button simply closes this screen and returns to the one that opened it.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
