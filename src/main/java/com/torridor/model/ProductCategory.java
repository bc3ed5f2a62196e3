/*
 * Holds a category id, name and path together with its list of product details, all set by the
 * constructor and read through getters.
 */
package com.torridor.model;

import java.util.ArrayList;

public class ProductCategory {

    String fld_category_name;
    String fld_category_path;
    String fld_category_id;
    private ArrayList<ProductDetails> product;

    /**
     * Parameter order is id, name, path, list, unlike the field declaration order; the list is
     * stored without copying.
     */
    public ProductCategory(String fld_category_id, String fld_category_name, String fld_category_path, ArrayList<ProductDetails> product) {
        this.fld_category_name = fld_category_name;
        this.fld_category_path = fld_category_path;
        this.fld_category_id = fld_category_id;
        this.product = product;
    }

    public String getFld_category_name() {
        return fld_category_name;
    }

    public String getFld_category_path() {
        return fld_category_path;
    }

    public String getFld_category_id() {
        return fld_category_id;
    }

    public ArrayList<ProductDetails> getProduct() {
        return product;
    }
}
