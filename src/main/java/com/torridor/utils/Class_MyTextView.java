/*
 * TextView that, when inflated from XML, loads a typeface from assets/fonts named by its custom
 * attribute and turns a trailing "*" in the text set in the layout into a red asterisk by passing
 * that text through HTML. Only the text present at inflation is changed; text set later with
 * setText is shown as given.
 */
package com.torridor.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import com.torridor.R;

public class Class_MyTextView extends TextView {
    public Class_MyTextView(Context context) {
        super(context);

        init(null);
    }

    public Class_MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(attrs);
    }

    public Class_MyTextView(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);

        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.Class_MyTextView);
            // Index 0 is the first attribute in the styleable; null means the layout set no font,
            // so the default font is kept.
            String ttfName = ta.getString(0);
            if (ttfName != null) {
                // use assets as root folder, so /assets/fonts/x.ttf would be just fonts/x.ttf
                Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + ttfName);
                setTypeface(tf);
            }


            CharSequence text = getText();
            if (text != null) {
                String data = text.toString();

                if (data != null && data.length() > 0) {
                    if (data.charAt(data.length() - 1) == '*') {
                        // Example: "Name*" becomes "Name<font color=#ff0000>*</font>", shown as
                        // Name and a red *. The whole string is parsed as HTML, so other markup in
                        // it is rendered too.
                        data = data.substring(0, data.length() - 1) + "<font color=#ff0000>*</font>";

                        // Replaces the layout text with a Spanned, so getText afterwards returns
                        // styled text, not the original string.
                        setText(Html.fromHtml(data));
                    }
                }
            }
            // Recycled after both the font and the text are handled, since the array must not be
            // used after recycle.
            ta.recycle();
        }
    }
}
