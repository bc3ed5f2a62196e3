package com.torridor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torridor.making.Fragment_About_US;
import com.torridor.making.Fragment_Edit_Farmer;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class FarmerListTest extends ScreenTestBase {

    /** The farmer list shows getFarmerDetails' farmers and the search box filters them by name. */
    @Test
    public void listsFarmersAndSearchFilters() {
        logInAndPunchIn("ravi", "ravi123", 18.5204, 73.8567);
        click(R.id.tr_farmer);
        assertTrue(shown() instanceof Fragment_Edit_Farmer);
        RecyclerView list = view(R.id.recycleFarmer);
        // Waits for one row, not just an adapter, since the adapter may be set before the reply
        // fills it.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        TextView name = row(list, 0).findViewById(R.id.tv_name);
        assertEquals("Ramesh Pawar", name.getText().toString());
        assertEquals("1", server.lastParams("getFarmerDetails").get("user_id"));
        // The punch-in position is sent with the request.
        assertEquals("18.5204", server.lastParams("getFarmerDetails").get("latitude"));

        // "suresh" matches no name, so the list empties and toasts.
        type(R.id.atv_dealer_name, "suresh");
        waitForToast("No Farmer Found.!");
        assertEquals(0, list.getAdapter().getItemCount());
        // The search ignores case: "PAWAR" finds "Ramesh Pawar".
        type(R.id.atv_dealer_name, "PAWAR");
        waitFor(() -> list.getAdapter().getItemCount() == 1);
    }

    /** A refresh that finds no farmers empties the list shown before: no stale row stays on screen. */
    @Test
    public void refreshWithoutFarmersEmptiesList() {
        logInAndPunchIn("ravi", "ravi123", 18.5204, 73.8567);
        click(R.id.tr_farmer);
        RecyclerView list = view(R.id.recycleFarmer);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, rowsShown(list));

        // A false response with an empty result is a refresh that finds nobody.
        server.answerWith("getFarmerDetails", 200, "{\"response\":false,\"message\":\"\",\"result\":[]}");
        click(R.id.imgRefresh);
        waitForToast("Farmer Not Available!");
        // Counts rows actually on screen, so a row kept from the earlier fetch would fail this
        // check.
        assertEquals(0, rowsShown(list));
    }

    /** The user opens another drawer row before the list's reply comes: the late reply is dropped, no crash. */
    @Test
    public void replyAfterLeavingIsDropped() {
        logInAndPunchIn("ravi", "ravi123", 18.5204, 73.8567);
        // An error reply, so the late answer takes the failure path.
        server.answerWith("getFarmerDetails", 500, "");
        // openNow switches without running pending work, so the second row opens before the reply
        // is handled.
        openNow(R.id.tr_farmer);
        assertTrue(shown() instanceof Fragment_Edit_Farmer);
        openNow(R.id.tr_about_us);

        waitForReplies();
        // The request still went out once. Only its reply is ignored.
        assertEquals(1, server.calls("getFarmerDetails"));
        assertTrue(shown() instanceof Fragment_About_US);
    }

    /** Punch rule: without a punch-in today the farmer tile asks for a punch instead of opening the list. */
    @Test
    public void withoutPunchInAsksForPunchFirst() {
        // Location is granted, so the punch-in is the only thing missing.
        grantLocation();
        logIn("ravi", "ravi123");
        click(R.id.frFarmerVisits);
        assertEquals("Currently you don't have done IN Punch, Do it Now?",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(shown() instanceof Fragment_Edit_Farmer);
        // The tile neither opens the list nor fetches farmers.
        assertEquals(0, server.calls("getFarmerDetails"));
    }
}
