/*
 * Shows the login form inside the host activity, checks that the typed username and password are
 * not blank, and posts them with a device description to the server's user_login endpoint through
 * the app's shared Volley queue. onCreateView wires the views, asks for any missing storage, phone
 * and location permissions, and builds the device string in getMobileInfo before any tap can send
 * it. On a "success" status the reply's user and location settings are written to shared
 * preferences and copied into GetLocationUsingGoogleApi's static fields. Act_Home is then started
 * and the host activity finished. Any other status, or a failure, only shows a toast.
 */
package com.torridor.making;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.torridor.Class_Global;
import com.torridor.R;
import com.torridor.utils.App;
import com.torridor.utils.Class_ConnectionDetector;
import com.torridor.utils.GetLocationUsingGoogleApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Login extends Fragment {

    /**
     * Inflated layout of this fragment; init looks up the form fields here, while the title views
     * come from the host activity.
     */
    View rootView;

    /**
     * Connection check that sign_up consults before any request is sent.
     */
    Class_ConnectionDetector cd;

    ArrayList<HashMap<String, Object>> MyArrList_Login;

    /**
     * Kept as a field so both Volley callbacks can dismiss it; LoginUser creates a new one on each
     * call.
     */
    ProgressDialog dialog;

    /**
     * Trimmed form values set by sign_up and read later by getParams when Volley builds the
     * request body, so they must be filled before the request is queued.
     */
    String strUsername, strPassword;

    EditText etUsername, etPassword;
    Button btnLogin;

    /**
     * Request code for the permission request; because the request is made on the activity through
     * ActivityCompat, the result goes to the host activity's permission callback, not to this
     * fragment.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;

    public Fragment_Login() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.xml_login, container, false);

        cd = new Class_ConnectionDetector(getActivity());

        MyArrList_Login = new ArrayList<HashMap<String, Object>>();

        // init needs rootView to exist, and getMobileInfo runs here so mobileInfo is filled before
        // the login button can be pressed.
        init();
        allowPermissions();
        getMobileInfo();
        return rootView;
    }

    private void init() {
        // The title and logo views belong to the host activity's layout, so this fragment only
        // works in an activity whose layout has tv_logo and ivlogo.
        TextView tv_logo = getActivity().findViewById
                (R.id.tv_logo);
        tv_logo.setVisibility(View.VISIBLE);
        tv_logo.setText("LOGIN");

        ImageView ivlogo = getActivity().findViewById(R.id.ivlogo);
        ivlogo.setVisibility(View.GONE);

        etPassword = rootView.findViewById(R.id.etPassword);
        etUsername = rootView.findViewById(R.id.etUsername);

        btnLogin = rootView.findViewById(R.id.btnLogin);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sign_up();
            }
        });

    }

    /**
     * Checks the username first, so when both fields are blank only the username toast appears.
     * Input of only spaces trims to empty and counts as blank. LoginUser runs only when the
     * connection check passes.
     */
    public void sign_up() {
        strUsername = etUsername.getText().toString().trim();
        strPassword = etPassword.getText().toString().trim();

        if (strUsername.length() == 0) {
            Toast.makeText(getActivity(), "Please Enter Username", Toast.LENGTH_LONG).show();
        } else if (strPassword.length() == 0) {
            Toast.makeText(getActivity(), "Please Enter Password", Toast.LENGTH_LONG).show();
        } else {
            if (cd.isConnectingToInternet()) {
                LoginUser();
            }
        }
    }

    private void LoginUser() {

        // The dialog cannot be cancelled, so the screen stays blocked until one of the two
        // callbacks dismisses it.
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.setCancelable(false);
        dialog.show();

        // POST request whose form body comes from getParams below; the reply is handed over as a
        // raw string.
        StringRequest strRequest = new StringRequest(Request.Method.POST, Class_Global.Base_Url + "user_login",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is dismissed before the detach check so it closes even when
                        // the fragment has left its activity; the null check then stops the toast
                        // and preference work, which need a live activity.
                        dialog.dismiss();
                        if (getActivity() == null) return;
                        try {
                            JSONObject json_obj = new JSONObject(response);
                            // getString throws when "status" is missing, which lands in the catch
                            // below and shows the server error toast.
                            String res = json_obj.getString("status");

                            if (res.equals("success")) {

                                // Every field read here is required on success; a missing key or a
                                // value that is not numeric for getInt or getDouble throws, so
                                // nothing is saved and the error toast is shown instead.
                                String userId = json_obj.getString("user_id");
                                String userName = json_obj.getString("user_name");
                                String userType = json_obj.getString("user_type");
                                int minLocationRadius = json_obj.getInt("minLocationRadius");
                                int minLocationCheckCount = json_obj.getInt("minLocationCheckCount");
                                double lastLatitude = json_obj.getDouble("lastLatitude");
                                double lastLongitude = json_obj.getDouble("lastLongitude");
                                int locationTryTimeout = json_obj.getInt("locationTryTimeout");

                                // These static values take effect for the running process at once;
                                // the same numbers are also saved below so they survive a restart.
                                GetLocationUsingGoogleApi.MIN_LOCATION_RADIUS = minLocationRadius;
                                GetLocationUsingGoogleApi.MIN_LOCATION_CHECK_COUNT = minLocationCheckCount;

                                // Only the exact text "true" after trimming marks the user as
                                // punched in; "TRUE" or "1" give false. attend_date gets today's
                                // date as day-month-year with two-digit day and month only when
                                // the reply has an inPunch key, otherwise it stays an empty
                                // string.
                                boolean isInPunch = false;
                                String attendDate = "";
                                if (json_obj.has("inPunch")) {
                                    String inPunch = json_obj.getString("inPunch");
                                    isInPunch = inPunch != null && inPunch.trim().equals("true");

                                    Calendar c = Calendar.getInstance();
                                    SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                                    attendDate = df.format(c.getTime());
                                }

                                // Private preferences file that Fragment_Notifications also reads
                                // for user_id and is_login.
                                SharedPreferences.Editor editor = getActivity()
                                        .getSharedPreferences("Torridor", Context.MODE_PRIVATE).edit();
                                editor.putString("user_id", userId);
                                editor.putString("user_name", userName);
                                editor.putString("user_type", userType);
                                editor.putBoolean("isAttend", isInPunch);
                                editor.putString("attend_date", attendDate);
                                // Stored as lowercase "yes"; Fragment_Notifications compares it
                                // ignoring case.
                                editor.putString("is_login", "yes");
                                editor.putInt("minLocationRadius", minLocationRadius);
                                editor.putInt("minLocationCheckCount", minLocationCheckCount);
                                editor.putInt("locationTryTimeout", locationTryTimeout);

                                // SharedPreferences has no double type, so the coordinates are
                                // narrowed to float, which keeps only about seven significant
                                // digits.
                                editor.putFloat("lastLatitude", (float) lastLatitude);
                                editor.putFloat("lastLongitude", (float) lastLongitude);

                                // commit writes synchronously, so the values are on disk before
                                // Act_Home is started.
                                editor.commit();

                                Intent myIntent = new Intent(getActivity(), Act_Home.class);
                                startActivity(myIntent);

                                // Finishing the host activity removes it from the back stack, so
                                // Back from the home screen does not return to this login form.
                                getActivity().finish();
                            } else if (res.equals("invalid_user")) {
                                Toast.makeText(getActivity(), "Invalid Username or password..!!", Toast.LENGTH_SHORT).show();
                            } else if (res.equals("error")) {
                                Toast.makeText(getActivity(), "Invalid Username or password..!!", Toast.LENGTH_SHORT).show();
                            } else if (res.equals("deactive_user")) {
                                Toast.makeText(getActivity(), "Account Activation is required by Admin.!!", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), "Something with wrong..!!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // Reached for a reply that is not JSON or for any required field that
                            // is missing or of the wrong type.
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Called for network failures, timeouts after all retries, and HTTP error
                        // codes.
                        dialog.dismiss();
                        if (getActivity() == null) return;
                        Toast.makeText(getActivity(), "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", strUsername);
                params.put("password", strPassword);
                params.put("mobileInfo", mobileInfo);

                return params;
            }
        };

        // 25 second initial timeout, with Volley's default retry count and backoff multiplier.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(25000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The application object must be App; any other class makes this cast throw
        // ClassCastException.
        RequestQueue requestQueue = ((App) getActivity().getApplicationContext()).getRequestQueue();
        requestQueue.add(strRequest);
    }


    // ============================ Allow Permissions ===================================
    private void allowPermissions() {
        // Checks five permissions, collects only those not yet granted and asks for them in one
        // system request. Example: with both location permissions already granted, the list holds
        // the two storage permissions and CALL_PHONE.
        int ph_call = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE);

        int readExternalStorage = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeExternalStorage = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        int fine_loc = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION);

        int coarse_loc = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (readExternalStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (writeExternalStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (ph_call != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CALL_PHONE);
        }

        if (fine_loc != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (coarse_loc != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        // When everything is already granted no dialog is shown.
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(getActivity(), listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
        }
    }

    /**
     * Each part starts empty, so a step in getMobileInfo that throws adds nothing to mobileInfo
     * instead of the text "null".
     */
    private String mobileInfo = "", model = "", apkVersion = "", apiVersion = "", sdkVersion = "",
            firebaseToken = "";

    /**
     * Each part is built in its own try block, so one failing lookup leaves that part empty and
     * the rest still run.
     */
    public void getMobileInfo() {
        try {
            String manufacturer = Build.MANUFACTURER;
            String deviceModel = Build.MODEL;
            // Avoids repeating the maker: manufacturer "Maker" with model "Maker A1" gives
            // "MODEL_Maker A1", and with model "A1" gives the same text by joining the two with a
            // space.
            if (deviceModel.startsWith(manufacturer)) {
                model = "MODEL_" + deviceModel;
            } else {
                model = "MODEL_" + manufacturer + " " + deviceModel;
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        try {
            apkVersion = "#APK_" + getActivity().getPackageManager().getPackageInfo
                    (getActivity().getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            apiVersion = "#API_" + String.valueOf(android.os.Build.VERSION.SDK_INT);
        } catch (Exception e) {
            e.printStackTrace();
        }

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
            // Joined in a fixed order, giving
            // MODEL_<model>#APK_<versionName>#API_<SDK_INT>#OS_<release>, which getParams sends as
            // the mobileInfo parameter.
            mobileInfo = model + apkVersion + apiVersion + sdkVersion;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
