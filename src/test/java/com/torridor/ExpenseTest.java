/*
 * Checks the daily expense form opened from the home screen after log-in. The vehicle spinner
 * loads, and the KM and amount fields give the total. Submit checks the fields, and once the
 * server stores the row the home activity finishes and restarts. Each test compares what was sent
 * by reading back the server's stored rows with server.stored. The chosen vehicle decides whether
 * the KM fields are shown and required, so choose idles after selecting to let the screen react.
 */
package com.torridor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;

import com.torridor.making.Act_Home;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class ExpenseTest extends ScreenTestBase {

    /** Vehicle types load, a Bike day is stored with the screen's KM, amounts and total, Act_Home restarts. */
    @Test
    public void addExpense() {
        logIn("ravi", "ravi123");
        Spinner modes = openForm();
        // Three vehicle types come from the server; position 0 is Bike.
        assertEquals(3, modes.getAdapter().getCount());
        choose(modes, 0);
        type(R.id.et_journy_from, "Pune");
        type(R.id.et_journy_to, "Satara");
        type(R.id.et_starting_kilometer, "1000");
        type(R.id.et_closing_kilometer, "1120");
        type(R.id.et_da_amount, "150");
        // Worked total: 1120 - 1000 = 120 KM at the Bike rate of 3 gives 360, and 150 DA on top
        // makes 510.
        assertEquals("510", text(R.id.tvTotal));
        click(R.id.bt_submit);
        waitFor(() -> home.isFinishing());
        assertEquals("Record Inserted Successfully.!", latestToast());
        // The next activity started after finishing is a fresh Act_Home.
        assertEquals(Act_Home.class.getName(), shadowOf(home).peekNextStartedActivity().getComponent().getClassName());

        Map<String, String> row = server.stored("expenses").get(0);
        assertEquals("1", row.get("user_id"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), row.get("expenses_date"));
        assertEquals("Bike", row.get("travaling_mode"));
        assertEquals("1", row.get("vehicleTypeId"));
        assertEquals("120", row.get("total_kilometer"));
        // The travelling amount is sent with a decimal, as 360.0, while the total is sent as a
        // whole number.
        assertEquals("360.0", row.get("travaling_amount"));
        assertEquals("150", row.get("da_expense"));
        assertEquals("510", row.get("total_amount"));
        assertEquals("Pune", row.get("journy_from"));
    }

    /** Validation: KM fields for a KM vehicle, closing below starting, a zero total; nothing is sent. */
    @Test
    public void validationMessages() {
        logIn("ravi", "ravi123");
        Spinner modes = openForm();
        choose(modes, 0);
        submitShows("Please Enter Starting Kilometer..!");
        type(R.id.et_starting_kilometer, "1000");
        submitShows("Please Enter Closing Kilometer..!");
        type(R.id.et_closing_kilometer, "900");
        // A closing reading of 900 below a starting reading of 1000 is refused; equal readings
        // pass this check but give a zero total.
        submitShows("Closing KM cannot be less than Starting KM");
        type(R.id.et_closing_kilometer, "1000");
        submitShows("Total Amount should be greater than 0  ....!");
        // Position 2 is a vehicle without KM, so its KM rows are hidden and only the zero total
        // stops the send.
        choose(modes, 2);
        assertEquals(View.GONE, view(R.id.tbOpeningKM).getVisibility());
        submitShows("Total Amount should be greater than 0  ....!");
        // None of the refused submits leaves a wait dialog open.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, server.calls("add_expense_details"));
    }

    /** The vehicle list failed to load, so its spinner is empty: Submit checks the form instead of crashing. */
    @Test
    public void submitWithoutVehicleList() {
        logIn("ravi", "ravi123");
        // A 500 reply leaves the vehicle spinner empty, yet Submit must still run the KM check.
        server.answerWith("getVehicleType", 500, "");
        click(R.id.tr_expenses_master);
        waitForReplies();
        type(R.id.et_da_amount, "150");
        submitShows("Please Enter Starting Kilometer..!");
    }

    /** Totals and date rule: travelling amount = rate x rounded KM, total rounded; date limited to the last 2 days. */
    @Test
    public void totalsAndDateRule() {
        logIn("ravi", "ravi123");
        Spinner modes = openForm();
        choose(modes, 1);
        // Worked rounding: 1100 - 1000.4 = 99.6 KM, which is rounded to 100; at the position-1
        // rate of 8 this gives 800.0.
        type(R.id.et_starting_kilometer, "1000.4");
        type(R.id.et_closing_kilometer, "1100");
        assertEquals("100", text(R.id.et_total_kilometer));
        assertEquals("800.0", text(R.id.et_traveling_amount));
        type(R.id.et_miscellaneous_expense, "0.5");
        type(R.id.et_toll_naka, "40");
        // 800 + 0.5 + 40 = 840.5, and the total is rounded to 841.
        assertEquals("841", text(R.id.tvTotal));

        Calendar day = Calendar.getInstance();
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(day.getTime()), text(R.id.tv_expenses_date));
        click(R.id.tv_expenses_date);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Two days in milliseconds is 172,800,000; the picker's earliest date must be within a
        // minute of now minus this.
        long twoDays = 2 * 24 * 3600 * 1000L;
        assertTrue(Math.abs(day.getTimeInMillis() - twoDays - picker.getDatePicker().getMinDate()) < 60000);
        // The latest date allowed is today, within the same one-minute margin.
        assertTrue(Math.abs(day.getTimeInMillis() - picker.getDatePicker().getMaxDate()) < 60000);
        // Yesterday lies inside the allowed range, so the choice must be kept and shown as
        // dd-MM-yyyy.
        day.add(Calendar.DAY_OF_YEAR, -1);
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(new SimpleDateFormat("dd-MM-yyyy").format(day.getTime()), text(R.id.tv_expenses_date));

        click(R.id.bt_submit);
        waitFor(() -> home.isFinishing());
        Map<String, String> row = server.stored("expenses").get(0);
        // The chosen date is sent as yyyy-MM-dd, a different format from the one shown on screen.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()), row.get("expenses_date"));
        assertEquals("800.0", row.get("travaling_amount"));
        assertEquals("841", row.get("total_amount"));
    }

    /** A second expense for the same date gets the EXPENSE_ENTRY_EXISTS toast and is not stored. */
    @Test
    public void secondExpenseSameDateRefused() {
        logIn("ravi", "ravi123");
        submitBusDay("150");
        waitFor(() -> home.isFinishing());
        // Follows the restart into the new home activity, so the second form opens on a fresh
        // screen.
        followRestart();
        submitBusDay("200");
        waitForToast("Expense entry already exists..!");
        // The refused expense leaves the activity open, and only the first row is stored.
        assertFalse(home.isFinishing());
        assertEquals(1, server.stored("expenses").size());
    }

    private void submitBusDay(String allowance) {
        // Position 2 needs no KM, so the allowance alone gives a total above zero.
        choose(openForm(), 2);
        type(R.id.et_da_amount, allowance);
        click(R.id.bt_submit);
    }

    private Spinner openForm() {
        click(R.id.tr_expenses_master);
        Spinner modes = view(R.id.spinner_traveling_mode);
        waitFor(() -> modes.getAdapter() != null);
        return modes;
    }

    private void choose(Spinner modes, int position) {
        modes.setSelection(position);
        idle();
    }

    private void submitShows(String toast) {
        click(R.id.bt_submit);
        assertEquals(toast, latestToast());
    }
}
