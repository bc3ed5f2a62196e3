/*
 * Simple mutable holder for one row: an int image id, a product name and a description, each with
 * a setter and getter, starting as 0 or null.
 */
package com.torridor.model;

public class RowItem {
    int ImageId;
    String Product_Name;
    String Product_Description;

    public void setImageId(int imageId) {
        ImageId = imageId;
    }

    public int getImageId() {
        return ImageId;
    }

    public void setProduct_Name(String product_Name) {
        Product_Name = product_Name;
    }

    public void setProduct_Description(String product_Description) {
        Product_Description = product_Description;
    }

    public String getProduct_Name() {
        return Product_Name;
    }

    public String getProduct_Description() {
        return Product_Description;
    }

}
