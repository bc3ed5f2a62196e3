/*
 * Shows one product's name, HTML description and image, picked by index from a list handed in
 * through setMyArrList_product_details and a "position" string argument. init reads that entry and
 * switches the host activity's toolbar to logo mode. It then loads the description into a WebView
 * and fetches the image with Picasso, showing a progress bar until the load succeeds or falls back
 * to a placeholder.
 */
package com.torridor.making;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.material.appbar.AppBarLayout;
import com.torridor.Class_Global;
import com.torridor.R;
import com.torridor.model.ProductDetails;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

import java.util.ArrayList;

public class Fragment_ProductDetails extends Fragment {

    View rootView;
    ImageView ivProduct;
    ProgressBar progressView;
    int selectedAdapterPosition;
    /**
     * Starts empty and is filled only by the setter before the fragment is added, and init treats
     * an empty list as the signal to leave.
     */
    ArrayList<ProductDetails> MyArrList_product_details = new ArrayList<>();
    WebView webProductDescription;
    String productImage;
    TextView tvEnglish, tvMarathi, tvHindi;
    TextView tvProductName;
    DiscreteScrollView recyclerViewProducts;
    Context context;
    View viewEnglish, viewMarathi, viewHindi;
    static Language SELECTED_LANGUAGE = Language.ENGLISH;

    /**
     * Must be called before the fragment is shown; the list is stored by reference.
     */
    public void setMyArrList_product_details(ArrayList<ProductDetails> myArrList_product_details) {
        MyArrList_product_details = myArrList_product_details;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.xml_product_details, container, false);
        context = getActivity();
        init();
        return rootView;
    }

    private void init() {
        // The position arrives as a string and is parsed with Integer.parseInt for each lookup, so
        // it must hold a valid index into the list.
        String pos = "";
        Bundle bundle = getArguments();
        if (bundle != null) {
            pos = bundle.getString("position");
        }
        if (MyArrList_product_details.isEmpty()) {
            // Recreated by the system: the list came only through the setter, so go back
            getActivity().getSupportFragmentManager().popBackStack();
            return;
        }

        String ProductName = MyArrList_product_details.get(Integer.parseInt(pos)).getFld_product_name();
        String product_description = MyArrList_product_details.get(Integer.parseInt(pos)).getFld_product_contents();
        productImage = MyArrList_product_details.get(Integer.parseInt(pos)).getFld_product_path();
        // Spaces are encoded so the file name can go into a URL, e.g. "seed pack.jpg" becomes
        // "seed%20pack.jpg".
        productImage = productImage.replaceAll(" ", "%20");

        ImageView ivLogo = getActivity().findViewById(R.id.ivlogo);
        ivLogo.setVisibility(View.VISIBLE);
        // The app bar is hidden on this screen, and the product list screen makes it visible again
        // when it initialises.
        AppBarLayout ll_actionbar = getActivity().findViewById(R.id.ll_appbar);
        ll_actionbar.setVisibility(View.GONE);
        TextView tvLogo = getActivity().findViewById(R.id.tv_logo);
        tvLogo.setVisibility(View.GONE);

        recyclerViewProducts = rootView.findViewById(R.id.recyclerViewProducts);

        tvProductName = rootView.findViewById(R.id.tvProductName);
        webProductDescription = rootView.findViewById(R.id.webProductDescription);
        ivProduct = rootView.findViewById(R.id.ivProduct);
        progressView = rootView.findViewById(R.id.progressView);
        tvProductName.setText(ProductName);
        // The description text is rendered as HTML in the WebView.
        webProductDescription.loadData(product_description, "text/html", "UTF-8");
        // A blank path skips the network and shows the noimage placeholder at once. Otherwise the
        // URL is Class_Global.IMAGE_URL plus "products/" plus the encoded name.
        if (productImage.trim().length() > 0) {
            String imageUrl = Class_Global.IMAGE_URL + "products/" + productImage;
            try {
                progressView.setVisibility(View.VISIBLE);
                ivProduct.setVisibility(View.VISIBLE);
                final ProgressBar progress = progressView;
                // Picasso loads asynchronously. On error the spinner is hidden and the placeholder
                // replaces the image.
                Picasso.with(getActivity()).load(imageUrl).into(ivProduct, new Callback() {
                    @Override
                    public void onSuccess() {
                        progress.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {
                        progress.setVisibility(View.GONE);
                        ivProduct.setImageResource(R.mipmap.noimage);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else
        {
            ivProduct.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
            ivProduct.setImageResource(R.mipmap.noimage);
        }
    }

    enum Language {
        MARATHI, HINDI, ENGLISH
    }
}
