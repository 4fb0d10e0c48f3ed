/*
 * Builds one row of the invoice list for each HSIInvoice. The constructor resolves the paid,
 * unpaid and partly-paid colors once, and getView fills the day, month, transaction, comments,
 * amount and status color for each row. A recycled row view is kept only when its tag holds the
 * same item's toString text; otherwise a new row is inflated.
 */
package com.galsanor.ourapartment;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galsanor.ourapartment.hsm.HSIInvoice;

import java.util.List;

public class InvoiceListAdapter extends ArrayAdapter<HSIInvoice> {

    private int paid;
    private int unpaid;
    private int partly_paid;

    public InvoiceListAdapter(Context context, int textViewResourceId,
                              List<HSIInvoice> list) {
        super(context, textViewResourceId, list);
        paid =  ContextCompat.getColor(context, R.color.green);
        unpaid =  ContextCompat.getColor(context, R.color.red);
        partly_paid =  ContextCompat.getColor(context, R.color.yellow);
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        HSIInvoice item = getItem(position);
        if (v == null) {
            v = LayoutInflater.from(getContext()).inflate(R.layout.invoice_list_row, parent, false);
            // The tag records which item this view was built for, and the reuse check below
            // compares against it.
            v.setTag(item.toString());
        }
        else  if (!(v.getTag().toString().contentEquals(item.toString()))){
            v = LayoutInflater.from(getContext()).inflate(R.layout.invoice_list_row, parent, false);
            v.setTag(item.toString());
        }

        TextView title = v.findViewById(R.id.inv_date);
        // The invoice date is split into two fields: the day, for example "07", and the short
        // month, for example "Mar".
        title.setText(item.getInvoiceDate("dd"));

        TextView value = v.findViewById(R.id.inv_month);
        value.setText(item.getInvoiceDate("MMM"));

        value = v.findViewById(R.id.inv_transaction);
        value.setText(item.getTransaction().getName());

        value = v.findViewById(R.id.inv_description);
        value.setText(item.getComments());

        value = v.findViewById(R.id.invoice_amount);
        value.setText(String.valueOf(item.getAmount()));

        value = v.findViewById(R.id.payment_status);
        // Only the three known statuses set a background color. Any other status leaves the row's
        // inflated default.
        if (item.getPaymentStatus().contentEquals("paid"))
            value.setBackgroundColor(paid);
        if (item.getPaymentStatus().contentEquals("unpaid"))
            value.setBackgroundColor(unpaid);
        if (item.getPaymentStatus().contentEquals("partially-paid"))
            value.setBackgroundColor(partly_paid);

        return v;
    }
}
