/*
 * Holds a product's numeric id, name, packing, MRP, rate and discount, plus a selection flag that
 * is the only field with a setter.
 */
package com.torridor.model;

public class Product {

    long fld_product_id;
    String fld_product_name;
    String fld_packing;
    String fld_product_mrp;
    String fld_rate;
    String fld_discount;
    /**
     * isSelected starts false and changes only through setSelected; the price fields stay Strings,
     * so they must be parsed before any arithmetic.
     */
    boolean isSelected;

    public String getFld_discount() {
        return fld_discount;
    }

    public String getFld_rate() {
        return fld_rate;
    }

    public long getFld_product_id() {
        return fld_product_id;
    }

    public String getFld_packing() {
        return fld_packing;
    }

    public String getFld_product_name() {
        return fld_product_name;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public String getFld_product_mrp() {
        return fld_product_mrp;
    }
}
