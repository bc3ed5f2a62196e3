/*
 * Switches the activity's app bar from the logo to a "CONTACT US" title, then renders contact HTML
 * read from SharedPreferencesGlobal in a JavaScript-enabled WebView.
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

public class Fragment_Contact_Us extends Fragment {
    View rootview;
    WebView webViewContactUs;
    ImageView imgShare;
    Class_ConnectionDetector cd;
    float fontSize;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview =  inflater.inflate(R.layout.xml_about_us, container, false);
        cd = new Class_ConnectionDetector(getActivity());
        init();
        return rootview;
    }

    private void init() {
        TextView title = getActivity().findViewById(R.id.tv_logo);
        title.setVisibility(View.VISIBLE);
        title.setText("CONTACT US");
        ImageView imageView = getActivity().findViewById(R.id.ivlogo);
        imageView.setVisibility(View.GONE);
        webViewContactUs = rootview.findViewById(R.id.webView);
        WebSettings webSettings = webViewContactUs.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // getDimension returns pixels, and the cast truncates them, for example 16.5 becomes 16.
        fontSize = getResources().getDimension(R.dimen.webview_text_size);
        webSettings.setDefaultFontSize((int)fontSize);
        String data = SharedPreferencesGlobal.getInstance(getActivity()).getContactUsData();
        // Nothing is loaded when no data is stored, so the view stays blank. The HTML is sent
        // base64-encoded so that characters such as '#' or '%' in the markup are not read as URL
        // syntax.
        if(data != null && !data.isEmpty())
            webViewContactUs.loadData(Base64.encodeToString(data.getBytes(),Base64.NO_PADDING),
                    "text/html",
                    "base64");
    }
}
