/*
 * Holds a district id and name together with its list of talukas, all set once by the constructor;
 * toString returns the name.
 */
package com.torridor.model;

import java.util.ArrayList;

public class Model_Spinner_District {

    private String district_id;
    private String district_name;

    public ArrayList<Model_Spinner_Taluka> getTalukaList() {
        return talukaList;
    }

    private ArrayList<Model_Spinner_Taluka> talukaList;

    public Model_Spinner_District(String district_id, String district_name, ArrayList<Model_Spinner_Taluka> talukaList) {
        this.district_id = district_id;
        this.district_name = district_name;
        // The list is stored as given, not copied, so changes made to it elsewhere show through
        // getTalukaList.
        this.talukaList = talukaList;
    }

    public String getDistrict_id() {
        return district_id;
    }

    public String getDistrict_name() {
        return district_name;
    }

    @Override
    public String toString() {
        return district_name;
    }
}
