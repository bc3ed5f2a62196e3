/*
 * Checks the expense list screen. Expenses are first stored on the server by a direct form POST.
 * The test then logs in, opens the list and reads it back row by row. listsOwnExpenses stores one
 * expense for user 1 and one for user 3, and only the first may be listed; noRecords checks the
 * empty-list message.
 */
package com.torridor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class ExpenseListTest extends ScreenTestBase {

    /** The logged-in user's stored expenses are listed with date, place, total and status; no one else's. */
    @Test
    public void listsOwnExpenses() throws Exception {
        // User id 1 is the account the list logs in as; the row for user 3 must not appear.
        store("user_id=1&expenses_date=2024-02-10&journy_from=Pune&journy_to=Satara&travaling_mode=Bike&total_amount=510");
        store("user_id=3&expenses_date=2024-02-11&journy_from=Wai&journy_to=Karad&total_amount=90");
        RecyclerView list = openList();
        assertEquals(View.GONE, view(R.id.tvNoRecords).getVisibility());
        assertEquals(1, list.getAdapter().getItemCount());
        View row = row(list, 0);
        assertEquals("2024-02-10", text(row, R.id.tv_expense_date));
        assertEquals("Pune - Satara", text(row, R.id.tv_visited_place));
        assertEquals("510", text(row, R.id.tv_daily_total));
        // Neither stored form sends a status, so the row shows Pending.
        assertEquals("Pending", text(row, R.id.tv_status));
        // No log line tagged Retro may contain the user id field or the place, so request bodies
        // must not be logged.
        assertTrue(ShadowLog.getLogsForTag("Retro").stream().noneMatch(log -> log.msg.contains("user_id") || log.msg.contains("Pune")));
    }

    /** With no stored expenses the screen says "No records found". */
    @Test
    public void noRecords() {
        RecyclerView list = openList();
        // The list is requested once even when the server holds nothing.
        assertEquals(1, server.calls("getExpenses"));
        assertEquals(View.VISIBLE, view(R.id.tvNoRecords).getVisibility());
        // The message view is looked up through the home activity's window rather than through the
        // list.
        assertEquals("No records found", text(home.getWindow().getDecorView(), R.id.tvNoRecords));
        assertEquals(View.GONE, list.getVisibility());
    }

    private RecyclerView openList() {
        logIn("ravi", "ravi123");
        click(R.id.tr_expenses_list);
        RecyclerView list = shown().getView().findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /** Stores an expense on the stand-in as the add-expense screen does. */
    private static void store(String form) throws Exception {
        // Posts to the same endpoint the add-expense screen uses, so the rows are stored in the
        // same shape.
        HttpURLConnection connection = (HttpURLConnection) new URL(Class_Global.Base_Url + "add_expense_details").openConnection();
        connection.setDoOutput(true);
        // The body is written as URL-encoded form text, and the stream is closed before the
        // response code is read.
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // A 200 reply confirms the row was stored before the list is opened.
        assertEquals(200, connection.getResponseCode());
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
