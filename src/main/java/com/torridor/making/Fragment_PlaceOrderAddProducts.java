/*
 * Lets a user fill an order cart by browsing products by category, choosing a pack variant for
 * each product and setting its quantity, then pick the dealer or outlet the order is for.
 * Categories come from the server first, then the products of the first category, and typed search
 * text filters the product list after a 500 ms pause. Each product has a list of ProductDetails
 * variants, and a variant chosen in a popup dialog becomes a row in a local greenDAO cart table
 * keyed by the variant id. The plus and minus controls update or delete that row, and
 * setGrandTotal sums every row's quantity into tvQty. strOutletId holds the chosen outlet, and
 * confirming needs at least one cart row and a non-empty strOutletId before the id is passed to
 * Fragment_PlaceOrderConfirmOrder.
 */
package com.torridor.making;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torridor.Class_Global;
import com.torridor.R;
import com.torridor.greendaodb.TblCartProducts;
import com.torridor.greendaodb.TblCartProductsDao;
import com.torridor.model.BaseRetroResponse;
import com.torridor.model.DealerName;
import com.torridor.model.ProductCategory;
import com.torridor.model.ProductDetails;
import com.torridor.model.ProductMaster;
import com.torridor.utils.App;
import com.torridor.utils.Class_ConnectionDetector;
import com.torridor.utils.MyRetrofit;
import com.torridor.utils.SelectionCallback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Fragment_PlaceOrderAddProducts extends Fragment {

    /**
     * Layout inflated in onCreateView; init finds every child view through it, so init must run
     * only after inflation.
     */
    View rootView;
    Class_ConnectionDetector cd;
    /**
     * Created and attached before any categories arrive; it reads categoryArrayList directly, so a
     * new category list appears once the field is replaced and notifyDataSetChanged is called.
     */
    CategoryRecyclerAdapter categoryRecyclerAdapter = new CategoryRecyclerAdapter();
    ArrayList<ProductCategory> categoryArrayList = new ArrayList<>();
    /**
     * Index of the highlighted category tab; it starts at 0 to match getCategories, which loads
     * the first category's products.
     */
    int selectedCategoryPosition = 0;
    RecyclerView recyclerViewCategories, recyclerView;
    AutoCompleteTextView productAutocomplete, dealerAutocomplete;
    /**
     * Shared result buffer that performSearch clears and refills; the products adapter built for a
     * search holds this same list object.
     */
    ArrayList<ProductMaster> productFilteredArrayList = new ArrayList<>();
    /**
     * Latest trimmed text of the product search field, read by the delayed search task and again
     * when a category's products finish loading.
     */
    String productName = "";
    /**
     * strOutletId is the outlet the order is for; an empty value means none is chosen and blocks
     * order confirmation.
     */
    String strUserId = "", strOutletId = "", strOutletName = "";
    /**
     * strCategoryId is the category whose products getProducts requests, set from the first
     * category on load and from a tapped tab afterwards.
     */
    String strUserType = "", strUserName = "", strCategoryId = "";
    /**
     * Products of the current category as returned by the server; each getProducts response
     * replaces the whole list.
     */
    ArrayList<ProductMaster> productMasterArrayList = new ArrayList<>();
    /**
     * Working reference to whichever product's variant list was touched last, reassigned during
     * binding and by the click handlers rather than tied to one product.
     */
    ArrayList<ProductDetails> productDetailsArrayList = new ArrayList<>();
    /**
     * A new adapter is built each time the product list is shown or filtered, instead of one
     * adapter being updated.
     */
    ProductsRecyclerAdapter recyclerAdapter;
    /**
     * Total quantity across the cart, written only by setGrandTotal.
     */
    TextView tvQty;
    Button btnConfirmOrder;
    /**
     * Set only when the dealer list response arrives; the dealer item-click listener reads
     * suggestions from it.
     */
    ArrayAdapter<DealerName> dealerNameArrayAdapter;


    /*Database Declaration
     * */

    TblCartProductsDao tblCartProductsDao;
    Context mContext;
    /**
     * Static so the variant dialog's adapter can dismiss the current dialog; every productsDialog
     * call overwrites it with a new one.
     */
    public static Dialog popup_dialog_products;
    /**
     * Contact name of the chosen outlet, combined with strOutletName to build the label shown in
     * the dealer field.
     */
    String strOutletPersonName = "";

    /**
     * The connection detector is created before init because init checks connectivity straight
     * away to decide whether to start the network calls.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.xml_add_products, container, false);
        cd = new Class_ConnectionDetector(getActivity());
        init();
        return rootView;
    }

    /**
     * Sets up the header, reads the stored user, binds views, starts the category and dealer
     * requests, and registers every page-level listener before showing the current cart total.
     */
    private void init() {
        // The title and logo views belong to the hosting activity's layout, so they are looked up
        // through getActivity; the header shows a text title in place of the logo.
        TextView tv_logo = getActivity().findViewById(R.id.tv_logo);
        tv_logo.setVisibility(View.VISIBLE);
        tv_logo.setText("PLACE ORDER");
        ImageView ivlogo = getActivity().findViewById(R.id.ivlogo);
        ivlogo.setVisibility(View.GONE);

        SharedPreferences shared = getActivity().getSharedPreferences("Torridor", Context.MODE_PRIVATE);

        // Each value falls back to "0" when nothing is stored, and a user type of "0" is not
        // "Dealer", so such a user goes down the dealer-list path.
        strUserId = (shared.getString("user_id", "0"));
        strUserType = (shared.getString("user_type", "0"));
        strUserName = (shared.getString("user_name", "0"));

        // Context kept for toasts in the network callbacks.
        mContext = rootView.getContext();

        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerViewCategories = rootView.findViewById(R.id.recyclerViewCategories);
        btnConfirmOrder = rootView.findViewById(R.id.btnConfirmOrder);
        productAutocomplete = rootView.findViewById(R.id.productAutocomplete);
        dealerAutocomplete = rootView.findViewById(R.id.dealerAutocomplete);
        tvQty = rootView.findViewById(R.id.tvQty);


        //Initializing the Database
        tblCartProductsDao = ((App) getActivity().getApplicationContext()).getDaoSession().getTblCartProductsDao();


        // The network calls run only when a connection is reported; when offline nothing is
        // loaded, but the views and listeners below are still set up.
        if (cd.isConnectingToInternet()) {
            getCategories();
            // Non-dealer users choose a dealer from a list fetched from the server; a dealer user
            // orders for themselves, so their own id becomes the outlet and the field is locked
            // against edits.
            if (!strUserType.equals("Dealer")) {
                getDealerDetails("dealer");
            } else {
                // This runs before the dealer text watcher is added further down, so the setText
                // below cannot clear strOutletId.
                strOutletId = strUserId;
                dealerAutocomplete.setText(strUserName);
                dealerAutocomplete.setFocusable(false);
                dealerAutocomplete.setClickable(false);


                // Stores the order target's id and type in shared preferences; the other path
                // stores only the type, inside getDealerDetails.
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Torridor", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("orderTypeId", strOutletId);
                editor.putString("orderType", strUserType);
                editor.commit();
            }
        }


        // Categories scroll sideways as tabs and products scroll vertically; the products
        // RecyclerView gets its adapter only once products arrive.
        LinearLayoutManager categoriesLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerViewCategories.setLayoutManager(categoriesLayoutManager);
        recyclerViewCategories.setAdapter(categoryRecyclerAdapter);

        LinearLayoutManager productsLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(productsLayoutManager);


        // Debounced search: each change cancels the pending timer and schedules a new one, so the
        // filter runs only after typing stops for DELAY ms.
        productAutocomplete.addTextChangedListener(new TextWatcher() {
            private final long DELAY = 500; // in ms
            private Timer timer = new Timer();

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The non-empty branch does nothing; only an empty field triggers
                // Class_Global.hideKeyboard.
                if (s.length() > 0) {
                } else {
                    Class_Global.hideKeyboard(getActivity());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(final Editable s) {

                try {
                    // Read into the field so the delayed task uses the text as it stands at the
                    // end of the pause.
                    productName = productAutocomplete.getText().toString().trim();
                    // A cancelled java.util.Timer cannot schedule further tasks, so a new Timer is
                    // created after every cancel.
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(

                            new TimerTask() {
                                @Override
                                public void run() {
                                    try {
                                        // TimerTask runs on the timer's background thread, and
                                        // views and adapters may only be changed on the UI thread.
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                // Non-empty text filters the current category's
                                                // products; empty text restores the full category
                                                // list by building a new adapter over
                                                // productMasterArrayList.
                                                if (productName.length() > 0) {
                                                    performSearch(productName.trim().toLowerCase(), productMasterArrayList);
                                                } else {
                                                    recyclerAdapter = new ProductsRecyclerAdapter(productMasterArrayList);
                                                    recyclerView.setAdapter(recyclerAdapter);
                                                }
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            },
                            DELAY
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // Choosing a suggestion records the outlet id, name and contact, then rewrites the field
        // as the label used by the text watcher below.
        dealerAutocomplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {

                    Class_Global.hideKeyboard(getActivity());
                    // ArrayAdapter.getItem reads from its currently filtered list, which matches
                    // the position in the dropdown the user tapped.
                    DealerName selectedDealer = dealerNameArrayAdapter.getItem(position);

                    if (selectedDealer != null) {
                        strOutletId = selectedDealer.getOutlet_id();
                        strOutletName = selectedDealer.getFld_outlet_name();
                        strOutletPersonName = selectedDealer.getFld_outlet_person();

                        // The fields are assigned before setText on purpose, because setText fires
                        // the text watcher, which compares the new text with this same label; with
                        // name X and contact Y the text is "X( Y )", it matches, and strOutletId
                        // is kept.
                        dealerAutocomplete.setText(strOutletName + "( " + strOutletPersonName + " )");
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // Any change to the dealer field that leaves it different from the chosen label clears the
        // outlet, so typed text that was never picked from the list cannot be used to confirm an
        // order.
        dealerAutocomplete.addTextChangedListener(new TextWatcher() {


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty branch: text that still equals the chosen label keeps strOutletId.
                if (s.toString().equals(strOutletName + "( " + strOutletPersonName + " )")) {
                } else {
                    strOutletId = "";
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {

            }
        });

        btnConfirmOrder.setOnClickListener(new View.OnClickListener() {
            // Confirming needs a non-empty local cart table, not just the rows on screen, plus a
            // chosen outlet.
            @Override
            public void onClick(View v) {
                //Code for Order Confirmation

                //Checking if the any product has been added to cart and if the data is available then
                if ((tblCartProductsDao.loadAll().size() > 0)
                        && !strOutletId.isEmpty()) {


                    // Only the outlet id goes into the bundle; the cart items are left in the
                    // local table.
                    Bundle bundle = new Bundle();
                    bundle.putString("retailerId", strOutletId);

                    Fragment_PlaceOrderConfirmOrder orderFragment = new Fragment_PlaceOrderConfirmOrder();
                    FragmentManager manager = getFragmentManager();
                    orderFragment.setArguments(bundle);
                    //Creating a Transaction
                    FragmentTransaction ft = manager.beginTransaction();
                    // replace swaps this fragment out of content_frame, and the back-stack entry
                    // below lets Back return to it.
                    ft.replace(R.id.content_frame, orderFragment);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    ft.addToBackStack("");
                    ft.commit();


                } else {


                    // A missing dealer is reported before an empty cart, so with both missing the
                    // user sees only the dealer toast.
                    if (strOutletId.isEmpty()) {
                        Toast.makeText(getActivity(), "Please select dealer", Toast.LENGTH_SHORT).show();
                    } else {

                        new AlertDialog.Builder(getActivity())
                                .setMessage("Yet No Products Added in Cart.!")
                                .setPositiveButton("Ok",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).setCancelable(false)
                                .setTitle(getResources().getString(R.string.app_name))
                                .show();
                    }
                }
            }


        });  setGrandTotal();
    }

    /**
     * Stores type as the order type, shows a progress dialog that can't be cancelled, and requests
     * the dealer list for strUserId and type. The dialog is dismissed on every outcome: a
     * successful body goes to parseResponseFormData, a failed status shows the server's message,
     * and a missing body or network failure shows the generic error.
     */
    public void getDealerDetails(final String type) {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Torridor", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("orderType", type);
        editor.commit();

        final ProgressDialog dialog;
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        dialog.setCancelable(false);
        dialog.show();

        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("userId", strUserId);
            params.put("userType", type);
            Call<BaseRetroResponse<ArrayList<DealerName>>> retroCall = MyRetrofit.getRetrofitAPI().get_dealer_details_new(params);
            retroCall.enqueue(new Callback<BaseRetroResponse<ArrayList<DealerName>>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<ArrayList<DealerName>>> call, Response<BaseRetroResponse<ArrayList<DealerName>>> response) {
                    dialog.dismiss();


                    // getStatus decides between using the list and showing the message the server
                    // sent with a failed status.
                    if (response.body() != null && response.body().getStatus()) {
                        parseResponseFormData(response.body(), type);
                    } else if (response.body() != null) {
                        Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse<ArrayList<DealerName>>> call, Throwable t) {
                    dialog.dismiss();
                    Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception ex) {
            // This catch covers exceptions while building or enqueuing the call; network errors
            // arrive in onFailure instead.
            dialog.dismiss();
            ex.printStackTrace();
            Toast.makeText(getActivity(), ex.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fills the dealer autocomplete from the response list and sets its hint, for example type
     * "dealer" gives "Enter dealer name". It does this only when the response message is
     * non-empty, so a response with an empty message leaves the field without suggestions.
     */
    private void parseResponseFormData(BaseRetroResponse<ArrayList<DealerName>> response, String type) {

        if (response != null && !response.getMessage().isEmpty()) {


            try {


                // ArrayAdapter shows each DealerName through its toString and filters the typed
                // text against that same string.
                dealerNameArrayAdapter = new ArrayAdapter<DealerName>(getActivity(), R.layout.spinner_dropdown);
                dealerNameArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
                dealerNameArrayAdapter.addAll(response.getResult());
                dealerAutocomplete.setAdapter(dealerNameArrayAdapter);
                dealerAutocomplete.setHint("Enter " + type + " name");


            } catch (Exception ex) {
                ex.printStackTrace();
            }


        }
    }


    /**
     * Case-insensitive substring match on product names: callers pass lowercase search text and
     * each name is trimmed and lowercased, so "oil" matches "Mustard Oil". A null name becomes "",
     * which never contains the non-empty text callers pass, so such products are left out.
     */
    private void performSearch(String search, ArrayList<ProductMaster> list) {
        if (list != null) {
            // Cleared first so results don't pile up between searches; when list is null the
            // buffer keeps its previous results.
            productFilteredArrayList.clear();
            for (int i = 0; i < list.size(); i++) {
                String name = list.get(i).getFld_product_name() != null ? list.get(i).getFld_product_name().trim().toLowerCase() : "";
                if (name.contains(search)) {
                    productFilteredArrayList.add(list.get(i));
                }
            }
        }
        // Both branches show the filtered list in a new adapter; an empty result also shows a
        // toast and leaves the product list empty.
        if (productFilteredArrayList.size() == 0) {
            Toast.makeText(getActivity(), "No Products Found.!", Toast.LENGTH_SHORT).show();
            recyclerAdapter = new ProductsRecyclerAdapter(productFilteredArrayList);
            recyclerView.setAdapter(recyclerAdapter);
            // Redrawing the tabs here also applies a changed selectedCategoryPosition to the
            // highlight.
            categoryRecyclerAdapter.notifyDataSetChanged();
        } else {
            recyclerAdapter = new ProductsRecyclerAdapter(productFilteredArrayList);
            recyclerView.setAdapter(recyclerAdapter);
            categoryRecyclerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fetches every category with no parameters, behind a progress dialog that can't be cancelled.
     * On success it replaces categoryArrayList, redraws the tabs, takes the first category's id
     * and chains into getProducts, so products are requested only after categories arrive, and not
     * at all when the list is empty.
     */
    private void getCategories() {
        final ProgressDialog dialog;
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        dialog.setCancelable(false);
        dialog.show();

        try {
            HashMap<String, String> params = new HashMap<>();
            Call<BaseRetroResponse<ArrayList<ProductCategory>>> retroCall = MyRetrofit.getRetrofitAPI().getProductsForOrder(params);
            retroCall.enqueue(new Callback<BaseRetroResponse<ArrayList<ProductCategory>>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<ArrayList<ProductCategory>>> call, Response<BaseRetroResponse<ArrayList<ProductCategory>>> response) {
                    dialog.dismiss();
                    try {
                        if (response.body() != null && response.body().getStatus()) {
                            // The adapter reads this field on each bind, so replacing the
                            // reference and then notifying is enough for the tabs to show the new
                            // list.
                            categoryArrayList = response.body().getResult();
                            if (categoryArrayList.size() > 0) {
                                categoryRecyclerAdapter.notifyDataSetChanged();
                                // Index 0 matches the default selectedCategoryPosition, so the
                                // highlighted tab and the loaded products agree.
                                strCategoryId = String.valueOf(categoryArrayList.get(0).getFld_category_id());
                                getProducts();
                            }

                        } else {
                            Toast.makeText(getActivity(), "Something went wrong.!", Toast.LENGTH_SHORT).show();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                        // mContext is used here instead of getActivity for the error toast.
                        Toast.makeText(mContext, R.string.error_message, Toast.LENGTH_SHORT).show();
                    }


                }

                @Override
                public void onFailure(Call<BaseRetroResponse<ArrayList<ProductCategory>>> call, Throwable t) {
                    dialog.dismiss();
                    Toast.makeText(mContext, R.string.error_message, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception ex) {
            dialog.dismiss();
            Toast.makeText(mContext, R.string.error_message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Holds one tab's label and the container whose background marks the selection.
     */
    private class CategoryRecyclerViewHolder extends RecyclerView.ViewHolder {
        View view;
        TextView tvCategoryName;
        LinearLayout ll_category;

        public CategoryRecyclerViewHolder(@NonNull View itemView) {
            super(itemView);
            view = itemView;
            tvCategoryName = itemView.findViewById(R.id.tvCategoryName);
            ll_category = itemView.findViewById(R.id.ll_category);
        }
    }

    /**
     * Shows categoryArrayList as tabs; tapping one records its position and id and reloads
     * products, and the new highlight shows when getProducts or performSearch next redraws this
     * adapter.
     */
    private class CategoryRecyclerAdapter extends RecyclerView.Adapter<CategoryRecyclerViewHolder> {

        @NonNull
        @Override
        public CategoryRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_addproducts_category, parent, false);
            return new CategoryRecyclerViewHolder(v);
        }

        @Override
        public void onBindViewHolder(@NonNull CategoryRecyclerViewHolder holder, int position) {
            // Width is forced to WRAP_CONTENT so each tab sizes to its label.
            ViewGroup.LayoutParams layoutParams = holder.tvCategoryName.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.tvCategoryName.setLayoutParams(layoutParams);
            // Category names are shown in upper case.
            holder.tvCategoryName.setText(categoryArrayList.get(position).getFld_category_name().toUpperCase());
            // Only the tab at selectedCategoryPosition gets the selected background; all others
            // get the deselected one, and because every bind sets one of the two, recycled tabs
            // keep no stale highlight.
            holder.ll_category.setBackground(position == selectedCategoryPosition ? getResources().getDrawable(R.drawable.selected_rounded_tab) : getResources().getDrawable(R.drawable.deselected_rounded_tab));

            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the tab's position at the moment of the click
                    // rather than the position captured when it was bound.
                    selectedCategoryPosition = holder.getAdapterPosition();
                    strCategoryId = String.valueOf(categoryArrayList.get(selectedCategoryPosition).getFld_category_id());
                    // The tab highlight is not redrawn here; it changes when the products response
                    // calls notifyDataSetChanged on the tab adapter.
                    getProducts();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Guards against the category list field being null.
            return categoryArrayList != null ? categoryArrayList.size() : 0;
        }
    }

    /**
     * Requests the products and rates of strCategoryId, behind a progress dialog that can't be
     * cancelled. Unlike the category and dealer calls it does not check the status flag; any
     * non-null body replaces productMasterArrayList. Then either the current search text is
     * applied again or the full list is shown, so switching category keeps the filter.
     */
    private void getProducts() {
        final ProgressDialog dialog;
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        dialog.setCancelable(false);
        dialog.show();

        try {

            HashMap<String, String> params = new HashMap<>();
            params.put("categoryId", strCategoryId);

            Call<BaseRetroResponse<ArrayList<ProductMaster>>> retroCall = MyRetrofit.getRetrofitAPI().getProductDetailRates(params);
            retroCall.enqueue(new Callback<BaseRetroResponse<ArrayList<ProductMaster>>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<ArrayList<ProductMaster>>> call, Response<BaseRetroResponse<ArrayList<ProductMaster>>> response) {
                    dialog.dismiss();
                    if (response.body() != null) {
                        productMasterArrayList = response.body().getResult();

                        // The search field is read again here because its text may have changed
                        // while the request was running.
                        productName = productAutocomplete.getText().toString().trim();

                        // With text "soap" and five products in the new category, performSearch
                        // filters those five; with no products the empty list is shown without the
                        // "No Products Found" toast.
                        if (productName.length() > 0 && productMasterArrayList.size() > 0) {
                            performSearch(productName.trim().toLowerCase(), productMasterArrayList);
                        } else {
                            recyclerAdapter = new ProductsRecyclerAdapter(productMasterArrayList);
                            recyclerView.setAdapter(recyclerAdapter);
                            // Redraws the tabs so a newly tapped category gets its highlight.
                            categoryRecyclerAdapter.notifyDataSetChanged();
                        }

                    } else {
                        Toast.makeText(getActivity(), "Something went wrong.!", Toast.LENGTH_SHORT).show();

                    }

                }

                @Override
                public void onFailure(Call<BaseRetroResponse<ArrayList<ProductMaster>>> call, Throwable t) {
                    dialog.dismiss();
                    Toast.makeText(mContext, R.string.error_message, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception ex) {
            dialog.dismiss();
            Toast.makeText(mContext, R.string.error_message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * One product row: image with a loading spinner, name, description, the chosen variant's
     * label, and either the add-to-cart button or the quantity controls (trManageQuantity), which
     * are shown one at a time depending on whether a variant is in the cart.
     */
    private class ProductsRecyclerViewHolder extends RecyclerView.ViewHolder {

        ImageView productImg, imgSubstract, imgAdd;
        TextView tvProductName, tvStrength, tvQty, tvSelectedProductWeight, tvProductDescription;
        LinearLayout llQuantityAmount;
        Button btnAddToCart;
        ProgressBar progressView;
        TableRow trProductsSelection, trManageQuantity;

        public ProductsRecyclerViewHolder(@NonNull View itemView) {
            super(itemView);
            productImg = itemView.findViewById(R.id.productImg);
            tvProductName = itemView.findViewById(R.id.tvProductName);
            tvStrength = itemView.findViewById(R.id.tvStrength);
            imgSubstract = itemView.findViewById(R.id.imgSubstract);
            tvQty = itemView.findViewById(R.id.tvQty);
            imgAdd = itemView.findViewById(R.id.imgAdd);
            llQuantityAmount = itemView.findViewById(R.id.llQuantityAmount);
            progressView = itemView.findViewById(R.id.progressView);
            btnAddToCart = itemView.findViewById(R.id.btnAddToCart);
            trProductsSelection = itemView.findViewById(R.id.trProductsSelection);
            tvSelectedProductWeight = itemView.findViewById(R.id.tvSelectedProductWeight);
            tvProductDescription = itemView.findViewById(R.id.tvProductDescription);
            trManageQuantity = itemView.findViewById(R.id.trManageQuantity);
        }
    }

    /**
     * Binds a full or filtered product list. Each row takes its cart state from the local table,
     * loads its image, and wires the image tap, plus, minus, variant selector and add-to-cart.
     * Quantity and amount are kept both on the in-memory ProductDetails and in the cart table, and
     * the handlers update both before refreshing the total.
     */
    private class ProductsRecyclerAdapter extends RecyclerView.Adapter<ProductsRecyclerViewHolder> {
        ArrayList<ProductMaster> productArrayList;

        public ProductsRecyclerAdapter(ArrayList<ProductMaster> productArrayList) {
            this.productArrayList = productArrayList;
        }

        @NonNull
        @Override
        public ProductsRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_add_product, parent, false);
            return new ProductsRecyclerViewHolder(v);
        }
        /**
         * Rows are recycled, so binding must set the button, the controls and the label again for
         * each product instead of relying on what the holder last showed.
         */
        @Override
        public void onBindViewHolder(@NonNull ProductsRecyclerViewHolder holder, int position) {
            ProductMaster product = productArrayList.get(position);
            productDetailsArrayList = productArrayList.get(position).getProductDetails();
            holder.tvProductName.setText(product.getFld_product_name());
            holder.tvProductDescription.setText(product.getFld_product_short_details());


            // Finds the first variant that already has a cart row; it shows that variant's
            // quantity and label, marks it selected, and stops. Every variant checked before a
            // match resets the row to the add button with the first variant's label. Example:
            // variants [1 kg, 5 kg] with only 5 kg in the cart: i=0 shows the add button, then i=1
            // finds the row, shows its quantity and "5 kg", and sets the selected position to 1.
            if (productDetailsArrayList.size() > 0) {
                for (int i = 0; i < productDetailsArrayList.size(); i++) {

                    // Cart rows are keyed by the variant id, so this load finds at most one row
                    // per variant.
                    TblCartProducts cartProduct = tblCartProductsDao.load(productDetailsArrayList.get(i).getFld_product_details_id());

                    if (cartProduct != null) {
                        int storedQty = cartProduct.getQuantity();
                        float storedAmount = cartProduct.getTotalAmount();
                        ProductDetails details = productDetailsArrayList.get(i);
                        // The stored quantity and amount are copied onto the in-memory variant so
                        // the plus and minus handlers start from the saved values.
                        details.setQuantity(storedQty);
                        details.setTotalAmount(storedAmount);
                        holder.tvQty.setText(String.valueOf(details.getQuantity()));
                        holder.tvSelectedProductWeight.setText(String.format("%s %s", details.getFld_packing(), details.getFld_unit()));
                        holder.btnAddToCart.setVisibility(View.GONE);
                        holder.trManageQuantity.setVisibility(View.VISIBLE);
                        // The plus and minus handlers use this index to know which variant of the
                        // product they adjust.
                        productArrayList.get(position).setSelectedProductPosition(i);
                        break;
                    } else {
                        holder.btnAddToCart.setVisibility(View.VISIBLE);
                        holder.trManageQuantity.setVisibility(View.GONE);
                        holder.tvSelectedProductWeight.setText(String.format("%s %s",productArrayList.get(position).getProductDetails().get(0).getFld_packing(), productArrayList.get(position).getProductDetails().get(0).getFld_unit()));

                    }

                }

            }

            // Opens the full-screen image viewer with add rather than replace, so this list stays
            // underneath and Back removes only the viewer.
            holder.productImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    // Image URL is Class_Global.IMAGE_URL, then "products/", then the product's
                    // stored path.
                    bundle.putString("imagePath", Class_Global.IMAGE_URL + "products/" + product.getFld_product_path());
                    Fragment_FullScreenViewImage fullScreenViewImageFragment = new Fragment_FullScreenViewImage();
                    fullScreenViewImageFragment.setArguments(bundle);
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.add(R.id.content_frame, fullScreenViewImageFragment);     // give your fragment container id in first parameter
                    transaction.addToBackStack(null);  // if written, this transaction will be added to backstack
                    transaction.commit();
                }
            });
            String imgPath = product.getFld_product_path();
            // A blank or null path skips loading and shows the noimage placeholder straight away;
            // otherwise the spinner stays visible until Picasso reports success or error.
            if (imgPath != null && !imgPath.equals("")) {

                String url = Class_Global.IMAGE_URL + "products/" + imgPath;
                try {
                    holder.progressView.setVisibility(View.VISIBLE);
                    Picasso.with(getActivity()).load(url).into(holder.productImg, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            holder.progressView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {

                            holder.progressView.setVisibility(View.GONE);
                            // A failed load also falls back to the placeholder.
                            holder.productImg.setImageResource(R.mipmap.noimage);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                holder.productImg.setImageResource(R.mipmap.noimage);
                holder.progressView.setVisibility(View.GONE);
            }

            // Adds one unit to the selected variant: the current quantity comes from the cart row
            // when one exists, otherwise from the in-memory variant, and the amount is recomputed
            // as quantity times the GST-inclusive rate. Example: quantity 2 at rate 50.0 becomes 3
            // and 150.0.
            holder.imgAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProductDetails details;
                    // Uses the variant index recorded on the product during binding or by the
                    // variant dialog.
                    details = productArrayList.get(position).getProductDetails().get(product.getSelectedProductPosition());
                    TblCartProducts cartProduct = tblCartProductsDao.load(details.getFld_product_details_id());
                    int qty = 0;
                    if (cartProduct != null) {
                        qty = cartProduct.getQuantity();
                    } else {
                        qty = details.getQuantity();
                    }
                    qty = qty + 1;
                    float amount = qty * details.getFld_rate_with_gst();


                    // The in-memory variant and the label are updated before the table so the
                    // screen reflects the new value right away.
                    details.setQuantity(qty);
                    details.setTotalAmount(amount);
                    holder.tvQty.setText(String.valueOf(details.getQuantity()));
                    // The cart row is written and the page total recalculated from the table.
                    try {
                        cartProduct.setQuantity(qty);
                        cartProduct.setTotalAmount(amount);
                        tblCartProductsDao.update(cartProduct);
                        setGrandTotal();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
            // Removes one unit of the selected variant; at quantity 1 the cart row is deleted
            // instead of being kept at zero.
            holder.imgSubstract.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProductDetails details;
                    details = productArrayList.get(position).getProductDetails().get(product.getSelectedProductPosition());
                    TblCartProducts cartProduct = tblCartProductsDao.load(details.getFld_product_details_id());
                    int qty = 0;
                    if (cartProduct != null) {
                        qty = cartProduct.getQuantity();
                    } else {
                        qty = details.getQuantity();
                    }

                    // Taking away the last unit zeroes the variant, deletes its cart row and then
                    // rescans the product's variants in the same way as binding, so the row shows
                    // another variant still in the cart or falls back to the add button with the
                    // first variant's label.
                    if(qty == 1){
                        details.setQuantity(0);
                        details.setTotalAmount(0);

                        holder.btnAddToCart.setVisibility(View.VISIBLE);
                        holder.trManageQuantity.setVisibility(View.GONE);
                        try {
                            tblCartProductsDao.deleteByKey(details.getFld_product_details_id());
                            productDetailsArrayList = productArrayList.get(position).getProductDetails();
                            if (productDetailsArrayList.size() > 0) {
                                for (int i = 0; i < productDetailsArrayList.size(); i++) {

                                    TblCartProducts cartProducts = tblCartProductsDao.load(productDetailsArrayList.get(i).getFld_product_details_id());

                                    if (cartProducts != null) {
                                        int storedQty = cartProducts.getQuantity();
                                        float storedAmount = cartProducts.getTotalAmount();
                                        // details is reassigned to the variant that was found so
                                        // the final quantity label shows that variant; if none is
                                        // found it still refers to the removed variant, whose
                                        // quantity is now 0.
                                        details = productDetailsArrayList.get(i);
                                        productDetailsArrayList.get(i).setQuantity(storedQty);
                                        productDetailsArrayList.get(i).setTotalAmount(storedAmount);
                                        holder.tvQty.setText(String.valueOf(details.getQuantity()));
                                        holder.tvSelectedProductWeight.setText(String.format("%s %s", details.getFld_packing(), details.getFld_unit()));
                                        holder.btnAddToCart.setVisibility(View.GONE);
                                        holder.trManageQuantity.setVisibility(View.VISIBLE);
                                        productArrayList.get(position).setSelectedProductPosition(i);
                                        break;
                                    } else {
                                        holder.btnAddToCart.setVisibility(View.VISIBLE);
                                        holder.trManageQuantity.setVisibility(View.GONE);
                                        holder.tvSelectedProductWeight.setText(String.format("%s %s",productArrayList.get(position).getProductDetails().get(0).getFld_packing(), productArrayList.get(position).getProductDetails().get(0).getFld_unit()));
                                    }

                                }
                            }

                            setGrandTotal();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }else{
                        // Example: quantity 3 at rate 50.0 becomes 2 and an amount of 100.0.
                        int newQty = qty - 1;

                        float amount = newQty * details.getFld_rate_with_gst();
                        details.setQuantity(newQty);
                        details.setTotalAmount(amount);


                        try {
                            cartProduct.setQuantity(details.getQuantity());
                            cartProduct.setTotalAmount(details.getTotalAmount());
                            tblCartProductsDao.update(cartProduct);
                            setGrandTotal();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Runs after either branch so the label shows the quantity of whichever
                    // variant details ends up referring to.
                    holder.tvQty.setText(String.valueOf(details.getQuantity()));
                }
            });

            // Tapping the variant area opens the variant dialog. A chosen variant becomes the
            // selected one and the quantity controls appear; an existing cart row keeps its stored
            // quantity, and otherwise a new row is inserted with quantity 1 and an amount equal to
            // the rate.
            holder.trProductsSelection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shared field is pointed at this product's variants, and the callback
                    // indexes it with selectedPosition, so it must still refer to this list when
                    // the dialog reports a choice.
                    productDetailsArrayList = new ArrayList<>();
                    productDetailsArrayList = productArrayList.get(position).getProductDetails();
                    String headerName = product.getFld_product_name();

                    productsDialog(productDetailsArrayList, headerName,new SelectionCallback() {

                        @Override
                        public void onItemSelected(int action, int selectedPosition) {
                            holder.llQuantityAmount.setVisibility(View.VISIBLE);
                            holder.btnAddToCart.setVisibility(View.GONE);
                            holder.trManageQuantity.setVisibility(View.VISIBLE);
                            productArrayList.get(position).setSelectedProductPosition(selectedPosition);
                            ProductDetails details = productDetailsArrayList.get(selectedPosition);
                            TblCartProducts cartProduct = tblCartProductsDao.load(details.getFld_product_details_id());
                            if (cartProduct != null) {
                                holder.tvSelectedProductWeight.setText(String.format("%s %s", details.getFld_packing(), details.getFld_unit()));
                                holder.tvQty.setText(String.valueOf(cartProduct.getQuantity()));
                            } else {
                                holder.tvSelectedProductWeight.setText(String.format("%s %s", details.getFld_packing(), details.getFld_unit()));
                                // A variant that is not yet in the cart starts at one unit, so its
                                // amount is one rate.
                                details.setQuantity(1);
                                details.setTotalAmount(details.getFld_rate_with_gst());
                                holder.tvQty.setText(String.valueOf(details.getQuantity()));

                                try {

                                    TblCartProducts tblCartProducts = new TblCartProducts();
                                    tblCartProducts.setProductId(details.getFld_product_details_id());
                                    tblCartProducts.setMrp(details.getFld_rate_with_gst());
                                    tblCartProducts.setQuantity(1);
                                    tblCartProducts.setTotalAmount(details.getFld_rate_with_gst());
                                    tblCartProducts.setPackingSize(String.format("%s %s", details.getFld_packing(), details.getFld_unit()));
                                    tblCartProducts.setProductName(product.getFld_product_name());
                                    // The product's category id is passed through Integer.valueOf
                                    // before being stored on the row.
                                    tblCartProducts.setCategoryId(Integer.valueOf((product.getFld_category_id())));
                                    tblCartProducts.setProductImage(product.getFld_product_path());
                                    tblCartProducts.setProductDescription(product.getFld_product_short_details());

                                    // insertOrReplace is keyed by the variant id, so adding the
                                    // same variant again replaces its row instead of adding a
                                    // second one.
                                    tblCartProductsDao.insertOrReplace(tblCartProducts);
                                    setGrandTotal();


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // The dialog adapter has already deleted the unticked variant's row, so
                        // rebinding the whole list redraws every row from the cart table.
                        @Override
                        public void onItemDeSelected(int action, int position) {

                            ProductsRecyclerAdapter.this.notifyDataSetChanged();
                        }
                    });

                }
            });

            // Opens the same variant dialog from the add button. Here the chosen variant always
            // starts at quantity 1 and is written with insertOrReplace, so any existing row for
            // that variant is overwritten with one unit.
            holder.btnAddToCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    productDetailsArrayList = new ArrayList<>();
                    productDetailsArrayList = productArrayList.get(position).getProductDetails();
                    String headerName = product.getFld_product_name();

                    productsDialog(productDetailsArrayList, headerName,new SelectionCallback() {

                        @Override
                        public void onItemSelected(int action, int selectedPosition) {
                            holder.btnAddToCart.setVisibility(View.GONE);
                            holder.trManageQuantity.setVisibility(View.VISIBLE);
                            productArrayList.get(position).setSelectedProductPosition(selectedPosition);
                            // Reads through product, whose variant list is the same one passed to
                            // the dialog.
                            ProductDetails details = product.getProductDetails().get(selectedPosition);
                            details.setQuantity(1);
                            details.setTotalAmount(details.getFld_rate_with_gst());
                            holder.tvQty.setText(String.valueOf(details.getQuantity()));
                            holder.tvSelectedProductWeight.setText(String.format("%s %s", details.getFld_packing(), details.getFld_unit()));

                            try {
                                //Database Implementation Data insertion
                                TblCartProducts tblCartProducts = new TblCartProducts();
                                // The variant id is the row key; the row also stores name, pack
                                // label, rate, image path and description alongside the quantity.
                                tblCartProducts.setProductId(details.getFld_product_details_id());
                                tblCartProducts.setMrp(details.getFld_rate_with_gst());
                                tblCartProducts.setQuantity(1);
                                tblCartProducts.setTotalAmount(details.getFld_rate_with_gst());
                                tblCartProducts.setPackingSize(String.format("%s %s", details.getFld_packing(), details.getFld_unit()));
                                tblCartProducts.setProductName(product.getFld_product_name());
                                tblCartProducts.setCategoryId(Integer.valueOf((product.getFld_category_id())));
                                tblCartProducts.setProductImage(product.getFld_product_path());
                                tblCartProducts.setProductDescription(product.getFld_product_short_details());

                                tblCartProductsDao.insertOrReplace(tblCartProducts);
                                setGrandTotal();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Unticking removed the row in the dialog adapter; rebinding restores
                        // every row's state from the table.
                        @Override
                        public void onItemDeSelected(int action, int position) {

                            ProductsRecyclerAdapter.this.notifyDataSetChanged();

                        }
                    });

                }
            });

        }

        @Override
        public int getItemCount() {
            // Guards against the product list being null.
            return productArrayList != null ? productArrayList.size() : 0;
        }
    }

    /**
     * Sums quantities over every row in the cart table, not only the products on screen, and shows
     * the result in tvQty. Example: rows with quantities 2 and 3 give "5"; an empty table gives
     * "0".
     */
    private void setGrandTotal() {
        int totalQty = 0;
        try {
            List<TblCartProducts> list = tblCartProductsDao.loadAll();
            for (int i = 0; i < list.size(); i++) {
                int qty = list.get(i).getQuantity();
                totalQty = totalQty + qty;
            }
            tvQty.setText(String.valueOf(totalQty));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Builds a new dialog without a title listing the product's variants under the product name.
     * Touches outside the dialog are ignored, so it closes only through the close icon or a choice
     * in the list. The adapter is attached only when there are variants, so an empty list shows
     * just the header.
     */
    private void productsDialog(ArrayList<ProductDetails> productDetails, String headerName, SelectionCallback selectionCallback) {
        popup_dialog_products = new Dialog(getActivity());
        popup_dialog_products.requestWindowFeature(Window.FEATURE_NO_TITLE);
        popup_dialog_products.setContentView(R.layout.dialog_products);
        popup_dialog_products.setCanceledOnTouchOutside(false);
        // The window background is made transparent so only the dialog layout's own background
        // shows.
        popup_dialog_products.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));


        RecyclerView rvProducts = popup_dialog_products.findViewById(R.id.rvProducts);
        TextView tvProductName = popup_dialog_products.findViewById(R.id.tvProductName);
        try{
            ImageView imgClose = popup_dialog_products.findViewById(R.id.imgClose);
            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing without a choice leaves the cart and the product row unchanged.
                    popup_dialog_products.dismiss();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

        tvProductName.setText(headerName);
        // The callback passed in is the one the product row supplied, so the choice goes back to
        // that row.
        ProductDetailsRecyclerViewAdapter adapter = new ProductDetailsRecyclerViewAdapter(productDetails,selectionCallback);

        if(productDetails.size() > 0){

            rvProducts.setHasFixedSize(true);
            rvProducts.setLayoutManager(new LinearLayoutManager(getActivity()));
            rvProducts.setItemAnimator(new DefaultItemAnimator());
            rvProducts.setAdapter(adapter);

        }

        popup_dialog_products.show();
    }

    /**
     * One variant row: the pack label and a checkbox that shows whether the variant is in the
     * cart.
     */
    public class ProductDetailsRecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView tv_weight, tv_product_name;
        CheckBox checkProduct;
        View view;

        public ProductDetailsRecyclerViewHolder(View itemView) {
            super(itemView);

            tv_product_name = itemView.findViewById(R.id.tv_product_name);
            tv_weight = itemView.findViewById(R.id.tv_weight);
            checkProduct = itemView.findViewById(R.id.checkProduct);
            view = itemView;
        }
    }


    /**
     * Lists a product's variants with checkboxes that show whether each is in the cart. Ticking a
     * box or tapping a row reports a selection; unticking deletes that variant's row, refreshes
     * the total and reports a deselection. Every one of these closes the dialog.
     */
    public class ProductDetailsRecyclerViewAdapter extends RecyclerView.Adapter<ProductDetailsRecyclerViewHolder> {
        ArrayList<ProductDetails> productList;
        SelectionCallback selectionCallback;

        public ProductDetailsRecyclerViewAdapter(ArrayList<ProductDetails> productArrayList, SelectionCallback selectionCallback) {
            this.productList = productArrayList;
            this.selectionCallback = selectionCallback;
        }

        @NonNull
        @Override
        public ProductDetailsRecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_custom_dropdown, parent, false);
            return new ProductDetailsRecyclerViewHolder(v);
        }

        /**
         * Label is packing then unit, so packing "500" with unit "g" shows "500 g".
         */
        @Override
        public void onBindViewHolder(@NonNull ProductDetailsRecyclerViewHolder holder, @SuppressLint("RecyclerView") int position) {
            holder.tv_weight.setText(String.format("%s %s", productList.get(position).getFld_packing(), productList.get(position).getFld_unit()));
            try {
                // This first setChecked runs before this bind installs its own listener.
                TblCartProducts cartProduct = tblCartProductsDao.load(productList.get(position).getFld_product_details_id());
                if (cartProduct != null) {
                    holder.checkProduct.setChecked(true);
                } else {
                    holder.checkProduct.setChecked(false);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            try {
                // The listener uses the position captured at bind time, which is the variant's
                // index in the product's list.
                holder.checkProduct.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            selectionCallback.onItemSelected(0, position);
                            popup_dialog_products.dismiss();
                        } else {
                            // The row is deleted and the total refreshed before the deselection
                            // callback redraws the product list.
                            tblCartProductsDao.deleteByKey(productList.get(position).getFld_product_details_id());
                            setGrandTotal();
                            selectionCallback.onItemDeSelected(0, position);
                            popup_dialog_products.dismiss();
                        }
                    }
                });
                // The box was already put in this state above, so this call does not change it and
                // does not fire the listener just installed.
                TblCartProducts cartProduct = tblCartProductsDao.load(productList.get(position).getFld_product_details_id());
                if (cartProduct != null) {
                    holder.checkProduct.setChecked(true);
                } else {
                    holder.checkProduct.setChecked(false);
                }
            }catch (Exception e){
                e.printStackTrace();
            }

            // Tapping anywhere on the row selects the variant without going through the checkbox.
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectionCallback.onItemSelected(0, position);
                    popup_dialog_products.dismiss();

                }
            });
        }

        @Override
        public int getItemCount() {
            return productList != null ? productList.size() : 0;
        }

        /**
         * Returning the position as the view type gives every position its own type, so
         * RecyclerView does not reuse one variant's row for another position.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }
    }
}
