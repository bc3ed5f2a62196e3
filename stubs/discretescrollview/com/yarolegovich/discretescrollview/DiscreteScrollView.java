/*
 * Stand-in for com.yarolegovich:discrete-scrollview, which the Maven registry here does not serve.
 * A plain RecyclerView with the constructor that layout inflation calls; xml_product_details
 * declares one and Fragment_ProductDetails only looks it up.
 */
package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class DiscreteScrollView extends RecyclerView {

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
