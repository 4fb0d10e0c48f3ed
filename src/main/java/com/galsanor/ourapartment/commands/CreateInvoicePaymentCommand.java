/*
 * Records a payment against an existing invoice with a form-encoded POST to AppURL plus
 * /app/api/v1/invoice/<invoice id>/payment. The payment date, amount, method and comments of the
 * HSIInvoicePayment form the body. A status other than 200 is logged with its code and then thrown
 * to the caller. The inherited urlConnection is disconnected whether the call succeeds or fails.
 */
package com.galsanor.ourapartment.commands;

import android.net.Uri;
import android.util.Log;

import com.galsanor.CommandExecuter.Invoker;
import com.galsanor.CommandExecuter.ResultObject;
import com.galsanor.ourapartment.app.OurApartmentApp;
import com.galsanor.ourapartment.hsm.HSIInvoicePayment;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class CreateInvoicePaymentCommand extends HSMCommand {

    private HSIInvoicePayment payment;

    public CreateInvoicePaymentCommand(Invoker caller, HSIInvoicePayment payment) {
        super(caller);
        this.payment = payment;
    }

    @Override
    protected void execute(ResultObject result) throws Exception {
        Log.v(OurApartmentApp.TAG, "Creating payment for invoice");

        // The invoice id from the payment object fills the path, so it must name an invoice the
        // server knows.
        String spec = app.getOptions().get("AppURL") + "/app/api/v1/invoice/" +
                payment.getInvoiceID() + "/payment";
        URL url = new URL(spec);

        try {
            // The cast needs an https AppURL; with http it throws ClassCastException.
            urlConnection = (HttpsURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setChunkedStreamingMode(0);
            urlConnection.setRequestMethod("POST");

            Uri.Builder builder = new Uri.Builder()
                    .appendQueryParameter("payment_date", payment.getPaymentDate())
                    .appendQueryParameter("amount", payment.getAmount().toString())
                    .appendQueryParameter("payment_method", payment.getPaymentMethod())
                    .appendQueryParameter("description", payment.getComments());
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
            // Example: a 404 response logs "Error in invoice payment: 404" and then throws, so the
            // caller sees a failure.
            if(responseCode != 200) {
                Log.e(OurApartmentApp.TAG, "Error in invoice payment: " + String.valueOf(responseCode));
                throw new Exception("Error while creating payment for invoice...");
            }
        } catch (Exception e) {
            // Rethrown as is so the caller gets the original exception after disconnect.
            throw e;
        } finally {
            urlConnection.disconnect();
        }
    }
}
