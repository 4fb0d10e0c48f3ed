/*
 * Holds the app's in-memory HSM state: invoices keyed by id, the current member, operating-expense
 * pie entries, transaction config and current assets. The getters return the live collections, so
 * callers fill and clear them in place.
 */
package com.galsanor.ourapartment.hsm;

import com.github.mikephil.charting.data.PieEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class HSMData {

    private HashMap<Integer, HSIInvoice> invoiceList = new HashMap<>();
    private HSMMember member = new HSMMember(0);
    private ArrayList<PieEntry> current_operating_expenses = new ArrayList<>();
    private ArrayList<HSFTransaction> transaction_config = new ArrayList<>();
    private HashMap<String, Float> current_assets = new HashMap<>();

    public void addInvoice(HSIInvoice invoice)
    {
        // Keyed by id, so adding an invoice whose id is already present replaces the stored one.
        invoiceList.put(invoice.getId(), invoice);
    }

    public HSIInvoice getInvoice(int id) {
        return invoiceList.get(id);
    }

    public Collection<HSIInvoice> getInvoiceList() {
        return invoiceList.values();
    }

    public HSMMember getMember() {
        return member;
    }

    public ArrayList<PieEntry> getCurrentOperatingExpenses() {
        return current_operating_expenses;
    }

    public void clearMemberData()
    {
        // Replaces the member rather than clearing it; code still holding the old object keeps its
        // roles.
        member = new HSMMember(0);
    }

    public ArrayList<HSFTransaction> getTransactionConfig() {
        return transaction_config;
    }

    public void addTransactionConfig(HSFTransaction trx)
    {
        transaction_config.add(trx);
    }

    public HashMap<String, Float> getCurrentAssets() {
        return current_assets;
    }
}
