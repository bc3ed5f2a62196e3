/*
 * Holds a state id and name and, when built with the three-argument constructor, its list of
 * districts; toString returns the name, so the object displays as it.
 */
package com.torridor.model;

import java.util.ArrayList;

public class Model_Spinner_State {

    private String state_id;
    private String state_name;
    private ArrayList<Model_Spinner_District> districtsList;

    public Model_Spinner_State(String state_id, String state_name, ArrayList<Model_Spinner_District> districtsList) {
        this.state_id = state_id;
        this.state_name = state_name;
        this.districtsList = districtsList;
    }

    /**
     * This constructor leaves districtsList null, so getDistrictsList returns null for states
     * built this way.
     */
    public Model_Spinner_State(String state_id, String state_name) {
        this.state_id = state_id;
        this.state_name = state_name;
    }

    public String getState_id() {
        return state_id;
    }

    public String getState_name() {
        return state_name;
    }

    public ArrayList<Model_Spinner_District> getDistrictsList() {
        return districtsList;
    }

    @Override
    public String toString() {
        return state_name;
    }
}
