/*
 * Holds a vehicle type with its id, admin id, admin rate, opening or closing kilometres and a
 * travelling type. Every field except travellingType is read-only outside this package, and
 * toString gives just the vehicle type.
 */
package com.torridor.model;

import androidx.annotation.NonNull;

public class Vehicle {
    String fld_vehicle_type_id;
    String fld_vehicle_type;
    String fld_vehicle_type_id_admin;

    public String getFld_vehicle_rate_admin() {
        return fld_vehicle_rate_admin;
    }

    String fld_vehicle_rate_admin;
    String fld_opening_closing_km;
    String travellingType;

    public String getTravellingType() {
        return travellingType;
    }

    /**
     * travellingType is the only value a caller outside the package can change.
     */
    public void setTravellingType(String travellingType) {
        this.travellingType = travellingType;
    }

    public String getFld_vehicle_type_id_admin() {
        return fld_vehicle_type_id_admin;
    }

    public String getFld_vehicle_type_id() {
        return fld_vehicle_type_id;
    }

    public String getFld_vehicle_type() {
        return fld_vehicle_type;
    }

    public String getFld_opening_closing_km() {
        return fld_opening_closing_km;
    }

    @NonNull
    @Override
    public String toString() {
        return fld_vehicle_type;
    }

}
