package com.torridor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torridor.making.Fragment_About_US;
import com.torridor.making.Fragment_Category_Product;
import com.torridor.making.Fragment_ProductDetails;
import com.torridor.making.Fragment_ProductList;

import org.junit.Test;

/**
 * Covers the category list, product list and product details, and the rules for caching the
 * downloaded catalogue.
 */
public class CatalogueTest extends ScreenTestBase {

    /** Categories from the server, a category's products, a product's name and HTML contents. */
    @Test
    public void categoriesProductsDetails() {
        openHome();
        click(R.id.tr_products);
        View row = waitForRow(shownList(), 0);
        // The test server's catalogue has three categories. Its first category has two products.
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
        // Product contents are loaded as raw HTML, not base64 like the About and Contact screens.
        assertEquals("<p>VAM mycorrhiza, 100 propagules/g.</p>", shadowOf(web).getLastLoadData().data);
    }

    /** Cache rule: once fetched (isGetProduct false) a second visit makes no call and still lists. */
    @Test
    public void secondVisitUsesCachedList() {
        openHome();
        // Waits for productUpdatedDate so the startup sync has finished before the first visit
        // counts calls.
        waitFor(() -> app().getSharedPreferences("Torridor", Context.MODE_PRIVATE).contains("productUpdatedDate"));
        click(R.id.tr_products);
        waitForRow(shownList(), 0);
        assertEquals(1, server.calls("get_category_product_details"));

        click(R.id.tr_products);
        assertEquals("Growth Promoters",
                ((TextView) waitForRow(shownList(), 1).findViewById(R.id.tv_category_name)).getText().toString());
        // The call count is still one, so the second visit was served from the cache.
        assertEquals(1, server.calls("get_category_product_details"));
    }

    /** Cache rule: an error page in place of the list is not cached; the next visit downloads and lists. */
    @Test
    public void brokenReplyIsNotCached() {
        openHome();
        waitFor(() -> app().getSharedPreferences("Torridor", Context.MODE_PRIVATE).contains("productUpdatedDate"));
        // A 200 status with an HTML body: the status looks fine but the list cannot be parsed.
        server.answerWith("get_category_product_details", 200, "<html>Service Unavailable</html>");
        click(R.id.tr_products);
        waitForToast("No Match Record Found");

        // reset also clears the call counts, so the 1 checked below is the second visit's
        // download.
        server.reset();
        click(R.id.tr_products);
        waitForReplies();
        assertEquals(1, server.calls("get_category_product_details"));
        assertEquals(3, shownList().getAdapter().getItemCount());
    }

    /** A server with a single category opens its first product's details at once. */
    @Test
    public void singleCategoryOpensFirstProduct() {
        // The reply is set before the app starts, so every fetch of the catalogue returns one
        // category with one product.
        server.answerWith("get_category_product_details", 200, "[{\"fld_category_id\":\"1\",\"fld_category_name\":"
                + "\"Bio Fertilizers\",\"fld_category_path\":\"\",\"product\":[{\"fld_product_id\":\"1\","
                + "\"fld_product_name\":\"Torri Grow\",\"fld_product_path\":\"\",\"fld_product_contents\":\"<p>PSB</p>\","
                + "\"fld_product_dosage\":\"\",\"fld_product_short_details\":\"\",\"fld_product_content_hindi\":\"\","
                + "\"fld_product_content_marathi\":\"\",\"fld_product_name_marathi\":\"\",\"fld_product_name_hindi\":\"\"}]}]");
        openHome();
        click(R.id.tr_products);
        waitFor(() -> shown() instanceof Fragment_ProductDetails);
        assertEquals("Torri Grow", ((TextView) shown().getView().findViewById(R.id.tvProductName)).getText().toString());
    }

    /** The user leaves for another screen before the list arrives; the late reply is dropped. */
    @Test
    public void leavingBeforeReply() {
        openHome();
        // openNow does not wait for replies, so the About screen replaces the list before its
        // reply arrives.
        openNow(R.id.tr_products);
        openNow(R.id.tr_about_us);
        waitForReplies();
        assertTrue(shown() instanceof Fragment_About_US);
    }

    /** The system recreates the activity (rotation) on a product's details; the restored product screens,
     * whose lists came by setter, go back to the categories. */
    @Test
    public void recreatedProductScreensGoBack() {
        openHome();
        waitFor(() -> app().getSharedPreferences("Torridor", Context.MODE_PRIVATE).contains("productUpdatedDate"));
        click(R.id.tr_products);
        waitForRow(shownList(), 0).findViewById(R.id.llCategory).performClick();
        idle();
        waitForRow(shownList(), 0).findViewById(R.id.llCategory).performClick();
        idle();
        assertTrue(shown() instanceof Fragment_ProductDetails);

        // Recreates the activity as a rotation does. The restored screens lack the lists they were
        // given by setter.
        turnScreen();
        idle();
        assertTrue(shown() instanceof Fragment_Category_Product);
        assertEquals(3, shownList().getAdapter().getItemCount());
    }

    private RecyclerView shownList() {
        return shown().getView().findViewById(R.id.rv_category);
    }

    /** Waits for the list's adapter, lays the list out and returns a row. */
    private View waitForRow(RecyclerView list, int position) {
        // Waiting for count > position guarantees the requested row exists.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        return row(list, position);
    }
}
