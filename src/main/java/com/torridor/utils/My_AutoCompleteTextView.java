/*
 * Auto-complete text field that runs its filter for any input length, including empty text, so
 * suggestions can appear before anything is typed.
 */
package com.torridor.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class My_AutoCompleteTextView extends AutoCompleteTextView {

    public My_AutoCompleteTextView(Context context) {
        super(context);
    }

    public My_AutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public My_AutoCompleteTextView(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returning true bypasses the usual minimum-length threshold.
     */
    @Override
    public boolean enoughToFilter() {
        return true;
    }

    /**
     * Widened from protected to public so other classes can trigger filtering directly; behaviour
     * is unchanged.
     */
    @Override
    public void performFiltering(CharSequence text, int keyCode) {
        super.performFiltering(text, keyCode);
    }
}
