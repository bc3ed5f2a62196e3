/*
 * Application subclass that, when the process starts, opens the greenDAO database and keeps a
 * master and session for the rest of the app. If the connection check reports internet, it also
 * posts two requests through a shared Volley queue that is created on first use. The first request
 * compares four server update stamps with those saved in the "Torridor" preferences, sets an
 * isGet… flag for each stamp that changed, and stores the new stamp. The second request copies
 * organization details into the same preferences and into SharedPreferencesGlobal. Both replies
 * arrive asynchronously after onCreate has returned, and failures are only logged.
 */
package com.torridor.utils;

import android.app.Application;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.torridor.Class_Global;
import com.torridor.greendaodb.DaoMaster;
import com.torridor.greendaodb.DaoSession;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class App extends Application {

    /**
     * Set once by createDatabaseNormal during onCreate, so the getters return null only if they
     * are called before that.
     */
    private DaoMaster daoMaster;
    /**
     * Comes from a second DaoMaster that wraps the same SQLiteDatabase handle, not from the
     * daoMaster field.
     */
    private DaoSession daoSession;
    /**
     * Null until the first getRequestQueue call; the startup requests below and CheckUpdate both
     * go through it.
     */
    private RequestQueue requestQueue;

    public DaoMaster getDaoMaster() {
        return daoMaster;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    /** The one Volley queue of the app: every screen's requests share its dispatcher threads. */
    public RequestQueue getRequestQueue() {
        // Created on the first call rather than in onCreate, so callers need no set-up order;
        // later calls return the same instance.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }
        return requestQueue;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The database is opened before any network work, so daoSession is ready even on an
        // offline launch.
        createDatabaseNormal();

        // Connectivity is checked only here; an offline launch skips both refreshes, and this
        // class does not retry them.
        Class_ConnectionDetector cd = new Class_ConnectionDetector(App.this);
        if (cd.isConnectingToInternet()) {
            getProductUpdatedDate();
            getOrganizationDetails();
        }
    }

    private void createDatabaseNormal() {
        // Class_GlobalGREENDAO names the database file; getWritableDatabase creates or opens it
        // synchronously on the calling thread.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, Class_Global.GREENDAO, null);
        SQLiteDatabase db = helper.getWritableDatabase();
        daoMaster = new DaoMaster(db);
        daoSession = new DaoMaster(db).newSession();
    }

    private void getProductUpdatedDate() {
        try {
            String mURL = Class_Global.Base_Url + "getUpdatedDate";

            StringRequest postRequest = new StringRequest(Request.Method.POST, mURL, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    try {
                        JSONObject jsonobject = new JSONObject(response);
                        // get().toString() turns any JSON value into text, so JSONObject.NULL
                        // becomes "null"; a missing key throws, and because commit comes last, no
                        // flag or stamp is written.
                        String productUpdatedDate = jsonobject.get("maxDateProduct").toString();
                        String galleryUpdatedDate = jsonobject.get("maxDateGallery").toString();
                        String certificatesUpdatedDate = jsonobject.get("maxDateCertificates").toString();
                        String videoUpdatedDate = jsonobject.getString("maxDateVideo");
                        SharedPreferences shared = getSharedPreferences("Torridor", MODE_PRIVATE);

                        // Saved stamps default to "", so on first run every comparison differs and
                        // all four flags become true.
                        String updatedDate = shared.getString("productUpdatedDate", "");
                        String updatedDateGallery = shared.getString("galleryUpdatedDate", "");
                        String updatedDateCertificates = shared.getString("certificatesUpdatedDate", "");
                        String updatedDateVideo = shared.getString("videoUpdatedDate", "");
                        SharedPreferences.Editor edit = shared.edit();

                        // Example: saved "" and server "A" gives isGetProduct true and stores "A";
                        // a later reply of "A" leaves the flag untouched, since nothing here ever
                        // sets these flags back to false.
                        if (!(productUpdatedDate.equals(updatedDate))) {
                            edit.putBoolean("isGetProduct", true);
                            edit.putString("productUpdatedDate", productUpdatedDate);
                        }

                        if (!(galleryUpdatedDate.equals(updatedDateGallery))) {
                            edit.putBoolean("isGetGallery", true);
                            edit.putString("galleryUpdatedDate", galleryUpdatedDate);
                        }

                        if (!(certificatesUpdatedDate.equals(updatedDateCertificates))) {
                            edit.putBoolean("isGetCertificates", true);
                            edit.putString("certificatesUpdatedDate", certificatesUpdatedDate);
                        }

                        if (!(videoUpdatedDate.equals(updatedDateVideo))) {
                            edit.putBoolean("isGetVideo", true);
                            edit.putString("videoUpdatedDate", videoUpdatedDate);
                        }
                        // A single synchronous commit saves all changed flags and stamps together.
                        edit.commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    // On a network error the flags and stamps keep their previous values.
                    Log.e("VolleyError", error.toString());
                }
            }) {
                @Override
                protected Map<String, String> getParams() {

                    // No form fields are sent; the override only returns an empty map.
                    Map<String, String> params = new HashMap<String, String>();

                    return params;
                }
            };

            // Each attempt waits up to 60 seconds, with Volley's default retry count and backoff
            // multiplier.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // The request is only queued, so this returns immediately and onCreate does not wait
            // for it.
            getRequestQueue().add(postRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getOrganizationDetails() {
        try {
            String mURL = Class_Global.Base_Url + "getOrganizationDetails";

            StringRequest postRequest = new StringRequest(Request.Method.POST, mURL, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    try {

                        // Any missing key throws before anything is saved, so partial organization
                        // data is never written.
                        JSONObject jsonobject = new JSONObject(response);
                        String name = jsonobject.get("organizationName").toString();
                        String organizationAddress = jsonobject.get("organizationAddress").toString();
                        String organizationEmail = jsonobject.get("organizationEmail").toString();
                        String organizationContactNo = jsonobject.get("organizationContact").toString();
                        String organizationlat = jsonobject.get("organizationLat").toString();
                        String organizationlang = jsonobject.get("organizationLang").toString();
                        String organizationHome = jsonobject.get("organizationHome").toString();
                        String organizationContactUs = jsonobject.get("organizationContactUs").toString();
                        String organizationAboutUs = jsonobject.get("organizationAboutUs").toString();

                        // The three long text blocks go to SharedPreferencesGlobal, while the
                        // short fields below go to the "Torridor" preferences.
                        SharedPreferencesGlobal.getInstance(getApplicationContext()).saveContactUsData(organizationContactUs);
                        SharedPreferencesGlobal.getInstance(getApplicationContext()).saveAboutUsData(organizationAboutUs);
                        SharedPreferencesGlobal.getInstance(getApplicationContext()).saveHomeData(organizationHome);

                        SharedPreferences shared = getSharedPreferences("Torridor", MODE_PRIVATE);
                        SharedPreferences.Editor edit = shared.edit();
                        // Unlike the update stamps, these values are overwritten on every online
                        // launch, even when nothing changed.
                        edit.putString("organizationName", name);
                        edit.putString("organizationAddress", organizationAddress);
                        edit.putString("organizationEmail", organizationEmail);
                        edit.putString("organizationContact", organizationContactNo);
                        // Latitude and longitude are stored as strings, exactly as the server sent
                        // them.
                        edit.putString("organizationLat", organizationlat);
                        edit.putString("organizationLang", organizationlang);
                        edit.commit();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {

                    Log.e("VolleyError", error.toString());
                }
            }) {
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<String, String>();

                    return params;
                }
            };

            postRequest.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            getRequestQueue().add(postRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
