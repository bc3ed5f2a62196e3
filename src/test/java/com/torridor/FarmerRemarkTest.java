/*
 * Tests the remark screen reached from a farmer row's remark action. An empty history gives a
 * Toast, and a typed remark is sent with a location fix and stored. The next visit lists it with
 * the employee's name. openRow can be called again once the list is back on screen, and remarkView
 * looks views up inside the shown fragment.
 */
package com.torridor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torridor.making.Fragment_Add_Remark_Farmer;
import com.torridor.making.Fragment_Edit_Farmer;

import org.junit.Test;

public class FarmerRemarkTest extends ScreenTestBase {

    /** "No records" first, then a remark is sent with the fix, stored, and listed on the next visit. */
    @Test
    public void remarkIsStoredAndListed() {
        openRemarks();
        waitForToast("No record found..!");
        // The history is requested for the list's single farmer, id "1".
        assertEquals("1", server.lastParams("farmer_remark_list").get("farmer_id"));
        ((EditText) remarkView(R.id.et_remark)).setText("Wants a demo of Torri Grow");
        remarkView(R.id.btn_submit).performClick();
        // Submitting waits for a location, so the fix comes after the click.
        giveFix(18.5204, 73.8567);
        waitForToast("Record Submitted Successfully.!");
        assertEquals(1, server.stored("farmer_remarks").size());
        assertEquals("Wants a demo of Torri Grow", server.stored("farmer_remarks").get(0).get("fld_remark"));
        assertEquals("1", server.lastParams("add_remark_farmer").get("farmer_id"));
        waitFor(() -> shown() instanceof Fragment_Edit_Farmer);

        // After the return to the list, the same row is opened again to read the stored remark.
        openRow();
        RecyclerView remarks = remarkView(R.id.rv_remark);
        waitFor(() -> remarks.getAdapter() != null && remarks.getAdapter().getItemCount() == 1);
        View row = row(remarks, 0);
        assertEquals("Wants a demo of Torri Grow", ((TextView) row.findViewById(R.id.tv_remark)).getText().toString());
        // The employee name is the logged-in user's name.
        assertEquals("Ravi Patil", ((TextView) row.findViewById(R.id.tv_emp_name)).getText().toString());
    }

    /** An empty remark gives its Toast and nothing is sent. */
    @Test
    public void emptyRemarkIsRefused() {
        openRemarks();
        remarkView(R.id.btn_submit).performClick();
        // idle() runs the click handler so the Toast is the latest one.
        idle();
        assertEquals("Please Enter Remark..!", latestToast());
        assertEquals(0, server.calls("add_remark_farmer"));
    }

    private void openRemarks() {
        logInAndPunchIn("ravi", "ravi123", 18.5204, 73.8567);
        click(R.id.tr_farmer);
        openRow();
    }

    private void openRow() {
        RecyclerView list = view(R.id.recycleFarmer);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        row(list, 0).findViewById(R.id.ll_add_remark).performClick();
        idle();
        assertTrue(shown() instanceof Fragment_Add_Remark_Farmer);
    }

    /**
     * Looks the view up in the shown fragment's own view, so ids that also exist elsewhere on
     * screen resolve to this screen.
     */
    private <T extends View> T remarkView(int id) {
        return shown().requireView().findViewById(id);
    }
}
