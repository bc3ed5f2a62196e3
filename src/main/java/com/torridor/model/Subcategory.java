/*
 * Holds a subcategory id, its name and a list of Product objects, all read-only outside this
 * package; toString yields the name.
 */
package com.torridor.model;

import java.util.ArrayList;

public class Subcategory {
    String fld_subcategory_id;
    String fld_subcategory_name;
    ArrayList<Product> products;

    public ArrayList<Product> getProducts() {
        return products;
    }

    public String getFld_subcategory_id() {
        return fld_subcategory_id;
    }

    public String getFld_subcategory_name() {
        return fld_subcategory_name;
    }

    @Override
    public String toString() {
        return fld_subcategory_name;
    }

}
