/*
 * Declares the server endpoints as Retrofit calls, each one a POST whose path is appended to the
 * base URL given to the Retrofit builder. Most methods send a map of form fields, and replies are
 * parsed by the Gson converter into generic wrapper models holding a model, a list of models or a
 * string. Each returned Call does nothing until it is executed or enqueued.
 */
package com.torridor.utils;

import com.torridor.model.Bank;
import com.torridor.model.BaseRetroResponse;
import com.torridor.model.DealerName;
import com.torridor.model.Expenses;
import com.torridor.model.FarmerDetails;
import com.torridor.model.GlobalRetroResponse;
import com.torridor.model.ProductCategory;
import com.torridor.model.ProductMaster;
import com.torridor.model.Vehicle;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RetrofitAPI {

    /**
     * Each map entry becomes one url-encoded form field in the request body.
     */
    @FormUrlEncoded
    @POST("getExpenses")
    Call<GlobalRetroResponse<Expenses>> getExpenses(@FieldMap Map<String, String> params);

    /**
     * Takes no parameters, so it has no form encoding and sends no fields.
     */
    @POST("getBankDetails")
    Call<BaseRetroResponse<ArrayList<Bank>>> getBankDetails();

    @FormUrlEncoded
    @POST("getFarmerDetails")
    Call<GlobalRetroResponse<FarmerDetails>> getFarmerList(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getProducts")
    Call<BaseRetroResponse<ArrayList<ProductCategory>>> getProductsForOrder(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getVehicleType")
    Call<BaseRetroResponse<ArrayList<Vehicle>>> getVehicleType(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getTalukaWiseOutletForOrder")
    Call<BaseRetroResponse<ArrayList<DealerName>>> get_dealer_details_new(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("getProductDetailRates")
    Call<BaseRetroResponse<ArrayList<ProductMaster>>> getProductDetailRates(@FieldMap Map<String, String> params);

    /**
     * The reply payload inside the wrapper is read as a plain string.
     */
    @FormUrlEncoded
    @POST("placeOrder")
    Call<BaseRetroResponse<String>> placeOrder(@FieldMap Map<String, String> params);
}
