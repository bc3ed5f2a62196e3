/*
 * Holds one farmer record mapped from JSON: names, meeting place, address and village, two mobile
 * numbers, email, category, state, district and taluka ids and names, nearby market, cattle,
 * aadhaar number, and one crop with its acreage, irrigation and product fields. Gson's
 * SerializedName ties each field to its JSON key, and several fields carry a Java name unlike
 * their key. There are only getters, all returning Strings, so outside code cannot change a record
 * once it is filled.
 */
package com.torridor.model;

import com.google.gson.annotations.SerializedName;

public class FarmerDetails {

    @SerializedName("fld_farmer_name")
    String fld_farmer_name;

    @SerializedName("fld_contact_person_name")
    String fld_contact_person_name;

    @SerializedName("fld_meeting_location")
    String fld_meeting_location;

    @SerializedName("fld_address")
    String fld_address;

    /**
     * The JSON key fld_city is stored as village and read through getVillage; no getter is named
     * after the city key.
     */
    @SerializedName("fld_city")
    String village;

    @SerializedName("fld_mobile_no")
    String fld_mobile_no;

    @SerializedName("fld_mobile_no2")
    String fld_mobile_no2;

    @SerializedName("fld_category_id")
    String fld_category_id;

    @SerializedName("fld_state_id")
    String state_id;

    @SerializedName("fld_dist_id")
    String dist_id;

    @SerializedName("fld_taluka_id")
    String taluka_id;

    /**
     * Name keys mix styles: stateName and talukaName are camel case while fld_dist_name keeps the
     * fld_ prefix, so each annotation must match its JSON key exactly.
     */
    @SerializedName("stateName")
    String state_name;

    @SerializedName("fld_dist_name")
    String dist_name;

    @SerializedName("talukaName")
    String taluka_name;

    @SerializedName("fld_category_name")
    String fld_category_name;

    /**
     * The key fld_farmer_id is read through getFarmerId.
     */
    @SerializedName("fld_farmer_id")
    String farmerId;

    @SerializedName("fld_market_nearby")
    String fld_market_nearby;

    public String getFld_aadhaar_no() {
        return fld_aadhaar_no;
    }

    public String getFld_market_nearby() {
        return fld_market_nearby;
    }

    @SerializedName("fld_cattle_id")
    String fld_cattle_id;

    @SerializedName("fld_cattle_count")
    String fld_cattle_count;

    @SerializedName("fld_aadhaar_no")
    String fld_aadhaar_no;

    @SerializedName("fld_email_id")
    String fld_email_id;

    /**
     * The crop, acreage, irrigation, current product and product fields are single Strings, so a
     * record carries one crop entry.
     */
    @SerializedName("fld_crop_id")
    String crop_id;

    @SerializedName("fld_acre")
    String acre;

    @SerializedName("fld_irrigation_id")
    String irrigation_id;

    @SerializedName("fld_current_product_used")
    String current_product_used;

    @SerializedName("fld_product_id")
    String product_id;

    public String getFld_cattle_id() {
        return fld_cattle_id;
    }

    public String getFld_cattle_count() {
        return fld_cattle_count;
    }

    public String getFld_contact_person_name() {
        return fld_contact_person_name;
    }

    public String getFld_meeting_location() {
        return fld_meeting_location;
    }

    public String getCrop_id() {
        return crop_id;
    }

    public String getAcre() {
        return acre;
    }

    public String getIrrigation_id() {
        return irrigation_id;
    }

    public String getCurrent_product_used() {
        return current_product_used;
    }

    public String getProduct_id() {
        return product_id;
    }

    public String getFarmerId() {
        return farmerId;
    }

    public String getVillage() {
        return village;
    }

    public String getFld_email_id() {
        return fld_email_id;
    }

    public String getFld_category_id() {
        return fld_category_id;
    }

    public String getState_id() {
        return state_id;
    }

    public String getDist_id() {
        return dist_id;
    }

    public String getTaluka_id() {
        return taluka_id;
    }

    public String getState_name() {
        return state_name;
    }

    public String getDist_name() {
        return dist_name;
    }

    public String getTaluka_name() {
        return taluka_name;
    }

    public String getFld_farmer_name() {
        return fld_farmer_name;
    }

    /**
     * Returns the same field as getFld_email_id, so both getters always agree.
     */
    public String getFld_email() {
        return fld_email_id;
    }

    public String getFld_category_name() {
        return fld_category_name;
    }

    public String getFld_address() {
        return fld_address;
    }

    public String getFld_mobile_no2() {
        return fld_mobile_no2;
    }

    public String getFld_mobile_no() {
        return fld_mobile_no;
    }

    @Override
    public String toString() {
        return fld_farmer_name;
    }
}
