/*
 * Holds one product row: its translated names and contents, the pricing and unit fields of one
 * package size, and an order quantity and total. Every field is package-private. The text fields
 * have getters and most have setters, while the pricing and unit fields have only getters, so
 * outside this package they can be read but not changed. Neither constructor sets a pricing field,
 * so those start as null or zero. quantity and totalAmount are the ordering state callers can
 * change.
 */
package com.torridor.model;

public class ProductDetails {
    /**
     * Identifier kept as a String here, unlike the long fld_product_details_id below and the long
     * id in ProductMaster.
     */
    String fld_product_id;
    String fld_product_name;
    String fld_product_path;
    String fld_product_technical_details;
    String fld_product_contents;
    String fld_product_dosage;
    String fld_product_short_details;
    String fld_product_content_hindi;
    String fld_product_content_marathi;
    String fld_product_name_marathi;
    String fld_product_name_hindi;
    long fld_product_details_id;
    String fld_unit;
    String fld_unit_id;
    String fld_qty;
    String fld_packing;
    /**
     * GST percentage, basic rate, MRP and units per case are Strings, so callers must parse them
     * before any arithmetic, while the rate with GST is already a float.
     */
    String fld_gst_per;
    String fld_basic_rate;
    String fld_mrp;
    String fld_units_per_cas;
    float fld_rate_with_gst;
    /**
     * Ordering state: both start at 0, and neither is derived from the other or from the rates in
     * this class.
     */
    int quantity;
    float totalAmount;


    public int getQuantity() {
        return quantity;
    }

    /**
     * Stores the count as given and does not recompute totalAmount, so a caller that changes
     * quantity must also call setTotalAmount.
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


    public String getFld_product_content_hindi() {
        return fld_product_content_hindi;
    }

    public void setFld_product_content_hindi(String fld_product_content_hindi) {
        this.fld_product_content_hindi = fld_product_content_hindi;
    }

    public String getFld_product_content_marathi() {
        return fld_product_content_marathi;
    }

    public void setFld_product_content_marathi(String fld_product_content_marathi) {
        this.fld_product_content_marathi = fld_product_content_marathi;
    }

    /**
     * Leaves every field except id and name null or zero, so every other getter returns null or 0
     * until setters fill it.
     */
    public ProductDetails(String fld_product_id, String fld_product_name) {
        this.fld_product_id = fld_product_id;
        this.fld_product_name = fld_product_name;
    }

    /**
     * Fills the descriptive and translated text fields only, while technical details, unit and
     * pricing stay unset. The parameter order differs from the field order: contents comes before
     * dosage, and the Marathi name before the Hindi one.
     */
    public ProductDetails(String fld_product_id, String fld_product_name, String fld_product_path, String fld_product_contents,
                          String fld_product_dosage, String fld_product_short_details, String fld_product_content_hindi,
                          String fld_product_content_marathi, String fld_product_name_marathi, String fld_product_name_hindi) {
        this.fld_product_id = fld_product_id;
        this.fld_product_name = fld_product_name;
        this.fld_product_path = fld_product_path;
        this.fld_product_contents = fld_product_contents;
        this.fld_product_dosage = fld_product_dosage;
        this.fld_product_short_details = fld_product_short_details;
        this.fld_product_content_hindi = fld_product_content_hindi;
        this.fld_product_content_marathi = fld_product_content_marathi;
        this.fld_product_name_marathi = fld_product_name_marathi;
        this.fld_product_name_hindi = fld_product_name_hindi;
    }

    @Override
    public String toString() {
        return fld_product_name;
    }

    public String getFld_product_id() {
        return fld_product_id;
    }

    public String getFld_product_name() {
        return fld_product_name;
    }

    public void setFld_product_id(String fld_product_id) {
        this.fld_product_id = fld_product_id;
    }

    public void setFld_product_name(String fld_product_name) {
        this.fld_product_name = fld_product_name;
    }

    public String getFld_product_path() {
        return fld_product_path;
    }

    public void setFld_product_path(String fld_product_path) {
        this.fld_product_path = fld_product_path;
    }

    public String getFld_product_technical_details() {
        return fld_product_technical_details;
    }

    public void setFld_product_technical_details(String fld_product_technical_details) {
        this.fld_product_technical_details = fld_product_technical_details;
    }

    public String getFld_product_contents() {
        return fld_product_contents;
    }

    public void setFld_product_contents(String fld_product_contents) {
        this.fld_product_contents = fld_product_contents;
    }

    public String getFld_product_dosage() {
        return fld_product_dosage;
    }

    public void setFld_product_dosage(String fld_product_dosage) {
        this.fld_product_dosage = fld_product_dosage;
    }

    public String getFld_product_short_details() {
        return fld_product_short_details;
    }

    public String getFld_product_name_marathi() {
        return fld_product_name_marathi;
    }

    public String getFld_product_name_hindi() {
        return fld_product_name_hindi;
    }
}
