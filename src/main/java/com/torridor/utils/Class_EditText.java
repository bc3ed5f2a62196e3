/*
 * EditText that, when inflated from XML, loads a typeface from assets/fonts named by its custom
 * attribute and turns a trailing "*" in the hint into a red asterisk by passing the hint through
 * HTML. Instances created in code get no attributes and stay unchanged.
 */
package com.torridor.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.torridor.R;

public class Class_EditText extends AppCompatEditText {
    public Class_EditText(Context context) {
        super(context);
        init(null);
    }

    public Class_EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public Class_EditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.Class_EditText);
            // Index 0 is the first attribute declared in the styleable; it is null when the layout
            // does not set it, which keeps the default font.
            String ttfName = ta.getString(0);
            if (ttfName != null) {
                // use assets as root folder, so /assets/fonts/x.ttf would be just fonts/x.ttf
                Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + ttfName);
                setTypeface(tf);
            }
            CharSequence hintText = getHint();
            String hint = hintText != null ? hintText.toString() : null;
            if (hint != null && hint.length() > 0) {
                // Example: the hint "Email*" becomes "Email<font color=#ff0000>*</font>", shown as
                // Email followed by a red *. Any other markup in the hint is also interpreted as
                // HTML.
                if (hint.charAt(hint.length() - 1) == '*') {
                    hint = hint.substring(0, hint.length() - 1) + "<font color=#ff0000>*</font>";

                    setHint(Html.fromHtml(hint));
                }
            }
            // The TypedArray is recycled only after both the font and the hint have been read from
            // it.
            ta.recycle();
        }
    }
}
