/*
 * Wraps a response with a message, a boolean flag and a list of items of the type parameter, which
 * Gson fills from the JSON key result.
 */
package com.torridor.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GlobalRetroResponse<model> {
    public String getMessage() {
        return message;
    }

    public boolean isResponse() {
        return response;
    }

    public ArrayList<model> getModelArrayList() {
        return modelArrayList;
    }

    String message;
    boolean response;

    @SerializedName("result")
    public ArrayList<model> modelArrayList;
}
