package com.galsanor.ourapartment.commands;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galsanor.CommandExecuter.Command;
import com.galsanor.ourapartment.ServerCase;
import com.galsanor.ourapartment.hsm.HSIInvoicePayment;
import com.galsanor.ourapartment.hsm.HSMData;
import com.github.mikephil.charting.data.PieEntry;

import org.junit.Test;

public class GetCurrentStatementCommandTest extends ServerCase {

    @Test
    public void amountsKeepTheirDecimals() {
        signIn("ann", "ann123");
        new GetInvoiceListCommand(Command.DUMMY_CALLER, "PendingInvoiceList").execute();
        HSIInvoicePayment payment = app.getHSMData().getInvoice(3).createDefaultPayment();
        payment.setAmount(100.25);
        payment.setPaymentMethod("bank");
        assertTrue(new CreateInvoicePaymentCommand(Command.DUMMY_CALLER, payment).execute().isCommandExecutionSuccess());

        assertTrue(new GetCurrentStatementCommand(Command.DUMMY_CALLER).execute().isCommandExecutionSuccess());
        HSMData data = app.getHSMData();
        PieEntry water = data.getCurrentOperatingExpenses().get(1);
        assertEquals("Water charges", water.getLabel());
        assertEquals(320.5f, water.getValue(), 0);
        assertEquals(100.25f, data.getCurrentAssets().get("bank"), 0);
    }
}
