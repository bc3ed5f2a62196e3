/*
 * Holds display data for a product. Each of the three constructors fills a different subset of
 * fields: contents only; image, name and benefits; or image, name, technical details, contents and
 * dosage.
 */
package com.torridor.model;

public class Products {
    int image;
    String product_name;
    String technical_details;
    String contents;
    /**
     * No constructor assigns mode_of_application, application, compatibility or youtubelink, so
     * their getters return null unless code in this package writes the fields.
     */
    String mode_of_application;
    String application;
    String compatibility;
    /**
     * dosage is set by the five-argument constructor but has no getter in this class.
     */
    String[] dosage;
    String[] benefites;
    String[] youtubelink;

    public Products(String contents) {
        this.contents = contents;
    }

    public String[] getBenefites() {
        return benefites;
    }

    public int getImage() {
        return image;
    }

    public String getProduct_name() {
        return product_name;
    }

    public String getTechnical_details() {
        return technical_details;
    }


    public String getMode_of_application() {
        return mode_of_application;
    }

    public String getApplication() {
        return application;
    }


    public String getCompatibility() {
        return compatibility;
    }

    public Products(int image, String product_name, String[] benefites) {
        this.image = image;
        this.product_name = product_name;
        this.benefites = benefites;
    }

    public Products(int image, String product_name, String technical_details, String contents, String[] dosage) {
        this.image = image;
        this.product_name = product_name;
        this.technical_details = technical_details;
        this.contents = contents;
        this.dosage = dosage;
    }

    public String[] getYoutubelink() {
        return youtubelink;
    }
}
