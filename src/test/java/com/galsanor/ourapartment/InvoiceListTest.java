/*
 * Drives InvoiceList for pending and own invoices: rows are read through the adapter's views, a
 * tap opens the payment form or the invoice detail, and the form's result is passed back with
 * returnResult. Paying an invoice in full removes it from the pending list, while paying part of
 * it marks it partially paid and shows it in yellow.
 */
package com.galsanor.ourapartment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galsanor.CommandExecuter.Command;
import com.galsanor.ourapartment.commands.CreateInvoicePaymentCommand;
import com.galsanor.ourapartment.commands.GetInvoiceListCommand;
import com.galsanor.ourapartment.hsm.HSIInvoicePayment;

import java.net.CookieHandler;
import java.net.CookieManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class InvoiceListTest extends ServerCase {

    /**
     * The list of the screen last opened; set by open and read by row, colour and click.
     */
    private ListView list;

    private InvoiceList open(String type) throws Exception {
        // Credentials are stored as parameters for the screen's own fetch, and the test waits
        // until the list gets an adapter.
        app.addParameter("user_name", "ann");
        app.addParameter("password", "ann123");
        InvoiceList screen = Robolectric.buildActivity(InvoiceList.class,
                new Intent().putExtra("type", type)).setup().get();
        list = screen.findViewById(R.id.invList);
        await(() -> list.getAdapter() != null);
        return screen;
    }

    /** Day, month, transaction, description, amount and status colour of a row. */
    private String row(int position) {
        // A fresh row view is built for the position, with no view reuse.
        View v = list.getAdapter().getView(position, null, list);
        int colour = ((ColorDrawable) v.findViewById(R.id.payment_status).getBackground()).getColor();
        String text = "";
        for (int id : new int[] {R.id.inv_date, R.id.inv_month, R.id.inv_transaction, R.id.inv_description, R.id.invoice_amount})
            text += ((TextView) v.findViewById(id)).getText() + " | ";
        // The background colour maps to red or yellow by resource, and anything else is reported
        // as green.
        return text + (colour == colour(R.color.red) ? "red" : colour == colour(R.color.yellow) ? "yellow" : "green");
    }

    private int colour(int id) {
        return list.getContext().getResources().getColor(id);
    }

    private void click(int position) {
        Adapter adapter = list.getAdapter();
        // Passes a freshly built view, the position and its item id, as a user tap would.
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
    }

    @Test
    public void payingAPendingInvoiceRecordsItAndTheRowLeaves() throws Exception {
        InvoiceList screen = open("PendingInvoiceList");
        // Three pending invoices; the 20 Nov water invoice sits above the 05 Nov maintenance
        // invoice.
        assertEquals(3, list.getAdapter().getCount());
        assertTrue("the list has room on screen", list.getHeight() > 0);
        assertEquals("20 | Nov | Water charges | Water for November | 320.5 | red", row(0));
        assertEquals("05 | Nov | Maintenance charge | Maintenance for November | 1500.0 | red", row(2));

        click(0);
        CreatePaymentForInvoice pay = next(screen, CreatePaymentForInvoice.class);
        assertEquals("Water charges", ((TextView) pay.findViewById(R.id.inv_transaction)).getText().toString());
        EditText amount = pay.findViewById(R.id.amount);
        // The payment form starts with the invoice's full amount.
        assertEquals("320.5", amount.getText().toString());
        // A letter o in place of a zero is rejected with the same error as an empty amount.
        amount.setText("32o");
        pay.findViewById(R.id.submit).performClick();
        assertEquals("Enter an amount", amount.getError().toString());
        amount.setText("320.5");
        pay.findViewById(R.id.submit).performClick();
        await(pay::isFinishing);
        // The form's result goes back to the list, which then drops the paid row: three become
        // two.
        returnResult(screen, pay);
        assertEquals(2, list.getAdapter().getCount());

        // A fresh fetch of the pending list no longer holds invoice 3, the water invoice just paid
        // in full.
        new GetInvoiceListCommand(Command.DUMMY_CALLER, "PendingInvoiceList").execute();
        assertNull(app.getHSMData().getInvoice(3));
    }

    @Test
    public void aPaymentTheServerRefusesShowsItsError() throws Exception {
        InvoiceList screen = open("PendingInvoiceList");
        click(0);
        CreatePaymentForInvoice pay = next(screen, CreatePaymentForInvoice.class);
        // A new default CookieManager drops the cookies held so far; the test then expects the
        // server's refusal as a toast.
        CookieHandler.setDefault(new CookieManager());
        pay.findViewById(R.id.submit).performClick();
        awaitProgress();
        assertEquals("Could not create payment. Error: Error while creating payment for invoice...",
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myInvoicesOpenTheirDetail() throws Exception {
        signIn("ann", "ann123");
        new GetInvoiceListCommand(Command.DUMMY_CALLER, "my").execute();
        // Pays 100.0 of invoice 3's 320.5 before the screen opens, leaving it partially paid.
        HSIInvoicePayment part = app.getHSMData().getInvoice(3).createDefaultPayment();
        part.setAmount(100.0);
        new CreateInvoicePaymentCommand(Command.DUMMY_CALLER, part).execute();

        InvoiceList screen = open("MyInvoiceList");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("05 | Nov | Maintenance charge | Maintenance for November | 1500.0 | red", row(0));
        // The part-paid water invoice shows yellow while the unpaid maintenance invoice stays red,
        // and in this list maintenance is the first row.
        assertEquals("20 | Nov | Water charges | Water for November | 320.5 | yellow", row(1));

        click(1);
        InvoiceDetail detail = next(screen, InvoiceDetail.class);
        assertEquals("Invoice #3", detail.getTitle().toString());
        TextView status = detail.findViewById(R.id.payment_status);
        assertEquals("partially-paid", status.getText().toString());
        // In the detail the status background is a GradientDrawable rather than the ColorDrawable
        // of list rows, in the same yellow.
        assertEquals(colour(R.color.yellow), ((GradientDrawable) status.getBackground()).getColor().getDefaultColor());
        String text = "";
        for (int id : new int[] {R.id.inv_transaction, R.id.invoice_amount, R.id.invoice_date, R.id.inv_description})
            text += ((TextView) detail.findViewById(id)).getText() + " | ";
        // The amount is prefixed with INR and the date with its label.
        assertEquals("Water charges | INR 320.5 | Invoice Date: 2026-11-20 | Water for November | ", text);
    }
}
