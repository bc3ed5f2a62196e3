/*
 * Shows product categories in a two-column grid, with the data taken either from a server POST or
 * from a response cached in the "Torridor" SharedPreferences. init picks the source from the
 * isGetProduct flag. getCategoryProduct fetches the JSON over Volley, passes it to
 * ParseJSON_category_product, then caches it and clears the flag once at least one category was
 * parsed. The parser fills the shared MyArrList_category_details list and then does one of three
 * things: it opens the product details screen directly when there is exactly one category, shows
 * the grid through CategoryAdapter, or pops the back stack when nothing was parsed. Tapping a grid
 * cell opens the product list for that category.
 */
package com.torridor.making;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torridor.Class_Global;
import com.torridor.R;
import com.torridor.model.ProductCategory;
import com.torridor.model.ProductDetails;
import com.torridor.utils.App;
import com.torridor.utils.Class_ConnectionDetector;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_Category_Product extends Fragment {

    View rootview;
    /**
     * Parsed categories. The parser fills this list and CategoryAdapter reads the same list
     * object, so they share it by reference.
     */
    ArrayList<ProductCategory> MyArrList_category_details;
    RecyclerView rv_category;
    ProgressDialog dialog;
    TextView tvCategoryName;
    Class_ConnectionDetector cd;
    String products;
    CategoryAdapter categoryArrayAdapter;

    ImageView imgShare;
    /**
     * Mirrors the stored flag. It defaults to true, so the first launch, with no stored key,
     * fetches from the network.
     */
    boolean isGetProduct;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.xml_category_crop, container, false);
        // init must run after rootview is assigned, because it looks up rv_category and
        // tvCategoryName inside it.
        init();

        return rootview;
    }

    /**
     * Switches the activity's app bar to show the logo instead of the text title, then loads
     * categories from the network or from the cache.
     */
    public void init() {
        getActivity().findViewById(R.id.ll_appbar).setVisibility(View.VISIBLE);
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Torridor", Context.MODE_PRIVATE);
        isGetProduct = sharedPreferences.getBoolean("isGetProduct", true);
        getActivity().findViewById(R.id.ll_menu).setVisibility(View.VISIBLE);
        ImageView imageView = getActivity().findViewById(R.id.ivlogo);
        imageView.setVisibility(View.VISIBLE);
        TextView textView = getActivity().findViewById(R.id.tv_logo);
        textView.setVisibility(View.GONE);
        MyArrList_category_details = new ArrayList<>();
        rv_category = rootview.findViewById(R.id.rv_category);
        tvCategoryName = rootview.findViewById(R.id.tvCategoryName);
        cd = new Class_ConnectionDetector(getActivity());
        tvCategoryName.setText("Product Category");
        // Download once, afterwards use the cached response
        if (isGetProduct) {
            // On a first run without a connection nothing is requested and no message is shown, so
            // the grid stays empty.
            if (cd.isConnectingToInternet())
                getCategoryProduct();
        } else {
            // A missing cache gives "", which makes the JSONArray constructor throw. The parser
            // catches this, finds the list empty, shows a toast and pops the back stack.
            products = sharedPreferences.getString("products", "");
            ParseJSON_category_product(products);
        }


    }

    /**
     * Shows a blocking dialog, POSTs to the category endpoint with an empty body, and on success
     * both parses and caches the raw response.
     */
    private void getCategoryProduct() {
        // The dialog is held in a final local so that both callbacks can dismiss it.
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        // It cannot be cancelled, so the user waits until one of the callbacks dismisses it.
        dialog.setCancelable(false);
        dialog.show();

        StringRequest MyStringRequest = new StringRequest(Request.Method.POST, Class_Global.Base_Url + "get_category_product_details", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.dismiss();
                // If the fragment is detached, parsing and caching are skipped, because both of
                // them need getActivity().
                if (getActivity() == null) return;
                // Parsing runs before the cache is written, so the isEmpty check below reflects
                // this response.
                ParseJSON_category_product(response);
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("Torridor", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("products", response);
                // The flag stays true when nothing parsed. For example, a response of "[]" leaves
                // the list empty, so the next launch fetches again instead of reusing an empty
                // cache.
                editor.putBoolean("isGetProduct", MyArrList_category_details.isEmpty());
                // commit writes synchronously on the main thread, so the cache is stored before
                // the callback returns.
                editor.commit();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                if (getActivity() == null) return;
                // On failure nothing is cached and the flag is left as it was, so a later visit
                // retries the request.
                Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<String, String>();

                return MyData;
            }
        };

        // Each attempt may take up to 25000 ms, using Volley's default retry count and backoff
        // multiplier.
        MyStringRequest.setRetryPolicy(new DefaultRetryPolicy(
                25000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The application context is cast to App to reach its shared request queue.
        RequestQueue MyRequestQueue = ((App) getActivity().getApplicationContext()).getRequestQueue();
        MyRequestQueue.add(MyStringRequest);
    }

    /**
     * Expects a JSON array of category objects, each holding a "product" array. Every field is
     * read with getString, which throws when a key is missing. Any exception stops parsing, and
     * the categories already added are kept.
     */
    private void ParseJSON_category_product(String response) {

        try {
            JSONArray JA = new JSONArray(response);

            // An empty array leaves the list untouched, so earlier parsed entries survive.
            if (JA.length() > 0) {
                // Clearing first prevents duplicates when parsing runs again on the same list.
                MyArrList_category_details.clear();

                for (int i = 0; i < JA.length(); i++) {
                    JSONObject JO = JA.getJSONObject(i);

                    JSONArray JAProduct = JO.getJSONArray("product");
                    ArrayList<ProductDetails> MyArrList_product_details = new ArrayList<>();

                    for (int j = 0; j < JAProduct.length(); j++) {
                        MyArrList_product_details.add(new ProductDetails(JAProduct.getJSONObject(j).getString("fld_product_id"),
                                JAProduct.getJSONObject(j).getString("fld_product_name"),
                                JAProduct.getJSONObject(j).getString("fld_product_path"),
                                JAProduct.getJSONObject(j).getString("fld_product_contents"),
                                JAProduct.getJSONObject(j).getString("fld_product_dosage"),
                                JAProduct.getJSONObject(j).getString("fld_product_short_details"),
                                JAProduct.getJSONObject(j).getString("fld_product_content_hindi"),
                                JAProduct.getJSONObject(j).getString("fld_product_content_marathi"),
                                JAProduct.getJSONObject(j).getString("fld_product_name_marathi"),
                                JAProduct.getJSONObject(j).getString("fld_product_name_hindi")));
                    }

                    // A category is added only after all of its products parse, so one bad product
                    // drops that category and every category after it.
                    MyArrList_category_details.add(new ProductCategory(JO.getString("fld_category_id"),
                            JO.getString("fld_category_name"),
                            JO.getString("fld_category_path"), MyArrList_product_details));

                }
            }
        } catch (Exception E) {
            E.printStackTrace();
        }

        if (MyArrList_category_details.size() > 0) {
            // With a single category the grid is skipped, and Fragment_ProductDetails opens
            // directly for entry 0.
            if(MyArrList_category_details.size() == 1){
                String category_id = MyArrList_category_details.get(0).getFld_category_id();
                String category_name = MyArrList_category_details.get(0).getFld_category_name();
                ArrayList<ProductDetails> product_details = MyArrList_category_details.get(0).getProduct();
                Bundle bundle = new Bundle();
                // The "crop_id" and "crop_name" keys carry the category id and name.
                bundle.putString("crop_id", category_id);
                bundle.putString("crop_name", category_name);
                bundle.putString("position", "0");
                Fragment_ProductDetails fragment_productDetails = new Fragment_ProductDetails();
                fragment_productDetails.setMyArrList_product_details(product_details);
                fragment_productDetails.setArguments(bundle);
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                // add places the details fragment on top of this one instead of replacing it, and
                // the back stack entry is named "Products".
                fragmentTransaction.add(R.id.content_frame, fragment_productDetails);
                fragmentTransaction.addToBackStack("Products");
                fragmentTransaction.commit();
            } else {
                rv_category.setHasFixedSize(true);
                // Two columns per row.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),2);
                categoryArrayAdapter = new CategoryAdapter(getActivity(), MyArrList_category_details);
                rv_category.setLayoutManager(gridLayoutManager);
                rv_category.setItemAnimator(new DefaultItemAnimator());
                rv_category.setAdapter(categoryArrayAdapter);
            }


        } else {
            Toast.makeText(getActivity(), "No Match Record Found", Toast.LENGTH_SHORT).show();
            // When nothing was parsed, popping the activity's back stack leaves the empty screen.
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Binds each category to a grid cell showing its name and image. A click opens that category's
     * product list.
     */
    private class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.MyViewHolder> {
        Context mContext;
        ArrayList<ProductCategory> MyArrList_category_details;

        public CategoryAdapter(Context mContext, ArrayList<ProductCategory> MyArrList_category_details) {
            this.MyArrList_category_details = MyArrList_category_details;
            this.mContext = mContext;
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_category, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            try{
                final String fld_product_category = MyArrList_category_details.get(position).getFld_category_name();
                final String fld_crop_id = MyArrList_category_details.get(position).getFld_category_id();
                String fld_category_path = MyArrList_category_details.get(position).getFld_category_path();

                final ArrayList<ProductDetails> productDetailsArrayList = MyArrList_category_details.get(position).getProduct();
                // Spaces in the stored file name become %20 so that the image URL is valid.
                String cat_path = fld_category_path.replaceAll(" ", "%20");

                // A blank path shows the noimage placeholder without making a network request.
                if (fld_category_path.trim().length() > 0) {
                    final String ImagePath = Class_Global.IMAGE_URL + "category/" + cat_path;
                    try {
                        // The spinner stays visible until Picasso reports success or failure.
                        holder.progressView.setVisibility(View.VISIBLE);
                        holder.ivCategory.setVisibility(View.VISIBLE);

                        Picasso.with(mContext).load(ImagePath).into(holder.ivCategory, new Callback() {
                            @Override
                            public void onSuccess() {
                                holder.progressView.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError() {
                                holder.progressView.setVisibility(View.GONE);
                                // When the load fails, the placeholder replaces whatever the view
                                // held before.
                                holder.ivCategory.setImageResource(R.mipmap.noimage);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    holder.ivCategory.setVisibility(View.VISIBLE);
                    holder.progressView.setVisibility(View.GONE);
                    holder.ivCategory.setImageResource(R.mipmap.noimage);
                }

                holder.tv_category_name.setText(fld_product_category);

                // The listener captures this row's id, name and product list, and pushes
                // Fragment_ProductList on top with a back stack entry.
                holder.llCategory.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("crop_id", fld_crop_id);
                        bundle.putString("crop_name", fld_product_category);
                        Fragment_ProductList fragment_productList = new Fragment_ProductList();
                        fragment_productList.setMyArrList_product(productDetailsArrayList);
                        fragment_productList.setArguments(bundle);
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        fragmentTransaction.add(R.id.content_frame, fragment_productList);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                    }
                });
            } catch (Exception e) {
                // An exception while binding is only logged.
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // Returns 0 rather than failing when no list was given.
            return MyArrList_category_details != null ? MyArrList_category_details.size() : 0;
        }

        /**
         * Caches the cell's view lookups so that binding does not search the layout again.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tv_category_name;
            ImageView ivCategory;
            LinearLayout llCategory;
            ProgressBar progressView;

            MyViewHolder(View itemView) {
                super(itemView);
                tv_category_name = itemView.findViewById(R.id.tv_category_name);
                ivCategory = itemView.findViewById(R.id.ivCategory);
                llCategory = itemView.findViewById(R.id.llCategory);
                progressView = itemView.findViewById(R.id.progressView);
            }
        }
    }
}
