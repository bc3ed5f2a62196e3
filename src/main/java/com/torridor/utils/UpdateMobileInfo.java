/*
 * Reports device details, push token, user id and position to the server, but only when any of
 * them differs from the values the server last accepted. The constructor collects the details,
 * compares them with those kept in the "MobileInfo" preferences and, if online, queues a Volley
 * POST. Only a reply containing "success" writes the new values back, so a failed or rejected send
 * is tried again at the next construction with the same data.
 */
package com.torridor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.torridor.Class_Global;

import java.util.HashMap;
import java.util.Map;

public class UpdateMobileInfo {
    private Context context;
    /**
     * Concatenation of the model, APK, API and OS strings, sent as one field.
     */
    private String mobileInfo = "";
    private String model = "";
    private String apkVersion = "";
    private String apiVersion = "";
    private String sdkVersion = "";
    private String firebaseToken = "";
    private String userId = "";
    /**
     * Preference file holding the last values the server accepted.
     */
    private String sharedPreferencesName = "MobileInfo";
    private double latitude;
    private double longitude;

    public UpdateMobileInfo(Context context, String userId, double latitude, double longitude) {
        this.context = context;
        this.userId = userId;
        this.latitude = latitude;
        this.longitude = longitude;
        // Must run before the comparisons below, since it fills the fields being compared.
        getMobileInfo();
        Class_ConnectionDetector detector = new Class_ConnectionDetector(context);
        // Missing keys read as "", so on first run every field differs and a send is attempted.
        SharedPreferences sharedPreferences = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE);
        String savedUserId = sharedPreferences.getString("userId", "").trim();
        String savedApkVersion = sharedPreferences.getString("apkVersion", "").trim();
        String savedApiVersion = sharedPreferences.getString("apiVersion", "").trim();
        String savedSdkVersion = sharedPreferences.getString("sdkVersion", "").trim();
        String savedFirebaseToken = sharedPreferences.getString("firebaseToken", "").trim();
        String savedLatitude = sharedPreferences.getString("latitude", "").trim();
        String savedLongitude = sharedPreferences.getString("longitude", "").trim();
        // Normalised so trim() below cannot throw; the Firebase token in particular may come back
        // null.
        if (apiVersion == null) {
            apiVersion = "";
        }
        if (sdkVersion == null) {
            sdkVersion = "";
        }
        if (firebaseToken == null) {
            firebaseToken = "";
        }
        apiVersion = apiVersion.trim();
        sdkVersion = sdkVersion.trim();
        firebaseToken = firebaseToken.trim();
        // Coordinates compare in their String.valueOf form, so 18.5 matches a stored "18.5" but
        // any change of position, however small, triggers a send.
        if (!userId.equals(savedUserId) || !apkVersion.equals(savedApkVersion) || !apiVersion.equals(savedApiVersion) || !sdkVersion.equals(savedSdkVersion) || !firebaseToken.equals(savedFirebaseToken) || !String.valueOf(latitude).equals(savedLatitude) || !String.valueOf(longitude).equals(savedLongitude)) {
            // When offline nothing is sent or saved, so the same check repeats next time.
            if (detector.isConnectingToInternet()) {
                updateMobileInfo();
            }
        }

    }


    private void updateMobileInfo() {

        // Form parameters come from getParams when the request is sent, using the fields filled by
        // getMobileInfo.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Class_Global.Base_Url+"updateMobileInfo",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (response != null) {
                            // Case-insensitive substring match, so any reply containing "success"
                            // in any letter case counts as accepted.
                            if (response.toLowerCase().contains("success")) {
                                // Saves exactly the values compared in the constructor, so an
                                // unchanged device skips the request next time.
                                SharedPreferences.Editor e = context.getSharedPreferences(sharedPreferencesName, Context.MODE_PRIVATE).edit();
                                e.putString("userId", userId);
                                e.putString("apkVersion", apkVersion);
                                e.putString("apiVersion", apiVersion);
                                e.putString("sdkVersion", sdkVersion);
                                e.putString("firebaseToken", firebaseToken);
                                e.putString("latitude", String.valueOf(latitude));
                                e.putString("longitude", String.valueOf(longitude));
                                e.commit();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                      error.toString();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("userId", userId);
                // The token goes out as "fcmId"; the APK, API and OS strings reach the server only
                // inside mobileInfo.
                params.put("fcmId", firebaseToken);
                params.put("mobileInfo", mobileInfo);
                params.put("mobileFlag", "android");
                params.put("latitude", String.valueOf(latitude));
                params.put("longitude", String.valueOf(longitude));
                return params;
            }

        };
        // 25-second timeout per attempt, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        ((App) context.getApplicationContext()).getRequestQueue().add(stringRequest);

    }

    /**
     * Fills model, apkVersion, apiVersion, firebaseToken, sdkVersion and mobileInfo; each lookup
     * has its own try, so one failure leaves that field at its previous value and the rest still
     * run.
     */
    public void getMobileInfo() {
        //Get Model Name
        try {

            String manufacturer = Build.MANUFACTURER;
            String modelName = Build.MODEL;
            // Case-sensitive prefix check avoids repeating the maker: maker "ABC" with model "ABC
            // 5" or with model "5" both give "MODEL_ABC 5".
            if (modelName.startsWith(manufacturer)) {
                model = "MODEL_" + modelName;
            } else {
                model = "MODEL_" + manufacturer + " " + modelName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Get APK Version
        try {

            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = pInfo.versionName;
            apkVersion = "#APK_" + version;
        } catch (Exception e) {
            e.printStackTrace();
        }
        //Get API Version
        try {

            // For example SDK level 29 gives "#API_29".
            apiVersion = "#API_" + String.valueOf(Build.VERSION.SDK_INT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Get FCM Token
        try {
            firebaseToken = FirebaseInstanceId.getInstance().getToken();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            sdkVersion = "#OS_" + Build.VERSION.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Result looks like "MODEL_ABC 5#APK_1.0#API_29#OS_10"; the token is never part of it.
            mobileInfo = model + apkVersion + apiVersion + sdkVersion;
        }catch(Exception e){
            e.printStackTrace();
        }

    }
}
