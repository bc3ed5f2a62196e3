/*
 * Id-and-name pair for a product, both fixed by the constructor, with no setters.
 */
package com.torridor.model;

public class ServiceCallProduct {
    String fld_product_id;
    String fld_product_name;

    public ServiceCallProduct(String fld_product_id, String fld_product_name) {
        this.fld_product_id = fld_product_id;
        this.fld_product_name = fld_product_name;
    }

    public String getFld_product_id() {
        return fld_product_id;
    }

    public String getFld_product_name() {
        return fld_product_name;
    }

    @Override
    public String toString() {
        return fld_product_name == null ? "" : fld_product_name;
    }
}
