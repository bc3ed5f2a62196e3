/*
 * Walks the sales-order screens as a user: Fragment_PlaceOrderAddProducts lists a category's
 * products from getProductDetailRates, Add to cart opens a pack dialog, and
 * Fragment_PlaceOrderConfirmOrder shows the cart and places the order. The cart lives in a local
 * table read through App's DAO session. The tests therefore check that table as well as the screen
 * text and StubServer's orders and order_lines rows. The private helpers at the end wrap each
 * step, and each one idles or waits on the main looper so the next step sees the updated views.
 */
package com.torridor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torridor.making.Act_Home;
import com.torridor.making.Fragment_FullScreenViewImage;
import com.torridor.making.Fragment_PlaceOrderAddProducts;
import com.torridor.making.Fragment_PlaceOrderConfirmOrder;
import com.torridor.utils.App;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

public class SalesOrderTest extends ScreenTestBase {

    /** Dealer, category tabs, products, cart, confirm and place order stored with its lines and total. */
    @Test
    public void employeePlacesOrderForDealer() {
        RecyclerView products = openOrder("ravi", "ravi123");
        // Position 1 of the dealer list; its id turns up below as orderTypeId 2.
        chooseDealer(1);
        assertEquals("Kisan Agro Agencies( Anil Shinde )", text(view(R.id.dealerAutocomplete)));
        addToCart(products, 0, 0);
        // Plus on the product row raises the first pack to quantity 2.
        row(products, 0).findViewById(R.id.imgAdd).performClick();
        RecyclerView tabs = view(R.id.recyclerViewCategories);
        assertEquals(3, tabs.getAdapter().getItemCount());
        row(tabs, 1).performClick();
        // The wait ends only once the request for the second tab (categoryId 2) has been made and
        // its one-product list is shown, so the clicks below act on the new list.
        waitFor(() -> "2".equals(server.lastParams("getProductDetailRates").get("categoryId"))
                && products.getAdapter().getItemCount() == 1);
        addToCart(products, 0, 1);
        // 2 of the first pack plus 1 of the pack picked from the second tab.
        assertEquals("3", totalQty());

        RecyclerView cart = confirm();
        assertEquals(2, cart.getAdapter().getItemCount());
        assertEquals("Torri Bloom (500 ml)", text(row(cart, 1).findViewById(R.id.tvProductName)));
        // Worked: the first line is 2 × 320 = 640.0 (checked below as 101/2/640.0), which leaves
        // 990.0 for the pack added from the second tab.
        assertEquals("1630.0", text(view(R.id.tvGrandTotal)));
        Map<String, String> order = place();
        assertEquals("1630.0", server.lastParams("placeOrder").get("grandTotal"));
        assertEquals("dealer/2", order.get("orderType") + "/" + order.get("orderTypeId"));
        assertEquals("3", order.get("totalQuantity"));
        assertEquals("2", order.get("lines"));
        // total is StubServer's sum of the lines' totalAmount with two decimals, whereas
        // grandTotal above is the text the app sent.
        assertEquals("1630.00", order.get("total"));
        Map<String, String> line = server.stored("order_lines").get(0);
        assertEquals("101/2/640.0", line.get("productId") + "/" + line.get("quantity") + "/" + line.get("totalAmount"));
        // Placing the order empties the local cart and sends the user on to a new Act_Home.
        assertEquals(0, ((App) app()).getDaoSession().getTblCartProductsDao().count());
        assertEquals(Act_Home.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** The dealer (none, or a name typed over the chosen one) and empty-cart checks, then the cart's +, -,
     * delete, grand total and total quantity. */
    @Test
    public void cartQuantitiesAndTotals() {
        RecyclerView products = openOrder("ravi", "ravi123");
        // Confirming with no dealer chosen only shows a toast; with a dealer but an empty cart, an
        // alert dialog comes instead.
        click(R.id.btnConfirmOrder);
        assertEquals("Please select dealer", latestToast());
        chooseDealer(0);
        click(R.id.btnConfirmOrder);
        assertEquals("Yet No Products Added in Cart.!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        addToCart(products, 0, 0);
        row(products, 0).findViewById(R.id.imgAdd).performClick();
        assertEquals("2", totalQty());
        row(products, 0).findViewById(R.id.imgSubstract).performClick();
        assertEquals("1", totalQty());
        addToCart(products, 1, 0);
        // Minus at quantity 1 takes the product out of the cart and brings its Add to cart button
        // back, so the total drops back to 1.
        row(products, 1).findViewById(R.id.imgSubstract).performClick();
        assertEquals(View.VISIBLE, row(products, 1).findViewById(R.id.btnAddToCart).getVisibility());
        assertEquals("1", totalQty());
        addToCart(products, 1, 0);
        assertEquals("2", totalQty());
        // Setting the text after a pick makes the confirm button ask for a dealer again and stay
        // on the product screen; a dealer is then picked anew.
        type(R.id.dealerAutocomplete, "Kisan Agro");
        click(R.id.btnConfirmOrder);
        assertTrue(shown() instanceof Fragment_PlaceOrderAddProducts);
        assertEquals("Please select dealer", latestToast());
        chooseDealer(0);

        RecyclerView cart = confirm();
        // Worked: two products at quantity 1 give 600.0; plus on the first row adds 320 to make
        // 920.0, so the second row costs 280.
        assertEquals("600.0", text(view(R.id.tvGrandTotal)));
        row(cart, 0).findViewById(R.id.imgAdd).performClick();
        assertEquals("2", text(row(cart, 0).findViewById(R.id.tvQty)));
        assertEquals("920.0", text(view(R.id.tvGrandTotal)));
        // Minus at quantity 1 removes the second line, leaving 2 × 320 = 640.0; idle lets the list
        // and the total redraw before they are read.
        row(cart, 1).findViewById(R.id.imgMinus).performClick();
        idle();
        assertEquals(1, cart.getAdapter().getItemCount());
        assertEquals("640.0", text(view(R.id.tvGrandTotal)));
        row(cart, 0).findViewById(R.id.imgDelete).performClick();
        // Deleting the last line needs the dialog's confirmation; the empty cart then returns the
        // user to the product screen without any placeOrder request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, ((App) app()).getDaoSession().getTblCartProductsDao().count());
        assertTrue(shown() instanceof Fragment_PlaceOrderAddProducts);
        assertEquals(0, server.calls("placeOrder"));
    }

    /** The pack dialog: unticking a pack in the cart takes it off the total quantity; after the list reloads,
     * minus at quantity 1 on a pack in the cart, picked again in the dialog, takes it out of the cart. */
    @Test
    public void packDialogUntickAndMinus() {
        RecyclerView products = openOrder("ravi", "ravi123");
        addToCart(products, 0, 0);
        // Picking the second pack of a product already in the cart adds it as another cart row, so
        // the total goes from 1 to 2.
        row(packDialog(products), 1).performClick();
        idle();
        assertEquals("2", totalQty());
        // The tick box of that pack row, not the row itself, takes the pack back out.
        row(packDialog(products), 1).findViewById(R.id.checkProduct).performClick();
        idle();
        assertEquals("1", totalQty());

        row(packDialog(products), 1).performClick();
        // The drawer row opens the order screen again, so the list is looked up anew and waited on
        // until both products are back.
        click(R.id.trSalesOrder);
        RecyclerView reloaded = view(R.id.recyclerView);
        waitFor(() -> reloaded.getAdapter() != null && reloaded.getAdapter().getItemCount() == 2);
        row(packDialog(reloaded), 1).performClick();
        idle();
        // After the second pack is picked again, minus at quantity 1 removes one cart row and
        // leaves the other with quantity 1.
        row(reloaded, 0).findViewById(R.id.imgSubstract).performClick();
        assertEquals(1, ((App) app()).getDaoSession().getTblCartProductsDao().count());
        assertEquals("1", totalQty());
    }

    /** A Dealer user skips the dealer list and orders for itself. */
    @Test
    public void dealerUserOrdersForItself() {
        RecyclerView products = openOrder("dealer", "dealer123");
        // A Dealer login fills in its own name and never requests the dealer list.
        assertEquals("Shree Krishi Seva Kendra", text(view(R.id.dealerAutocomplete)));
        assertEquals(0, server.calls("getTalukaWiseOutletForOrder"));
        addToCart(products, 0, 0);
        confirm();
        Map<String, String> order = place();
        // For this user the order type is sent as "Dealer", capitalised, unlike the employee's
        // "dealer" above.
        assertEquals("Dealer/2", order.get("orderType") + "/" + order.get("orderTypeId"));
    }

    /** A product's image opens full screen from IMAGE_URL + "products/" and loads. */
    @Test
    public void productImageOpensFullScreen() {
        RecyclerView products = openOrder("ravi", "ravi123");
        row(products, 0).findViewById(R.id.productImg).performClick();
        idle();
        assertTrue(shown() instanceof Fragment_FullScreenViewImage);
        // The full-screen fragment gets the image path as an argument built from
        // Class_Global.IMAGE_URL, "products/" and the file name.
        assertEquals(Class_Global.IMAGE_URL + "products/torri_grow.png", shown().requireArguments().getString("imagePath"));
        View progress = shown().requireView().findViewById(R.id.progressView);
        // The progress view hides once the image load ends; StubServer answers any /images/ path
        // with the same small PNG.
        waitFor(() -> progress.getVisibility() == View.GONE);
        ImageView image = shown().requireView().findViewById(R.id.ivFullScreenImage);
        // Only a drawable whose class is named PicassoDrawable passes; a null drawable would throw
        // here instead.
        assertEquals("PicassoDrawable", image.getDrawable().getClass().getSimpleName());
    }

    /**
     * Logs in, opens the order screen and waits until two products are listed and, for any user
     * but "dealer", the dealer box has its adapter from the dealer list.
     */
    private RecyclerView openOrder(String user, String password) {
        logIn(user, password);
        click(R.id.trSalesOrder);
        assertTrue(shown() instanceof Fragment_PlaceOrderAddProducts);
        RecyclerView products = view(R.id.recyclerView);
        waitFor(() -> products.getAdapter() != null && products.getAdapter().getItemCount() == 2
                && (user.equals("dealer") || ((AutoCompleteTextView) view(R.id.dealerAutocomplete)).getAdapter() != null));
        return products;
    }

    private void chooseDealer(int position) {
        AutoCompleteTextView dealer = view(R.id.dealerAutocomplete);
        // Calls the box's item-click listener as a tap on the drop-down would, with null parent
        // and view and the position also passed as id, so it works only while the app's listener
        // reads neither the parent nor the view.
        dealer.getOnItemClickListener().onItemClick(null, null, position, position);
        idle();
    }

    private void addToCart(RecyclerView products, int position, int pack) {
        row(products, position).findViewById(R.id.btnAddToCart).performClick();
        // Add to cart opens the pack dialog; the pack row is clicked in whichever dialog was shown
        // last.
        RecyclerView packs = ShadowDialog.getLatestDialog().findViewById(R.id.rvProducts);
        row(packs, pack).performClick();
        idle();
    }

    /** Opens the pack dialog from the first product's pack row. */
    private RecyclerView packDialog(RecyclerView products) {
        row(products, 0).findViewById(R.id.trProductsSelection).performClick();
        return ShadowDialog.getLatestDialog().findViewById(R.id.rvProducts);
    }

    /**
     * tvQty is looked up under the confirm button's parent because cart rows use the same id, and
     * a search from the activity could return a row's view.
     */
    private String totalQty() {
        return text(((View) view(R.id.btnConfirmOrder).getParent()).findViewById(R.id.tvQty));
    }

    /**
     * Confirms the cart and returns the confirm screen's list of cart lines.
     */
    private RecyclerView confirm() {
        click(R.id.btnConfirmOrder);
        assertTrue(shown() instanceof Fragment_PlaceOrderConfirmOrder);
        return shown().requireView().findViewById(R.id.recyclerView);
    }

    /**
     * Places the order through its confirmation dialog and waits for the success toast; the server
     * is reseeded before each test, so get(0) is this test's order.
     */
    private Map<String, String> place() {
        click(R.id.btnPlaceOrder);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> latestToast() != null && latestToast().startsWith("Order placed successfully"));
        assertFalse(server.stored("orders").isEmpty());
        return server.stored("orders").get(0);
    }

    /**
     * Text of a view, beside ScreenTestBase's text of an id.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
