/*
 * Collects the values of one product line to be saved. Name, package, id, rate and discount come
 * through the constructor, while quantity, amount and extra discount are set afterwards.
 */
package com.torridor.model;

public class ProductSave {

    String productName;
    /**
     * Quantity, amount and extra discount have setters but no getters here. All amounts are
     * Strings, so no arithmetic happens in this class.
     */
    String productQty;
    String productPackageName;
    long productId;
    String productAmount;
    String productRate;
    String productDiscount;
    String productExtraDiscount;

    public ProductSave(String productName, String productPackageName, long productId, String productRate, String productDiscount) {
        this.productName = productName;
        this.productPackageName = productPackageName;
        this.productId = productId;
        this.productRate = productRate;
        this.productDiscount = productDiscount;
    }

    public void setProductExtraDiscount(String productExtraDiscount) {
        this.productExtraDiscount = productExtraDiscount;
    }

    public void setProductAmount(String productAmount) {
        this.productAmount = productAmount;
    }

    public String getProductDiscount() {
        return productDiscount;
    }

    public String getProductRate() {
        return productRate;
    }

    public void setProductQty(String productQty) {
        this.productQty = productQty;
    }

    public String getProductName() {
        return productName;
    }

    public String getProductPackageName() {
        return productPackageName;
    }
}
