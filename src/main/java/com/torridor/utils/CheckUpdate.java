/*
 * Asks a version service whether a newer release exists and offers the store page if one does. The
 * constructor reads the last check time from the "checkUpdate" preferences and posts the package
 * name only when more than an hour has passed. The reply is expected in the form "version#flag".
 * When the version equals the installed versionName, the time is saved. Otherwise a non-cancelable
 * dialog appears, and a flag of "1" removes the NOT NOW button and finishes the activity after
 * YES. The time is saved only on a match, a blank version or NOT NOW, so failures and YES leave it
 * unchanged and the next construction checks again.
 */
package com.torridor.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class CheckUpdate {
    /**
     * Used both to build the dialog and to start the store intents.
     */
    private Context context;
    /**
     * Finished only when the reply marks the update as mandatory.
     */
    private Activity activity;

    public CheckUpdate(Context con, Activity act) {
        context = con;
        activity = act;
        SharedPreferences sp = context.getSharedPreferences("checkUpdate", Context.MODE_PRIVATE);
        // The default of 0 means the very first construction always runs a check.
        long lastUpdateTime = sp.getLong("lastUpdateTime", 0);
        long currentTime = System.currentTimeMillis();
        // 1000*60*60 is 3,600,000 ms; with a saved time t, the check runs only once the current
        // time is past t + 3,600,000.
        if (lastUpdateTime + (1000 * 60 * 60) < currentTime) {
            checkAppVersion();
        }
    }

    private void checkAppVersion() {
        try {
            // Declared final so the anonymous getParams below can capture it.
            final String appID = context.getApplicationContext().getPackageName();

            StringRequest postRequest = new StringRequest(Request.Method.POST, "http://appversion.example/mobileapp/MobileAppCheckVersion.php?action=checkUpdate", new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                    try {
                        if (response != null) {
                            // Trimming and removing quotes lets a JSON-quoted reply such as
                            // "\"2.1#1\"" be read as 2.1#1.
                            response = response.trim();
                            if (response.length() > 0) {
                                response = response.replaceAll("\"", "");
                                // Example: "2.1#1" splits into ["2.1","1"], giving newVersionCode
                                // "2.1" and showUpdate true; a reply without "#" does nothing and
                                // saves no time.
                                String[] info = response.split("#");

                                if (info.length >= 2) {
                                    String newVersionCode = info[0];
                                    boolean showUpdate = false;
                                    // Any flag other than "1", after trimming, makes the update
                                    // optional.
                                    if (info[1].trim().equals("1")) {
                                        showUpdate = true;
                                    }

                                    displayUpdateDialog(newVersionCode, showUpdate);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                // Errors are ignored and no time is saved, so the next construction tries again.
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // The service identifies the app by its package name.
                    params.put("packageName", appID);
                    return params;
                }
            };

            // Each attempt waits up to 25 seconds, with Volley's default retry count and backoff.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            ((App) context.getApplicationContext()).getRequestQueue().add(postRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void displayUpdateDialog(String newVersionCode, boolean showUpdate) {
        try {
            final String appID = context.getApplicationContext().getPackageName();


            // A blank or missing version is treated as up to date and starts a new hour.
            if (newVersionCode != null && newVersionCode.trim().length() > 0) {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                String versionName = pInfo.versionName;
                // Compares against versionName as trimmed strings, so "2.1" and "2.10" differ, and
                // any mismatch shows the dialog, whichever version is higher.
                if (newVersionCode.trim().equals(versionName.trim())) {
                    saveLastUpdateTime();
                } else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle("App Update Available");
                    // Non-cancelable, so back and outside taps cannot dismiss it; only the buttons
                    // close it.
                    builder.setCancelable(false);
                    builder.setMessage("You are using " + versionName + " version\n" + newVersionCode + " version is available\nDo you want to download it?");
                    final boolean finalShowUpdate = showUpdate;
                    builder.setPositiveButton("YES",
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog,
                                        int which) {
                                    try {
                                        try {
                                            // Tries the store app's market scheme first and falls
                                            // back to the web page when no activity can handle it.
                                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appID)));
                                        } catch (ActivityNotFoundException anfe) {
                                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                                    .parse("http://play.google.com/store/apps/details?id=" + appID)));
                                        }
                                        // For a mandatory update the activity closes after the
                                        // store opens; YES never saves the time, so the dialog
                                        // returns on the next check.
                                        if (finalShowUpdate)
                                            activity.finish();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                    // NOT NOW exists only for optional updates, and it saves the time so no check
                    // runs for the next hour.
                    if (!showUpdate) {
                        builder.setNegativeButton("NOT NOW",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface dialog,
                                            int which) {
                                        saveLastUpdateTime();
                                    }
                                });
                    }
                    builder.show();
                }
            } else {
                saveLastUpdateTime();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Public so callers can also postpone checks; commit writes synchronously.
     */
    public void saveLastUpdateTime() {
        SharedPreferences sp = context.getSharedPreferences("checkUpdate", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("lastUpdateTime", System.currentTimeMillis());
        editor.commit();
    }
}
