/*
 * Checks the dealer list reached from the dealer row after log-in and punch-in. The nearby-outlets
 * request carries the punch-in fix, and rows come nearest first. The search box narrows the rows
 * and brings them back, and a refresh with no dealers leaves no rows behind. Both tests wait for
 * the list's adapter before reading rows, because the list is filled only when the reply arrives.
 */
package com.torridor;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torridor.making.Fragment_Pin_Location;

import org.junit.Test;

public class DealerListTest extends ScreenTestBase {

    /** The dealer row lists the dealers near the punch fix, nearest first; the search box filters them by name or person. */
    @Test
    public void nearbyDealersListedAndSearchFilters() {
        logInAndPunchIn("ravi", "ravi123", 18.5204, 73.8567);
        click(R.id.tr_dealer_enquiry);
        RecyclerView list = view(R.id.rv_pin_location);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(Fragment_Pin_Location.class, shown().getClass());
        // The latitude is sent as the text of the punch-in fix, 18.5204.
        assertEquals("18.5204", server.lastParams("getNearByOutlets").get("latitude"));
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Shree Krishi Seva Kendra", name(list, 0));
        assertEquals("Kisan Agro Agencies", name(list, 1));

        // This query matches a dealer's person, not its name, so one row is left whose name does
        // not contain the query.
        type(R.id.atv_dealer_name, "prakash");
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Sahyadri Fertilizers", name(list, 0));

        type(R.id.atv_dealer_name, "nobody");
        waitForToast("No Dealer Found.!");
        assertEquals(0, list.getAdapter().getItemCount());

        // Empty search text brings back all three dealers from the last reply.
        type(R.id.atv_dealer_name, "");
        waitFor(() -> list.getAdapter().getItemCount() == 3);
    }

    /** A refresh whose reply has no dealers empties the list shown before: no stale row stays on screen. */
    @Test
    public void refreshWithoutDealersEmptiesList() {
        logInAndPunchIn("ravi", "ravi123", 18.5204, 73.8567);
        click(R.id.tr_dealer_enquiry);
        RecyclerView list = view(R.id.rv_pin_location);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(3, rowsShown(list));

        // An empty JSON array is a valid reply that holds no dealers, unlike an error page.
        server.answerWith("getNearByOutlets", 200, "[]");
        click(R.id.imgRefresh);
        // The toast alone is not enough: the three rows shown before must also be gone.
        waitForToast("No Match Record Found");
        assertEquals(0, rowsShown(list));
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tv_name))
                .getText().toString();
    }
}
