/*
 * Lists invoices fetched in the background by a GetInvoiceListCommand and opens either a payment
 * screen or a detail screen for the tapped row. onCreate starts the fetch, showing a progress
 * dialog. The executer later calls NotifyCommandExecuted, which copies the app's invoice list into
 * invoice_list, sorts it and binds a new adapter. The "type" extra, held in action_type, decides
 * the sort order and the click target. A payment that returns RESULT_OK removes its row from
 * invoice_list and refreshes the adapter, so no second fetch is needed.
 */
package com.galsanor.ourapartment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.galsanor.CommandExecuter.CommandExecuter;
import com.galsanor.CommandExecuter.Invoker;
import com.galsanor.CommandExecuter.ProgressInfo;
import com.galsanor.CommandExecuter.ResultObject;
import com.galsanor.ourapartment.app.OurApartmentApp;
import com.galsanor.ourapartment.commands.GetInvoiceListCommand;
import com.galsanor.ourapartment.hsm.HSIInvoice;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Collections;

public class InvoiceList extends AppCompatActivity implements
        AdapterView.OnItemClickListener, Invoker {
    /**
     * Request code that tells payment results apart in onActivityResult.
     */
    private static final int INV_PAYMENT = 1;
    private ListView listView;
    private ArrayList<HSIInvoice> invoice_list;
    private String action_type;
    /**
     * Created in getInvoiceList and dismissed in the completion callback, so the fetch must always
     * start through getInvoiceList.
     */
    private ProgressDialog pd;
    private InvoiceListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invoice_list);
        MobileAds.initialize(this,"ca-app-pub-0000000000000000~0000000000");

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        action_type = intent.getStringExtra("type");

        setupUI();
        getInvoiceList();

        listView = findViewById(R.id.invList);
        listView.setOnItemClickListener(this);
    }

    private void setupUI () {
        final Bundle extras = new Bundle();
        extras.putString("max_ad_content_rating", "G");
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);

        AdRequest adRequest = builder
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("9FB6BCFCC34A2C9FEC669EEC6E851E3C")
                .build();

        AdView mAdView = findViewById(R.id.adView);
        mAdView.loadAd(adRequest);
    }

    private void getInvoiceList() {
        pd = ProgressDialog.show(this, "Getting Invoices",
                "Fetching invoice list... please wait...");

        CommandExecuter commandExecuter = new CommandExecuter();
        // The command gets this activity as its Invoker, so the result comes back through
        // NotifyCommandExecuted.
        commandExecuter.execute(new GetInvoiceListCommand(this, action_type));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes invoice_list directly, so it matches the adapter only while both
        // share the same list.
        HSIInvoice invoice = invoice_list.get(position);

        if (action_type.contentEquals("PendingInvoiceList")) {
            Intent intent = new Intent(this, CreatePaymentForInvoice.class);
            intent.putExtra("InvoiceID", invoice.getId());
            // The position goes out with the intent so the payment screen can send it back and the
            // row can be removed.
            intent.putExtra("ListPosition", position);
            startActivityForResult(intent, INV_PAYMENT);
        }
        else {
            Intent intent = new Intent(this, InvoiceDetail.class);
            intent.putExtra("InvoiceID", invoice.getId());
            intent.putExtra("ListPosition", position);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == INV_PAYMENT) {
            if(resultCode == RESULT_OK){
                // If the extra is absent, this falls back to 0 and removes the first row.
                int pos = data.getIntExtra("ListPosition", 0);
                invoice_list.remove(pos);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void ProgressUpdate(ProgressInfo progressInfo) {

    }

    @Override
    public void NotifyCommandExecuted(ResultObject resultObject) {
        pd.dismiss();

        // A new list is made on each call. On failure it stays empty, and the adapter is still
        // set, so the screen shows no rows.
        invoice_list = new ArrayList<>();

        if (resultObject.isCommandExecutionSuccess()) {
            OurApartmentApp app = OurApartmentApp.getApplicationInstance();
            invoice_list.addAll(app.getHSMData().getInvoiceList());

            // Pending invoices are shown newest first, and all other lists oldest first.
            if (action_type.contentEquals("PendingInvoiceList"))
                Collections.sort(invoice_list, HSIInvoice.SortByInvoiceDateDesc);
            else
                Collections.sort(invoice_list, HSIInvoice.SortByInvoiceDateAsc);

        }
        else {
            Toast.makeText(this, "Could not get invoice list, please try again", Toast.LENGTH_LONG)
                    .show();
        }

        adapter = new InvoiceListAdapter(this, R.layout.invoice_list_row,
                invoice_list);
        listView.setAdapter(adapter);
    }

}
