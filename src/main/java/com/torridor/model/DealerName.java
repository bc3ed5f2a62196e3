/*
 * Holds an outlet's id, name, contact person and state, with Gson's SerializedName tying each
 * field to its JSON key.
 */
package com.torridor.model;

import com.google.gson.annotations.SerializedName;

public class DealerName {

    /**
     * The key fld_outlet_id is stored in outlet_id; the annotation keeps that mapping even though
     * the names differ.
     */
    @SerializedName("fld_outlet_id")
    String outlet_id;
    @SerializedName("fld_outlet_name")
    String fld_outlet_name;
    @SerializedName("fld_outlet_person")
    String fld_outlet_person;

    public String getFld_outlet_state() {
        return fld_outlet_state;
    }

    @SerializedName("fld_outlet_state")
    String fld_outlet_state;

    public String getOutlet_id() {
        return outlet_id;
    }

    public String getFld_outlet_person() {
        return fld_outlet_person;
    }

    public String getFld_outlet_name() {
        return fld_outlet_name;
    }

    @Override
    public String toString() {
        // Display text is the name followed by the person in parentheses, e.g. name A and person B
        // give "A ( B )"; a null part prints as null.
        return fld_outlet_name + " ( " + fld_outlet_person + " )";
    }
}
