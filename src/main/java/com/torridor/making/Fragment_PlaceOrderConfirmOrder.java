/*
 * Shows the cart rows stored in the local greenDAO table as an editable list, keeps a running
 * quantity and amount total, and sends the whole cart to the server as one order. onCreateView
 * calls init, which reads the user and order type from shared preferences and the retailer id from
 * the arguments, wires the list and the button, then loads the cart through getProductsInCart.
 * Each edit in the adapter writes the changed row back through the DAO and then either recomputes
 * totals with setGrandTotal or reloads the list. That keeps grandQty and grandTotal in step with
 * productArrayList for when placeOrder reads them. A successful order empties the cart table and
 * opens the home activity.
 */
package com.torridor.making;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.torridor.Class_Global;
import com.torridor.R;
import com.torridor.greendaodb.TblCartProducts;
import com.torridor.greendaodb.TblCartProductsDao;
import com.torridor.model.BaseRetroResponse;
import com.torridor.utils.App;
import com.torridor.utils.Class_ConnectionDetector;
import com.torridor.utils.MyRetrofit;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Fragment_PlaceOrderConfirmOrder extends Fragment {

    View rootView;
    /**
     * grandQty and grandTotal are written only by setGrandTotal and read by placeOrder when it
     * builds the request, so they reflect the list as of the last recompute.
     */
    int grandQty = 0;
    Double grandTotal = 0.0;
    TextView tvGrandTotal;
    RecyclerView recyclerView;
    /**
     * Replaced as a whole by getProductsInCart on each reload. The adapter and the order button
     * read whatever list is current, and the adapter edits these entity objects in place before
     * writing them back.
     */
    List<TblCartProducts> productArrayList;
    ProductRecyclerAdapter recyclerAdapter = new ProductRecyclerAdapter();
    TblCartProductsDao tblCartProductsDao;
    /**
     * strEmpId and strOrderType come from shared preferences with an empty-string default.
     * strOrderTypeId comes from the "retailerId" argument and stays null when the fragment has no
     * arguments.
     */
    String strEmpId, strOrderType, strOrderTypeId;
    Class_ConnectionDetector cd;
    Button btnPlaceOrder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.xml_placed_order, container, false);
        cd = new Class_ConnectionDetector(getActivity());
        init();
        return rootView;
    }

    private void init() {
        // The title and logo views belong to the host activity, so each time init runs this
        // fragment switches the shared toolbar to a text title.
        TextView tvLogo = getActivity().findViewById(R.id.tv_logo);
        tvLogo.setVisibility(View.VISIBLE);
        tvLogo.setText("CONFIRM ORDER");

        SharedPreferences settings = getActivity().getSharedPreferences("Torridor", Context.MODE_PRIVATE);
        strEmpId = settings.getString("user_id", "");
        strOrderType = settings.getString("orderType", "");

        ImageView ivLogo = getActivity().findViewById(R.id.ivlogo);
        ivLogo.setVisibility(View.GONE);

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            strOrderTypeId = bundle.getString("retailerId");
        }

        // The DAO comes from the session held by the App application object, and the same DAO
        // serves load, update, delete and the final clear.
        tblCartProductsDao = ((App) getActivity().getApplicationContext()).getDaoSession().getTblCartProductsDao();
        recyclerView = rootView.findViewById(R.id.recyclerView);
        tvGrandTotal = rootView.findViewById(R.id.tvGrandTotal);
        btnPlaceOrder = rootView.findViewById(R.id.btnPlaceOrder);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(recyclerAdapter);

        btnPlaceOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty list blocks the order with a toast instead of opening the confirmation.
                if (productArrayList.size() == 0) {
                    Toast.makeText(getActivity(), "Order should contain at least one product.!", Toast.LENGTH_SHORT).show();
                } else
                {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setTitle("Place Order");
                    // Not cancelable, so the dialog closes only through Yes, which sends the
                    // order, or Cancel.
                    alert.setCancelable(false);
                    alert.setMessage("Are you sure you want to place this order ?");
                    alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            placeOrder();
                        }
                    });
                    alert.setNegativeButton("Cancel",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog alertDialog = alert.create();
                    alertDialog.show();
                }
            }
        });
        // Loading runs last, after the adapter is attached, so notifyDataSetChanged refreshes a
        // list that is already wired.
        getProductsInCart();
    }

    /**
     * Reloads all cart rows from the table, recomputes the totals and refreshes the list, and it
     * is the path used after any deletion. When the table has no rows the fragment pops itself off
     * the back stack, which is how deleting the last item, or opening with an empty cart, leaves
     * this screen.
     */
    private void getProductsInCart() {

        try {
            productArrayList = tblCartProductsDao.loadAll();
            setGrandTotal();
            recyclerAdapter.notifyDataSetChanged();
            if (productArrayList.size() <= 0) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sums totalAmount and quantity over the rows. For example, rows with totals 120.0 and 45.5
     * and quantities 2 and 1 give grandTotal 165.5 and grandQty 3. The label shows
     * Class_Global.round(total, 2), while grandTotal keeps the sum as computed.
     */
    private void setGrandTotal() {
        double totPrice = 0;
        try {
            // grandQty is a field that survives between recomputes, so it restarts from zero
            // before summing.
            grandQty = 0;
            for (int i = 0; i < productArrayList.size(); i++) {
                TblCartProducts products = productArrayList.get(i);
                totPrice += products.getTotalAmount();
                grandQty += products.getQuantity();
            }
            grandTotal = totPrice;
            tvGrandTotal.setText(String.valueOf(Class_Global.round(totPrice, 2)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one order request with the totals and the serialized cart. A blocking progress dialog
     * stays up until it is dismissed on a response, on a transport failure, or when building the
     * request throws.
     */
    private void placeOrder() {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        dialog.setCancelable(false);
        dialog.show();
        try {
            // Gson turns the cart entities into a JSON array using the declared list type. Its
            // string form is sent as the productJsonString field, so the server receives each
            // row's TblCartProducts fields under Gson's names.
            JsonArray jsonArray = new Gson().toJsonTree(productArrayList,
                    new TypeToken<List<TblCartProducts>>() {
                    }.getType()).getAsJsonArray();

            // The request is a flat string map: numbers go as their String.valueOf text, and the
            // total is passed through Class_Global.round(..., 2) again here, separately from the
            // label.
            HashMap<String, String> userData = new HashMap<>();
            userData.put("empId", strEmpId);
            userData.put("totalQuantity", String.valueOf(grandQty));
            userData.put("grandTotal", String.valueOf(Class_Global.round(grandTotal, 2)));
            userData.put("orderType", strOrderType);
            userData.put("orderTypeId", strOrderTypeId);
            userData.put("productJsonString", jsonArray.toString());
            // enqueue runs the call asynchronously and Retrofit delivers the callbacks later on
            // the main thread, so meanwhile only the dialog holds the user on this screen.
            MyRetrofit.getRetrofitAPI().placeOrder(userData).enqueue(new Callback<BaseRetroResponse<String>>() {
                @Override
                public void onResponse(@NonNull Call<BaseRetroResponse<String>> call, @NonNull Response<BaseRetroResponse<String>> response) {
                    dialog.dismiss();
                    try {
                        // Success needs a non-null body, a true status and a result equal to
                        // "success". Only then is the cart table cleared and the home activity
                        // started, so the next visit begins with an empty cart.
                        if (response.body() != null && response.body().getStatus() && response.body().getResult().equals("success")) {
                            clearCartProducts();
                            Intent intent = new Intent(getActivity(), Act_Home.class);
                            startActivity(intent);
                            Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        } else
                        {
                            Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(@NonNull Call<BaseRetroResponse<String>> call, @NonNull Throwable t) {
                    // Transport failure leaves the cart untouched and shows only the generic error
                    // toast, so the user can retry from the same list.
                    dialog.dismiss();
                    Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            dialog.dismiss();
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds each cart row with add, subtract and delete controls. Each control changes the entity
     * taken from productArrayList at bind time, persists it, and refreshes the totals.
     */
    private class ProductRecyclerAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {
        @Override
        public RecyclerViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_cart, parent, false);
            return new RecyclerViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, int position) {
            // product is captured by the click listeners below, so they act on this entity object;
            // rebinding the holder sets new listeners.
            final TblCartProducts product = productArrayList.get(position);
            // Shown as the name followed by the packing size in parentheses, e.g. "Seed (1 kg)".
            holder.tvProductName.setText(String.format("%s (%s)", product.getProductName(), product.getPackingSize()));

            holder.tvQty.setText(String.valueOf(product.getQuantity()));

            holder.imgAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The line total is recomputed from MRP rather than incremented. For example,
                    // MRP 50 at quantity 2 becomes quantity 3 with total 150, and that float
                    // product is stored as the row's totalAmount.
                    int qty = product.getQuantity() + 1;
                    float price = product.getMrp() * qty;

                    product.setQuantity(qty);
                    product.setTotalAmount(price);

                    holder.tvQty.setText(String.valueOf(product.getQuantity()));
                    try {
                        product.setQuantity(qty);
                        product.setTotalAmount(price);
                        // Only this row is written back and only the totals label is refreshed.
                        // The quantity text was already set above, so the list is not re-notified.
                        tblCartProductsDao.update(product);
                        setGrandTotal();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            holder.imgMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The decrement uses the same MRP-times-quantity rule, e.g. MRP 50 at quantity
                    // 1 becomes quantity 0 with total 0.
                    int qty = product.getQuantity() - 1;
                    float price = product.getMrp() * qty;

                    product.setQuantity(qty);
                    product.setTotalAmount(price);

                    holder.tvQty.setText(String.valueOf(product.getQuantity()));

                    // Reaching zero deletes the row by product id and reloads the whole list,
                    // which recomputes the totals and leaves the screen if the cart is now empty.
                    // Any other count is an in-place update, as with the add button.
                    if (qty == 0) {
                        try {
                            tblCartProductsDao.deleteByKey(product.getProductId());
                            getProductsInCart();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else
                    {
                        try {
                            product.setQuantity(qty);
                            product.setTotalAmount(price);
                            tblCartProductsDao.update(product);
                            setGrandTotal();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            holder.imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deletion asks first: Yes deletes by product id and reloads the list, and No
                    // just closes the dialog.
                    new AlertDialog.Builder(getActivity()).setMessage("Are you sure you want to delete?").setCancelable(
                            false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int id) {
                            try {
                                tblCartProductsDao.deleteByKey(product.getProductId());
                                getProductsInCart();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int id) {

                        }
                    }).show();

                }
            });
        }

        @Override
        public int getItemCount() {
            return (productArrayList != null) ? productArrayList.size() : 2;
        }
    }

    /**
     * Holds the row views, looked up once from list_item_cart, so binding needs no further
     * lookups.
     */
    private class RecyclerViewHolder extends RecyclerView.ViewHolder {

        ImageView imgDelete, imgMinus, imgAdd;
        TextView tvProductName, tvQty;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            imgDelete = itemView.findViewById(R.id.imgDelete);
            tvProductName = itemView.findViewById(R.id.tvProductName);
            imgMinus = itemView.findViewById(R.id.imgMinus);
            tvQty = itemView.findViewById(R.id.tvQty);
            imgAdd = itemView.findViewById(R.id.imgAdd);
        }
    }

    /**
     * Removes every cart row and is called only after the server reports success. Failures are
     * logged and leave the rows in place.
     */
    private void clearCartProducts() {
        try {
            tblCartProductsDao.deleteAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
