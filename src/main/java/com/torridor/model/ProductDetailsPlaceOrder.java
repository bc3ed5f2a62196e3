/*
 * Holds only the package-level ordering fields of a product: unit, packing, tax and rate values,
 * plus a quantity and total that callers set. The rate fields have getters only, so quantity and
 * totalAmount are the only values that can change from outside the package.
 */
package com.torridor.model;

public class ProductDetailsPlaceOrder {
    long fld_product_details_id;
    String fld_unit;
    String fld_unit_id;
    String fld_qty;
    String fld_packing;
    String fld_gst_per;
    String fld_basic_rate;
    String fld_mrp;
    String fld_units_per_cas;
    float fld_rate_with_gst;
    int quantity;
    float totalAmount;

    public int getQuantity() {
        return quantity;
    }

    /**
     * Does not touch totalAmount, so a caller changing the quantity sets the matching total
     * separately.
     */
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public float getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(float totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getFld_unit() {
        return fld_unit;
    }

    public long getFld_product_details_id() {
        return fld_product_details_id;
    }

    public String getFld_qty() {
        return fld_qty;
    }

    public String getFld_packing() {
        return fld_packing;
    }

    public String getFld_unit_id() {
        return fld_unit_id;
    }

    public String getFld_gst_per() {
        return fld_gst_per;
    }

    public String getFld_basic_rate() {
        return fld_basic_rate;
    }

    public float getFld_rate_with_gst() {
        return fld_rate_with_gst;
    }

    public String getFld_mrp() {
        return fld_mrp;
    }

    public String getFld_units_per_cas() {
        return fld_units_per_cas;
    }
}
