/*
 * Fetches a list of invoices and loads it into the shared HSMData. action_type picks the endpoint:
 * all pending invoices or the user's own. The stored list is cleared, doLogin runs, a GET is sent,
 * and each element of the JSON rows array becomes an HSIInvoice added in order. A non-200 status,
 * a missing key or a bad amount throws to the caller.
 */
package com.galsanor.ourapartment.commands;

import android.util.Log;

import com.galsanor.CommandExecuter.Invoker;
import com.galsanor.CommandExecuter.ResultObject;
import com.galsanor.ourapartment.app.OurApartmentApp;
import com.galsanor.ourapartment.hsm.HSFTransaction;
import com.galsanor.ourapartment.hsm.HSIInvoice;
import com.galsanor.ourapartment.hsm.HSMData;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetInvoiceListCommand extends HSMCommand {

    private String action_type;

    public GetInvoiceListCommand(Invoker caller, String action_type) {
        super(caller);
        this.action_type = action_type;
    }

    @Override
    protected void execute(ResultObject result) throws Exception {
        Log.v(OurApartmentApp.TAG, "Get Invoice List");
        // Cleared before the request, so a failed fetch leaves an empty list.
        app.getHSMData().getInvoiceList().clear();

        String spec;
        // Only the exact string "PendingInvoiceList" selects pending invoices; any other value,
        // null excepted, selects /invoice/my.
        if(action_type.contentEquals("PendingInvoiceList")) {
            spec = app.getOptions().get("AppURL") + "/app/api/v1/invoice/pending/all";
        } else {
            spec = app.getOptions().get("AppURL") + "/app/api/v1/invoice/my";
        }
        URL url = new URL(spec);

        try {
            // The inherited doLogin runs before the connection is opened, inside the same try.
            doLogin(result);

            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");

            urlConnection.connect();
            int responseCode = urlConnection.getResponseCode();
            // Only 200 is accepted; any other status throws before the body is read.
            if(responseCode != 200) throw new Exception("Error while reading invoice list...");
            BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }

            JSONObject invList = new JSONObject(sb.toString());
            prepareInvoiceList(invList);
        } catch (Exception e) {
            throw e;
        } finally {
            urlConnection.disconnect();
        }
    }

    private void prepareInvoiceList(JSONObject invList) throws Exception {
        HSMData hdata = app.getHSMData();
        HSIInvoice invoice;
        JSONObject row;
        JSONArray invoices = invList.getJSONArray("rows");
        for(int i = 0; i < invoices.length(); i++) {
            row = invoices.getJSONObject(i);
            invoice = new HSIInvoice();
            invoice.setId(row.getInt("id"));
            JSONObject tConfig = row.getJSONObject("transaction_config");
            // Each invoice gets a transaction made from the slug and name of its
            // transaction_config object.
            invoice.setTransaction(new HSFTransaction(tConfig.getString("slug"),tConfig.getString("name")));
            // The amount arrives as a string, so "250.00" becomes 250.0; a non-numeric string
            // throws NumberFormatException and stops the loop, with earlier invoices already
            // added.
            invoice.setAmount(Double.valueOf(row.getString("amount")));
            invoice.setComments(row.getString("description"));
            invoice.setInvoiceDate(row.getString("invoice_date"));
            invoice.setDueDate(row.getString("invoice_date"));
            invoice.setPaymentStatus(row.getString("payment_status"));
            // Invoices are added in the same order as the rows array.
            hdata.addInvoice(invoice);
        }
    }
}
