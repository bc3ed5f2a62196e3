/*
 * Holds a category id and name with optional lists of subcategories and products; toString returns
 * the name, so the object displays as it.
 */
package com.torridor.model;

import java.util.ArrayList;

public class Category {

    int fld_category_id;
    String fld_category_name;
    /**
     * Both lists start null rather than empty, so callers must check for null before iterating
     * them.
     */
    ArrayList<Subcategory> subcategories = null;
    ArrayList<Product> products = null;

    public ArrayList<Product> getProducts() {
        return products;
    }

    public ArrayList<Subcategory> getSubcategories() {
        return subcategories;
    }

    public int getFld_category_id() {
        return fld_category_id;
    }

    public String getFld_category_name() {
        return fld_category_name;
    }

    @Override
    public String toString() {
        return fld_category_name;
    }
}
