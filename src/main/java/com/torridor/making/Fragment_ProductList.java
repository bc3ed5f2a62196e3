/*
 * Shows a two-column grid of products, whose list is handed in through setMyArrList_product,
 * titled with the "crop_name" argument. init restores the host activity's toolbar, logo and menu,
 * then attaches CategoryAdapter to the grid. When the list is empty it instead shows a toast and
 * pops itself off the back stack. Tapping a product opens Fragment_ProductDetails on top of this
 * screen, passing the same list and the tapped position so the details screen can look up that
 * entry.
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

import com.google.android.material.appbar.AppBarLayout;
import com.torridor.Class_Global;
import com.torridor.R;
import com.torridor.model.ProductCategory;
import com.torridor.model.ProductDetails;
import com.torridor.utils.Class_ConnectionDetector;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Fragment_ProductList extends Fragment {

    CategoryAdapter categoryArrayAdapter;
    View rootview;
    TextView tvCategoryName;
    Class_ConnectionDetector cd;
    ProgressDialog dialog;
    ArrayList<ProductCategory> MyArrList_category_details;
    boolean isGetProduct;
    RecyclerView rv_category;
    /**
     * Starts empty, so init sees no products unless the setter ran first. The adapter and the
     * click handler both use this same list.
     */
    ArrayList<ProductDetails> productDetailsArrayList = new ArrayList<>();

    /**
     * Call before the fragment is shown; the list reference is stored as it is.
     */
    public void setMyArrList_product(ArrayList<ProductDetails> myArrList) {
        productDetailsArrayList = myArrList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.xml_category_crop, container, false);
        init();
        return rootview;
    }

    public void init() {
        String crop_name = "";
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            crop_name = bundle.getString("crop_name");
        }
        // The shared host views are reset here because the details screen hides the app bar and
        // the confirm screen shows a text title, and each screen sets them on entry.
        AppBarLayout ll_actionbar = getActivity().findViewById(R.id.ll_appbar);
        ll_actionbar.setVisibility(View.VISIBLE);
        SharedPreferences settings = getActivity().getSharedPreferences("Torridor", Context.MODE_PRIVATE);
        isGetProduct = settings.getBoolean("isGetProduct", true);
        TextView tvLogo = getActivity().findViewById(R.id.tv_logo);
        tvLogo.setVisibility(View.GONE);

        ImageView ivLogo = getActivity().findViewById(R.id.ivlogo);
        ivLogo.setVisibility(View.VISIBLE);

        LinearLayout llMenu = getActivity().findViewById(R.id.ll_menu);
        llMenu.setVisibility(View.VISIBLE);
        MyArrList_category_details = new ArrayList<>();
        rv_category = rootview.findViewById(R.id.rv_category);
        tvCategoryName = rootview.findViewById(R.id.tvCategoryName);
        tvCategoryName.setText(crop_name);
        cd = new Class_ConnectionDetector(getActivity());

        // Two columns, and setHasFixedSize tells RecyclerView that changes to the items do not
        // change its own size.
        if (productDetailsArrayList.size() > 0) {
            rv_category.setHasFixedSize(true);
            GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);

            categoryArrayAdapter = new CategoryAdapter(getActivity(), productDetailsArrayList);
            rv_category.setLayoutManager(mLayoutManager);
            rv_category.setItemAnimator(new DefaultItemAnimator());
            rv_category.setAdapter(categoryArrayAdapter);
        } else
        {
            // An empty list ends the screen straight after a short toast.
            Toast.makeText(getActivity(), "No Match Record Found", Toast.LENGTH_SHORT).show();
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Adapter over the list passed in at construction, which here is productDetailsArrayList
     * itself, so the item count and the bound rows come from one list.
     */
    private class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.MyViewHolder> {

        Context mContext;
        ArrayList<ProductDetails> productArrayList;

        public CategoryAdapter(Context pContext, ArrayList<ProductDetails> productArrayList) {
            this.productArrayList = productArrayList;
            mContext = pContext;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tv_product_name;
            ImageView iv_product;
            LinearLayout llCategory;
            ProgressBar progressView;

            MyViewHolder(View itemView) {
                super(itemView);
                tv_product_name = itemView.findViewById(R.id.tv_product_name);
                iv_product = itemView.findViewById(R.id.iv_product);
                llCategory = itemView.findViewById(R.id.llCategory);
                progressView = itemView.findViewById(R.id.progressView);
            }
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_product_new, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
            String ProductName = productArrayList.get(position).getFld_product_name();
            String productId = productArrayList.get(position).getFld_product_id();
            String productImage = productArrayList.get(position).getFld_product_path();
            // Spaces in the path are encoded, e.g. "a b.png" becomes "a%20b.png", while the blank
            // check below uses the raw path.
            String encodedImage = productImage.replaceAll(" ", "%20");

            // Each bind starts a Picasso load into the recycled ImageView with the spinner
            // visible. The callback hides the spinner and falls back to noimage on error, and
            // blank paths show the placeholder without a request.
            if (productImage.trim().length() > 0) {
                String imageUrl = Class_Global.IMAGE_URL + "products/" + encodedImage;
                try {
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.iv_product.setVisibility(View.VISIBLE);
                    Picasso.with(mContext).load(imageUrl).into(holder.iv_product, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.progressView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            holder.progressView.setVisibility(View.GONE);
                            holder.iv_product.setImageResource(R.mipmap.noimage);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else
            {
                holder.iv_product.setVisibility(View.VISIBLE);
                holder.progressView.setVisibility(View.GONE);
                holder.iv_product.setImageResource(R.mipmap.noimage);
            }
            holder.tv_product_name.setText(ProductName);

            // position is captured when the row is bound and sent as a string, which
            // Fragment_ProductDetails parses back into an index into the same list.
            holder.llCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("position", "" + position);
                    Fragment_ProductDetails fragment = new Fragment_ProductDetails();
                    fragment.setMyArrList_product_details(productDetailsArrayList);
                    fragment.setArguments(bundle);
                    // add rather than replace keeps this grid underneath, and addToBackStack lets
                    // the back action remove the details screen and reveal the grid again.
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.add(R.id.content_frame, fragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Null gives zero rows; otherwise there is one row per product.
            return (productDetailsArrayList != null) ? productDetailsArrayList.size() : 0;
        }
    }
}
