/*
 * Holds one invoice: an id, its transaction, an amount, comments, invoice and due dates, and
 * payment method and status. Dates are kept as Date objects and exposed as strings, by default in
 * yyyy-MM-dd form, and the two static comparators order invoices by invoice date for sorting
 * lists. A new invoice starts with id -1, amount 0.0, both dates set to the moment of creation,
 * method cash, status unpaid and a transaction built from empty strings.
 */
package com.galsanor.ourapartment.hsm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class HSIInvoice {

    static public Comparator<HSIInvoice> SortByInvoiceDateAsc = new Comparator<HSIInvoice>() {
        @Override
        public int compare(HSIInvoice mInvoice1, HSIInvoice mInvoice2) {
            return mInvoice1.invoice_date.compareTo(mInvoice2.invoice_date);
        }
    };

    /**
     * Swaps the arguments of the ascending comparator, so the latest invoice date sorts first.
     */
    static public Comparator<HSIInvoice> SortByInvoiceDateDesc = new Comparator<HSIInvoice>() {
        @Override
        public int compare(HSIInvoice mInvoice1, HSIInvoice mInvoice2) {
            return mInvoice2.invoice_date.compareTo(mInvoice1.invoice_date);
        }
    };

    private int id = -1;
    private HSFTransaction transaction;
    private Double amount = 0.0;
    private String comments = "";
    private Date invoice_date = new Date();
    private Date due_date = new Date();
    private String payment_method = "cash";
    private String payment_status = "unpaid";

    public HSIInvoice()
    {
        transaction = new HSFTransaction("", "");
    }

    /**
     * Returns only the id, so an unsaved invoice prints as -1.
     */
    public String toString() {
        return String.valueOf(id);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public HSFTransaction getTransaction() {
        return transaction;
    }

    public void setTransaction(HSFTransaction transaction) {
        this.transaction = transaction;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public String getInvoiceDate() {
        // A new formatter on each call, since SimpleDateFormat keeps mutable state and is not safe
        // to share between threads; it formats in the default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(invoice_date);
    }

    /**
     * The caller's pattern follows SimpleDateFormat rules; e.g. dd/MM gives day and month only,
     * and a malformed pattern throws IllegalArgumentException.
     */
    public String getInvoiceDate(String pattern) {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        return formatter.format(invoice_date);
    }

    public void setInvoiceDate(Date date) {
        this.invoice_date = date;
    }

    public void setInvoiceDate(String date) throws ParseException {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        this.invoice_date = formatter.parse(date);
    }

    public String getDueDate() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(due_date);
    }

    public void setDueDate(String date) throws ParseException {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        this.due_date = formatter.parse(date);
    }

    public String getPaymentMethod() {
        return payment_method;
    }

    public void setPaymentMethod(String payment_method) {
        this.payment_method = payment_method;
    }

    public String getPaymentStatus() {
        return payment_status;
    }

    public void setPaymentStatus(String payment_status) {
        this.payment_status = payment_status;
    }

    // Utility methods
    public HSIInvoicePayment createDefaultPayment()
    {
        // Builds a payment by passing this invoice itself to the HSIInvoicePayment constructor.
        return new HSIInvoicePayment(this);
    }
}
