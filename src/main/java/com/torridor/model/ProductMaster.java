/*
 * Holds one catalogue product with its translated names and contents, a list of ProductDetails
 * entries and a selected position among them. The id here is a long, while each ProductDetails
 * carries its own String id. Neither constructor fills productDetails, fld_category_id or
 * fld_product_mrp, and the class has no setter for them, so they stay null or 0 unless code in
 * this package writes the fields. Callers read the list through getProductDetails and record the
 * chosen entry through setSelectedProductPosition.
 */
package com.torridor.model;

import java.util.ArrayList;

public class ProductMaster {
    long fld_product_id;
    String fld_category_id;
    float fld_product_mrp;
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
    /**
     * Neither constructor assigns this list, so getProductDetails returns null until code in this
     * package sets the field.
     */
    ArrayList<ProductDetails> productDetails;
    /**
     * Starts at 0 and holds any int the caller stores. Nothing here checks it against the size of
     * productDetails, so a caller using it as an index must keep it within range.
     */
    int selectedProductPosition=0;

    /**
     * Builds a minimal entry with only id and name, so every other getter returns null or 0
     * afterwards.
     */
    public ProductMaster(long fld_product_id, String fld_product_name) {
        this.fld_product_id = fld_product_id;
        this.fld_product_name = fld_product_name;
    }

    public ProductMaster(long fld_product_id, String fld_product_name, String fld_product_path, String fld_product_contents,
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

    public int getSelectedProductPosition() {
        return selectedProductPosition;
    }

    public void setSelectedProductPosition(int selectedProductPosition) {
        this.selectedProductPosition = selectedProductPosition;
    }

    public String getFld_category_id() {
        return fld_category_id;
    }

    public float getFld_product_mrp() {
        return fld_product_mrp;
    }

    /**
     * Returns the held list itself rather than a copy, so changes made through it show up in this
     * object.
     */
    public ArrayList<ProductDetails> getProductDetails() {
        return productDetails;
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

    @Override
    public String toString() {
        return fld_product_name;
    }

    public long getFld_product_id() {
        return fld_product_id;
    }

    public String getFld_product_name() {
        return fld_product_name;
    }

    public void setFld_product_id(long fld_product_id) {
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
