/*
 * Builds one shared Retrofit service for the API interface on first use and returns that same
 * instance afterwards. A lenient Gson converter, an OkHttp client with five-minute connect and
 * read timeouts, and a logging interceptor are created once in static fields and reused by that
 * single Retrofit.
 */
package com.torridor.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.torridor.Class_Global;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MyRetrofit {

    /**
     * Lenient parsing lets Gson accept slightly malformed JSON instead of failing the call.
     */
    private static Gson gson = new GsonBuilder()
            .setLenient()
            .create();

    /**
     * BASIC level logs only the request and response lines with status and body size, at warning
     * level under the "Retro" tag.
     */
    private static HttpLoggingInterceptor interceptor =
            new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    Log.w("Retro",message);
                }
            }).setLevel(HttpLoggingInterceptor.Level.BASIC);


    private static okhttp3.OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.MINUTES)
            .readTimeout(5, TimeUnit.MINUTES)
            .addInterceptor(interceptor)
            .build();

    private static Retrofit retrofit= null;

    private static RetrofitAPI apiService = null;

    /**
     * Method is used to get api interface service of Retrofit
     * @return {@link #apiService}
     **/
    public static RetrofitAPI getRetrofitAPI()
    {

        // Both fields are null until the first call, so the builder runs once; every endpoint path
        // is then resolved against the base URL.
        if(retrofit==null || apiService==null){
            retrofit = new Retrofit.Builder()
                    .baseUrl(Class_Global.Base_Url)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();

            apiService = retrofit.create(RetrofitAPI.class);
        }
        return apiService;
    }

}
