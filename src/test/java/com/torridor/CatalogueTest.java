package com.torridor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torridor.making.Fragment_ProductDetails;
import com.torridor.making.Fragment_ProductList;

import org.junit.Test;

public class CatalogueTest extends ScreenTestBase {

    /** Job 6: categories from the server, a category's products, a product's name and HTML contents. */
    @Test
    public void categoriesProductsDetails() {
        openHome();
        click(R.id.tr_products);
        View row = waitForRow(shownList(), 0);
        assertEquals(3, shownList().getAdapter().getItemCount());
        assertEquals("Bio Fertilizers", ((TextView) row.findViewById(R.id.tv_category_name)).getText().toString());

        row.findViewById(R.id.llCategory).performClick();
        idle();
        assertTrue(shown() instanceof Fragment_ProductList);
        row = waitForRow(shownList(), 1);
        assertEquals(2, shownList().getAdapter().getItemCount());
        assertEquals("Torri Root", ((TextView) row.findViewById(R.id.tv_product_name)).getText().toString());

        row.findViewById(R.id.llCategory).performClick();
        idle();
        assertTrue(shown() instanceof Fragment_ProductDetails);
        View details = shown().getView();
        assertEquals("Torri Root", ((TextView) details.findViewById(R.id.tvProductName)).getText().toString());
        WebView web = details.findViewById(R.id.webProductDescription);
        assertEquals("<p>VAM mycorrhiza, 100 propagules/g.</p>", shadowOf(web).getLastLoadData().data);
    }

    /** Job 6 cache rule: once fetched (isGetProduct false) a second visit makes no call and still lists. */
    @Test
    public void secondVisitUsesCachedList() {
        openHome();
        waitFor(() -> app().getSharedPreferences("Torridor", Context.MODE_PRIVATE).contains("productUpdatedDate"));
        click(R.id.tr_products);
        waitForRow(shownList(), 0);
        assertEquals(1, server.calls("get_category_product_details"));

        click(R.id.tr_products);
        assertEquals("Growth Promoters",
                ((TextView) waitForRow(shownList(), 1).findViewById(R.id.tv_category_name)).getText().toString());
        assertEquals(1, server.calls("get_category_product_details"));
    }

    private RecyclerView shownList() {
        return shown().getView().findViewById(R.id.rv_category);
    }

    /** Waits for the list's adapter, lays the list out and returns a row. */
    private View waitForRow(RecyclerView list, int position) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        return row(list, position);
    }
}
