/*
 * Shows the stored About Us HTML in a WebView, after retitling the host activity's header to
 * "About Us" and hiding its logo. The page comes only from SharedPreferencesGlobal, so a missing
 * or empty value leaves the WebView blank.
 */
package com.torridor.making;

import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torridor.R;
import com.torridor.utils.Class_ConnectionDetector;
import com.torridor.utils.SharedPreferencesGlobal;

public class Fragment_About_US extends Fragment {

    WebView webViewAboutUs;

    View rootview;
    String aboutUs;
    float fontSize;

    ImageView imgShare;

    boolean isCallAboutUs;

    Class_ConnectionDetector cd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.xml_about_us, container, false);

        cd = new Class_ConnectionDetector(getActivity());

        init();

        return rootview;
    }

    /**
     * Must run after rootview is inflated, because it looks up the WebView there. It must also run
     * while the fragment is attached, because it edits the activity's header views.
     */
    private void init() {

        ((TextView) getActivity().findViewById(R.id.tv_logo)).setText("About Us");
        getActivity().findViewById(R.id.ivlogo).setVisibility(View.GONE);

        webViewAboutUs = rootview.findViewById(R.id.webView);
        WebSettings webSettings = webViewAboutUs.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // getDimension returns a pixel value scaled for the screen density, which is truncated to
        // an int for the default font size.
        fontSize = getResources().getDimension(R.dimen.webview_text_size);
        webSettings.setDefaultFontSize((int) fontSize);

        String sendData = SharedPreferencesGlobal.getInstance(getActivity()).getAboutUsData();

        if (sendData != null && !sendData.isEmpty()) {
            // The HTML is Base64-encoded and loaded with the "base64" encoding, so characters such
            // as '#' or '%' in the text are not read as URL syntax by loadData.
            webViewAboutUs.loadData(Base64.encodeToString(sendData.getBytes(), Base64.NO_PADDING), "text/html", "base64");
        }
    }


}
