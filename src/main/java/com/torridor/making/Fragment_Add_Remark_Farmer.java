/*
 * Lets a user read a farmer's past remarks and add a new one tied to the user's current position.
 * On creation it loads the farmer's remark list from the server into a RecyclerView and computes a
 * first position. On submit it registers a broadcast receiver, shows a progress dialog and asks
 * Act_Home's shared location helper for fresh updates. A location broadcast reaching the receiver
 * sends the remark with that position, guarded by callSubmitFunction. If none arrives before the
 * timeout, the runnable falls back to a stored position and passes it to
 * utilities.broadcastLocation. A successful submit stores the position as the last one, clears the
 * local database and closes the fragment.
 */
package com.torridor.making;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torridor.Class_Global;
import com.torridor.R;
import com.torridor.utils.App;
import com.torridor.utils.Class_ConnectionDetector;
import com.torridor.utils.GPSTracker;
import com.torridor.utils.GetLocationUsingGoogleApi;
import com.torridor.utils.Utilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Add_Remark_Farmer extends Fragment {

    DatePickerDialog picker;
    LinearLayout llPaymentCollection;
    TextView tvChequeDate;
    private View rootview;
    /**
     * str_remark is captured on submit and read later when the request body is built. farmer_id
     * comes from the "farmer_id" fragment argument and stays unset without arguments.
     */
    private String str_remark, farmer_id;

    private EditText et_date, et_remark;
    private Button btn_submit;

    /**
     * One field serves the list-loading dialog, the location dialog and the submit dialog. The
     * receiver and the timeout runnable act on whichever one is current.
     */
    private ProgressDialog dialog;

    private String user_id, status;

    LinearLayout ll_menu;

    RecyclerView rv_remark;

    /**
     * Server rows, one map per remark keyed by the fld_* names. The adapter reads this same list.
     */
    ArrayList<HashMap<String, Object>> MyArrList_Remark;

    GPSTracker gps;
    /**
     * Filled by getLocation and used only by the timeout fallback, since a submit takes its
     * position from the broadcast.
     */
    double latitude;
    double longitude;

    Utilities utilities;
    /**
     * Together these hold the pending location timeout, so the receiver can cancel it once a
     * position arrives.
     */
    private Handler pdCanceller;
    private Runnable progressRunnable;
    Class_ConnectionDetector cd;

    /**
     * Seconds to wait for a location before falling back. It defaults to 30 in preferences, which
     * becomes a 30000 ms delay.
     */
    int locationTryTimeout;

    /**
     * True while a submit waits for a position. The receiver sends the remark only while it is set
     * and clears it afterwards, so a later broadcast cannot submit again.
     */
    private boolean callSubmitFunction = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.xml_add_remark, container, false);

        utilities = new Utilities(getActivity());

        cd = new Class_ConnectionDetector(getActivity());

        // Edits views in the host activity's header, so the fragment must be attached to an
        // activity that has ivlogo, ll_menu and tv_logo.
        getActivity().findViewById(R.id.ivlogo).setVisibility(View.GONE);

        ll_menu = getActivity().findViewById(R.id.ll_menu);
        ll_menu.setVisibility(View.VISIBLE);

        getActivity().findViewById(R.id.tv_logo).setVisibility(View.VISIBLE);
        ((TextView) getActivity().findViewById(R.id.tv_logo)).setText("FARMER REMARK");

        Bundle b = getArguments();
        if (b != null) {
            farmer_id = b.getString("farmer_id");
        }

        // May also create the shared location helper on Act_Home, which refreshLocation later
        // relies on.
        getLocation();

        SharedPreferences sp = getActivity().getSharedPreferences("Torridor", Context.MODE_PRIVATE);
        user_id = sp.getString("user_id", "");
        locationTryTimeout = sp.getInt("locationTryTimeout", 30);

        rv_remark = rootview.findViewById(R.id.rv_remark);
        et_remark = rootview.findViewById(R.id.et_remark);
        et_date = rootview.findViewById(R.id.et_date);

        tvChequeDate = rootview.findViewById(R.id.tvChequeDate);
        llPaymentCollection = rootview.findViewById(R.id.llPaymentCollection);
        // The payment block and its cheque date picker stay hidden on this screen.
        llPaymentCollection.setVisibility(View.GONE);

        tvChequeDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Calendar cldr = Calendar.getInstance();
                int day = cldr.get(Calendar.DAY_OF_MONTH);
                int month = cldr.get(Calendar.MONTH);
                int year = cldr.get(Calendar.YEAR);
                // date picker dialog
                picker = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // monthOfYear is zero-based, hence the +1. Parts are not zero-padded, so
                        // month index 0 and day 5 show as year/1/5.
                        tvChequeDate.setText(year + "/" + (monthOfYear + 1) + "/" + dayOfMonth);
                    }
                }, year, month, day);
                picker.show();
            }
        });

        MyArrList_Remark = new ArrayList<HashMap<String, Object>>();

        Calendar c = Calendar.getInstance();
        // Today's date is shown read-only in dd-MMM-yyyy form; it is not among the submitted
        // parameters.
        SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy");
        String formattedDate = df.format(c.getTime());

        et_date.setText(formattedDate);
        et_date.setEnabled(false);

        btn_submit = rootview.findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                str_remark = et_remark.getText().toString().trim();
                // The text is trimmed first, so a remark of only whitespace counts as empty.
                if (str_remark.length() < 1) {
                    Toast.makeText(getActivity(), "Please Enter Remark..!", Toast.LENGTH_LONG).show();
                } else {
                    // Without a connection the tap does nothing. With one, the remark is not sent
                    // yet; it waits for a position.
                    if (cd.isConnectingToInternet()) {
                        refreshLocation();
                    }
                }
            }
        });

        // The list is requested only when online, so offline it stays empty with no message.
        if (cd.isConnectingToInternet()) {
            get_farmer_remark_list();
        }


        return rootview;
    }

    /**
     * Starts one submit attempt. It registers the receiver for the app's own BROADCAST_NAME
     * broadcasts, logging any registration error. It then shows the location dialog with its
     * timeout, resets the helper's static counters, requests updates and finally marks a submit as
     * pending.
     */
    private void refreshLocation() {
        try {
            ContextCompat.registerReceiver(getActivity(), localBroadcastReceiver,
                    new IntentFilter(Class_Global.BROADCAST_NAME), ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        showDialog();
        GetLocationUsingGoogleApi.locationCallCount = 0;
        GetLocationUsingGoogleApi.locationRequestCount = 0;
        GetLocationUsingGoogleApi.checkLocationForCount = true;
        // Act_Home.getLocationUsingGoogleApi must be non-null here; getLocation, run in
        // onCreateView, creates it when missing.
        Act_Home.getLocationUsingGoogleApi.mRequestLocationUpdates();

        // A receiver registered without a handler runs on the main thread, so no broadcast can be
        // handled before this method returns and the flag is set.
        callSubmitFunction = true;
    }

    /**
     * Posts farmer_id to farmer_remark_list behind a non-cancelable progress dialog and hands the
     * body to Parse_Remark_List_farmer. A failed request only shows a toast.
     */
    private void get_farmer_remark_list() {
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.setCancelable(false);
        dialog.show();

        StringRequest myReq = new StringRequest(Request.Method.POST,

                Class_Global.Base_Url + "farmer_remark_list",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        try {
                            Parse_Remark_List_farmer(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        dialog.dismiss();
                        Toast.makeText(getActivity(), "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("farmer_id", farmer_id);

                return params;
            }
        };

        // Each try waits up to 60 s, with Volley's default retry count and backoff multiplier.
        myReq.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The application context must be an App, which supplies the request queue.
        RequestQueue queue = ((App) getActivity().getApplicationContext()).getRequestQueue();
        queue.add(myReq);

    }

    /**
     * Expects a JSON object with a status and, on "success", a data array of remark objects. Rows
     * are appended to MyArrList_Remark and a new adapter is set. Any parse error or missing field
     * ends in the "No internet connection" toast, not only a lost connection.
     */
    private void Parse_Remark_List_farmer(String data) {
        try {

            JSONObject jo = new JSONObject(data);
            status = jo.getString("status");

            // A status other than success or no_records shows nothing.
            if (status.equals("success")) {
                JSONArray ja = jo.getJSONArray("data");
                if (ja.length() > 0) {
                    // Every field is read with getString, so a row missing any of the five keys
                    // throws and aborts the rest of the list.
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject e = ja.getJSONObject(i);
                        HashMap<String, Object> map = new HashMap<String, Object>();

                        map.put("fld_adm_name", e.getString("fld_adm_name"));
                        map.put("fld_farmer_name", e.getString("fld_farmer_name"));
                        map.put("fld_date", e.getString("fld_date"));
                        map.put("fld_time", e.getString("fld_time"));
                        map.put("fld_remark", e.getString("fld_remark"));

                        MyArrList_Remark.add(map);
                    }

                    Remark_List_Adapter adapter = new Remark_List_Adapter(MyArrList_Remark);
                    LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                    rv_remark.setLayoutManager(mLayoutManager);
                    rv_remark.setItemAnimator(new DefaultItemAnimator());
                    rv_remark.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getActivity(), "No records found..!", Toast.LENGTH_SHORT).show();
                }
            } else if (status.equals("no_records")) {
                Toast.makeText(getActivity(), "No record found..!", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            Toast.makeText(getActivity(), "No internet connection..!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds each remark map to a row: the admin name, the date with the time below it, and the
     * remark text. It holds the fragment's own list object, assigned in the constructor.
     */
    class Remark_List_Adapter extends RecyclerView.Adapter<Remark_List_Adapter.MyViewHolder> {
        ArrayList<HashMap<String, Object>> remarkList;

        Remark_List_Adapter(ArrayList<HashMap<String, Object>> MyArr) {
            remarkList = MyArr;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_remark, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {

            // Each map must hold these keys; a missing one makes toString throw a
            // NullPointerException.
            String adm_name = remarkList.get(position).get("fld_adm_name").toString();
            String date = remarkList.get(position).get("fld_date").toString();
            String time = remarkList.get(position).get("fld_time").toString();
            String remark = remarkList.get(position).get("fld_remark").toString();

            // Dates arrive as yyyy-mm-dd and are shown as dd-mm-yyyy. The all-zero date, or a
            // value that does not split into three parts, shows "-".
            String mydate = "-";
            if (date.equals("0000-00-00")) {
                mydate = "-";
            } else {
                try {
                    String arr[] = date.split("-");
                    mydate = arr[2] + "-" + arr[1] + "-" + arr[0];
                } catch (Exception e) {

                }
            }

            holder.tv_emp_name.setText(adm_name);
            holder.tv_date.setText(mydate + "\n" + time);
            holder.tv_remark.setText(remark);


        }

        @Override
        public int getItemCount() {
            if (remarkList != null) {
                return (null != remarkList ? remarkList.size() : 0);
            }
            return 0;

        }

        /**
         * Returning the position makes every row its own view type, so RecyclerView reuses a
         * holder only for the same position.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }


        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tv_date, tv_emp_name, tv_remark;

            MyViewHolder(View view) {
                super(view);

                tv_date = view.findViewById(R.id.tv_date);
                tv_emp_name = view.findViewById(R.id.tv_emp_name);
                tv_remark = view.findViewById(R.id.tv_remark);

            }
        }
    }

    /**
     * Removes the receiver in case a submit attempt left it registered.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver();
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException. It is
     * caught and logged, so repeated calls only log.
     */
    public void unregisterReceiver() {
        try {
            getActivity().unregisterReceiver(localBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the location broadcast for a pending submit. It first cancels the timeout runnable.
     * Then, if callSubmitFunction is set, it closes the location dialog and submits with the
     * intent's latitude and longitude extras.
     */
    BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                if (progressRunnable != null && pdCanceller != null) {
                    pdCanceller.removeCallbacks(progressRunnable);
                }

                if (callSubmitFunction) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    // Missing extras default to 0, which makes submit_remark_farmer show the
                    // location alert instead of sending.
                    double lat = intent.getDoubleExtra("latitude", 0);
                    double longi = intent.getDoubleExtra("longitude", 0);

                    submit_remark_farmer(lat, longi);

                    callSubmitFunction = false;
                } else {
                    callSubmitFunction = false;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };


    /**
     * Sends the remark with the given position; these parameters shadow the latitude and longitude
     * fields. If either coordinate is exactly 0 there is no fix, so no request is made and an
     * alert asks the user to check GPS, network and permissions.
     */
    private void submit_remark_farmer(double latitude, double longitude) {
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.setCancelable(false);
        dialog.show();


        if (latitude != 0 && longitude != 0) {
            StringRequest myReq = new StringRequest(Request.Method.POST,
                    Class_Global.Base_Url + "add_remark_farmer",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            dialog.dismiss();
                            // The attempt is finished, so the receiver is removed before the
                            // response is handled, both here and in the error listener.
                            unregisterReceiver();
                            try {
                                JSONObject jo = new JSONObject(response);

                                String status = jo.getString("status");
                                if (status.equals("success")) {
                                    // On success the local database is cleared through utilities.
                                    utilities.truncateDatabase();

                                    SharedPreferences.Editor editor = getActivity().getSharedPreferences("Torridor", Context.MODE_PRIVATE).edit();
                                    // Stored as floats, this becomes the last position that the
                                    // next submit measures its distance from.
                                    editor.putFloat("lastLatitude", (float) latitude);
                                    editor.putFloat("lastLongitude", (float) longitude);
                                    editor.commit();

                                    Toast.makeText(getActivity(), "Record Submitted Successfully.!", Toast.LENGTH_SHORT).show();
                                    // Returns to the previous screen, then hides the keyboard. If
                                    // no view has focus, the resulting exception is only logged.
                                    getActivity().getSupportFragmentManager().popBackStack();

                                    try {
                                        InputMethodManager inputManager = (InputMethodManager)
                                                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                        inputManager.hideSoftInputFromWindow(
                                                getActivity().getCurrentFocus().getWindowToken(), 0);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } else if (status.equals("error")) {

                                    // Any other status, or a body that is not valid JSON, closes
                                    // the dialog with no message.
                                    Toast.makeText(getActivity(), "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_LONG).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            dialog.dismiss();
                            unregisterReceiver();
                            Toast.makeText(getActivity(), "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_LONG).show();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    // Volley calls getParams when the request is sent, before onResponse stores
                    // the new position, so the stored values read here still come from the
                    // previous successful submit.
                    Map<String, String> params = new HashMap<String, String>();

                    Location lastLocation = new Location("");
                    Location currentLocation = new Location("");
                    currentLocation.setLatitude(latitude);
                    currentLocation.setLongitude(longitude);

                    double distanceInMeters = 0;

                    SharedPreferences sp = getActivity().getSharedPreferences("Torridor", Context.MODE_PRIVATE);
                    lastLocation.setLatitude(sp.getFloat("lastLatitude", 0));
                    lastLocation.setLongitude(sp.getFloat("lastLongitude", 0));

                    // distance from the last submitted position, if there is one
                    if (lastLocation.getLatitude() != 0) {
                        // A missing stored latitude (default 0) leaves the distance at 0.
                        // Otherwise distanceTo gives meters; for example, points 0.001 degrees of
                        // latitude apart give about 111 m.
                        distanceInMeters = lastLocation.distanceTo(currentLocation);
                    }

                    params.put("locationHistoryString", utilities.getLocationRouteHistory());
                    params.put("differenceByAndroid", String.valueOf(distanceInMeters));

                    params.put("user_id", user_id);
                    params.put("farmer_id", farmer_id);
                    params.put("remark", str_remark);
                    params.put("latitude", String.valueOf(latitude));
                    params.put("longitude", String.valueOf(longitude));

                    // Raw network and GPS readings from Act_Home's tracker are sent alongside the
                    // chosen position, so Act_Home.gpsTracker must be set.
                    double locationNetworkLatitude = Act_Home.gpsTracker.getNetworkLatitude();
                    double locationNetworkLongitude = Act_Home.gpsTracker.getNetworkLongitude();
                    double locationGpsLatitude = Act_Home.gpsTracker.getGPSLatitude();
                    double locationGpsLongitude = Act_Home.gpsTracker.getGPSLongitude();
                    params.put("networkLatitude", String.valueOf(locationNetworkLatitude));
                    params.put("networkLongitude", String.valueOf(locationNetworkLongitude));
                    params.put("gpsLatitude", String.valueOf(locationGpsLatitude));
                    params.put("gpsLongitude", String.valueOf(locationGpsLongitude));
                    params.put("geoAddress", Class_Global.getGeoAddress(getActivity(), latitude, longitude));

                    return params;
                }
            };

            myReq.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RequestQueue queue = ((App) getActivity().getApplicationContext()).getRequestQueue();
            queue.add(myReq);
        } else {
            dialog.dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle("Unable to get Current Location.!")
                    .setMessage("Please check your GPS connection, Internet connection or Location Permissions. \nAllow all permissions then restart application and Try Again..!")
                    .setCancelable(false)

                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    }).show();
        }


    }

    /**
     * Finds a position in three steps. First it takes the shared Act_Home helper's location if the
     * helper can supply one, otherwise it stores a new helper on Act_Home. If either coordinate is
     * still 0, it runs the same check again. As a last resort it parses the currentLatitude and
     * currentLongitude preference strings, which default to "0"; an empty string gives 0.
     */
    public void getLocation() {

        if (Act_Home.getLocationUsingGoogleApi != null && Act_Home.getLocationUsingGoogleApi.canGetLocation()
                && Act_Home.getLocationUsingGoogleApi.getLocation() != null) {
            latitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLatitude();
            longitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLongitude();
        } else {
            Act_Home.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
        }

        if (latitude == 0 || longitude == 0) {
            // Repeated because a helper created just above may already report a location.
            if (Act_Home.getLocationUsingGoogleApi != null && Act_Home.getLocationUsingGoogleApi.canGetLocation()
                    && Act_Home.getLocationUsingGoogleApi.getLocation() != null) {
                latitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLatitude();
                longitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLongitude();
            } else {
                Act_Home.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
            }
        }

        // fall back to the last stored position
        if (latitude == 0 || longitude == 0) {
            SharedPreferences sp = getActivity().getSharedPreferences("Torridor", Context.MODE_PRIVATE);
            String currentLatitude = sp.getString("currentLatitude", "0");
            String currentLongitude = sp.getString("currentLongitude", "0");

            latitude = (currentLatitude.trim().length() > 0 ? Double.parseDouble(currentLatitude) : 0);
            longitude = (currentLongitude.trim().length() > 0 ? Double.parseDouble(currentLongitude) : 0);
        }

    }

    /**
     * Shows the location dialog and schedules the timeout. After locationTryTimeout seconds, if
     * the dialog is still showing, the runnable closes it, calls getLocation to refresh the fields
     * and passes that fallback position to utilities.broadcastLocation. If a position arrived
     * first, the receiver has already removed this runnable.
     */
    private void showDialog() {
        final Context mContext = getActivity();

        dialog = new ProgressDialog(mContext);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Getting your current location..!");
        dialog.setCancelable(false);
        dialog.show();

        progressRunnable = new Runnable() {
            @Override
            public void run() {

                try {
                    // The isShowing check stops the fallback when the dialog has already been
                    // closed.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        getLocation();
                        utilities.broadcastLocation(mContext, latitude, longitude);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        pdCanceller = new Handler();
        pdCanceller.postDelayed(progressRunnable, locationTryTimeout * 1000);

    }

}
