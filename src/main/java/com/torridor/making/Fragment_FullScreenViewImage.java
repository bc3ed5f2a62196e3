/*
 * Shows one image full screen: the URL from the "imagePath" argument is loaded with Picasso while
 * a progress bar shows, with the noimage resource as fallback when loading fails.
 */
package com.torridor.making;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.torridor.R;

public class Fragment_FullScreenViewImage extends Fragment {

    View rootView;

    ImageView ivFullScreenImage;
    ProgressBar progressView;

    /**
     * Stays "" when there are no arguments or the path is null; that case ends at the noimage
     * fallback through onError or the catch.
     */
    String imagePath = "";

    public Fragment_FullScreenViewImage() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.xml_full_screen_image, container, false);

        Bundle bundle = getArguments();
        if (bundle != null && bundle.getString("imagePath") != null) {
            imagePath = bundle.getString("imagePath");
        }

        init();
        return rootView;
    }

    private void init() {
        ivFullScreenImage = rootView.findViewById(R.id.ivFullScreenImage);
        progressView = rootView.findViewById(R.id.progressView);

        // Only spaces are encoded: "my pic.jpg" becomes "my%20pic.jpg"; other characters pass
        // through unchanged.
        String url = imagePath.replaceAll(" ", "%20");

        try {
            progressView.setVisibility(View.VISIBLE);
            // Both callbacks hide the progress bar, so it shows only while a load is running.
            Picasso.with(getActivity()).load(url).into(ivFullScreenImage, new Callback() {
                @Override
                public void onSuccess() {
                    progressView.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    progressView.setVisibility(View.GONE);
                    ivFullScreenImage.setImageResource(R.mipmap.noimage);
                }
            });
        } catch (Exception e) {
            // Mirrors onError for errors thrown before Picasso's callback can run.
            e.printStackTrace();
            progressView.setVisibility(View.GONE);
            ivFullScreenImage.setImageResource(R.mipmap.noimage);
        }
    }
}
