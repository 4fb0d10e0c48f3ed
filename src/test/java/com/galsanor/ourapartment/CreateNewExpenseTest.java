/*
 * Exercises the expense form: it needs transaction types loaded first, rejects an empty amount,
 * sends the expense and returns RESULT_OK with the new amount present in the held statement data;
 * without types it refuses to submit and Cancel returns RESULT_CANCELED.
 */
package com.galsanor.ourapartment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.Spinner;

import com.galsanor.CommandExecuter.Command;
import com.galsanor.ourapartment.commands.GetUserInfoCommand;
import com.github.mikephil.charting.data.PieEntry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CreateNewExpenseTest extends ServerCase {

    @Test
    public void aNewTransactionReachesTheServerAndTheStatement() throws Exception {
        signIn("ann", "ann123");
        // Run synchronously on this thread with the no-op Invoker, so the transaction types are
        // loaded before the screen is built.
        new GetUserInfoCommand(Command.DUMMY_CALLER).execute();
        CreateNewExpense screen = Robolectric.buildActivity(CreateNewExpense.class).setup().get();
        Spinner types = screen.findViewById(R.id.expense_type);
        // The spinner shows each HSFTransaction by its name, so position 2 reads Repairs.
        assertEquals(3, types.getCount());
        assertEquals("Repairs", types.getItemAtPosition(2).toString());

        types.setSelection(2);
        EditText amount = screen.findViewById(R.id.amount);
        amount.setText("");
        ((EditText) screen.findViewById(R.id.comments)).setText("Gate hinge");
        screen.findViewById(R.id.radio_bank).performClick();
        // An empty amount sets an error on the field and keeps the form open.
        screen.findViewById(R.id.submit).performClick();
        assertEquals("Enter an amount", amount.getError().toString());
        assertFalse(screen.isFinishing());

        amount.setText("1250.75");
        screen.findViewById(R.id.submit).performClick();
        // Submission completes asynchronously, so the test waits for the screen to finish.
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        String statement = "";
        // Expected: Maintenance charge 3000.0, Repairs 1250.75, Water charges 320.5, so the new
        // expense shows up in the held data.
        for (PieEntry expense : app.getHSMData().getCurrentOperatingExpenses())
            statement += expense.getLabel() + ": " + expense.getValue() + "; ";
        assertEquals("Maintenance charge: 3000.0; Repairs: 1250.75; Water charges: 320.5; ", statement);
    }

    @Test
    public void withoutTransactionTypesSubmitWaitsAndCancelReturnsCanceled() {
        CreateNewExpense screen = Robolectric.buildActivity(CreateNewExpense.class).setup().get();
        // No types were loaded in this test, so submit only shows a toast and the form stays open.
        screen.findViewById(R.id.submit).performClick();
        assertEquals("No transaction types yet, please try again", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        screen.findViewById(R.id.cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }
}
