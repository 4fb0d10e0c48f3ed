/*
 * Creates an invoice on the server with a form-encoded POST to AppURL plus
 * /app/api/v1/invoice/<transaction slug>/create. The date, amount, payment method and comments of
 * the HSIInvoice go in the body. Any status other than 200 becomes an exception that reaches the
 * caller, and the inherited urlConnection is disconnected in every case.
 */
package com.galsanor.ourapartment.commands;

import android.net.Uri;
import android.util.Log;

import com.galsanor.CommandExecuter.Invoker;
import com.galsanor.CommandExecuter.ResultObject;
import com.galsanor.ourapartment.app.OurApartmentApp;
import com.galsanor.ourapartment.hsm.HSIInvoice;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class CreateInvoiceCommand extends HSMCommand {

    private HSIInvoice invoice;

    public CreateInvoiceCommand(Invoker caller, HSIInvoice invoice) {
        super(caller);
        this.invoice = invoice;
    }

    @Override
    protected void execute(ResultObject result) throws Exception {
        Log.v(OurApartmentApp.TAG, "Creating new invoice");

        // The slug of the invoice's transaction is placed in the path as it is, with no encoding.
        String spec = app.getOptions().get("AppURL") + "/app/api/v1/invoice/" +
                invoice.getTransaction().getSlug() + "/create";
        URL url = new URL(spec);

        try {
            // The cast means AppURL must use https; a plain http URL raises ClassCastException
            // here.
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setChunkedStreamingMode(0);
            urlConnection.setRequestMethod("POST");

            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("transaction_date", invoice.getInvoiceDate())
                    .appendQueryParameter("amount", invoice.getAmount().toString())
                    .appendQueryParameter("payment_method", invoice.getPaymentMethod())
                    .appendQueryParameter("description", invoice.getComments());
            String query = builder.build().getEncodedQuery();

            OutputStream os = urlConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(query);
            writer.flush();
            writer.close();
            os.close();

            urlConnection.connect();
            int responseCode = urlConnection.getResponseCode();
            // Only 200 counts as success, so a 201 or a redirect status also throws.
            if(responseCode != 200) throw new Exception("Error while creating invoice...");
        } catch (Exception e) {
            // The exception is rethrown unchanged; the finally block still disconnects.
            throw e;
        } finally {
            urlConnection.disconnect();
        }
    }
}
