/*
 * Editable payment draft for one invoice: the constructor copies the invoice's amount, comments
 * and payment method as defaults, the setters replace them, and the linked invoice supplies the id
 * the payment is recorded against.
 */
package com.galsanor.ourapartment.hsm;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A payment against an invoice. Amount, comments and payment method start as the invoice's, the
 * payment date as today.
 */
public class HSIInvoicePayment {

    private HSIInvoice invoice;
    private Double amount;
    private String comments;
    private String payment_method;
    /**
     * Set when the draft is made, so the default date is the moment of construction.
     */
    private Date payment_date = new Date();

    public HSIInvoicePayment(HSIInvoice invoice) {
        this.invoice = invoice;
        this.amount = invoice.getAmount();
        this.comments = invoice.getComments();
        this.payment_method = invoice.getPaymentMethod();
    }

    public HSIInvoice getInvoice() {
        return invoice;
    }

    public int getInvoiceID() {
        return invoice.getId();
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getPaymentMethod() {
        return payment_method;
    }

    public void setPaymentMethod(String payment_method) {
        this.payment_method = payment_method;
    }

    public String getPaymentDate() {
        // Formats in the default time zone as year-month-day; a date of 20 November 2026 gives
        // "2026-11-20".
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(payment_date);
    }

    public void setPaymentDate(Date date) {
        this.payment_date = date;
    }
}
