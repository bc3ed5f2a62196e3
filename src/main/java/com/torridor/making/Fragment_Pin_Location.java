/*
 * Shows dealer outlets near the user's current position in a searchable list, and runs the
 * attendance IN/OUT punch that gates the dealer actions. Coordinates come from location helpers
 * held in static fields on Act_Home. They are posted to getNearByOutlets, and the returned rows
 * are bound through Outlet_Details_Adapter, where each row offers edit and, when the outlet lies
 * within its radius, add remark. Those actions, and new dealer registration, need isAttend to be
 * true. Otherwise a dialog offers the punch: it sets callAddInOutFunction, registers
 * localBroadcastReceiver and requests fresh location updates. A received location then goes to
 * add_in_out_details, which flips isAttend in memory and in the "Torridor" preferences.
 */
package com.torridor.making;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.navigation.NavigationView;
import com.torridor.Class_Global;
import com.torridor.R;
import com.torridor.utils.App;
import com.torridor.utils.Class_ConnectionDetector;
import com.torridor.utils.GPSTracker;
import com.torridor.utils.GetLocationUsingGoogleApi;
import com.torridor.utils.My_AutoCompleteTextView;
import com.torridor.utils.Utilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter's click handlers, the broadcast receiver and the Volley callbacks all share the
 * fields below and run on the main thread. The search Timer is the exception: it runs on a
 * background thread and posts its work back with runOnUiThread.
 */
public class Fragment_Pin_Location extends Fragment {

    /**
     * The inflated fragment root; init looks up the fragment's own widgets through it, while
     * toolbar widgets are looked up on the activity.
     */
    View myview;
    RecyclerView rv_pin_location;
    ProgressDialog dialog;
    /**
     * Read once in onCreateView; user_id is sent with both the outlet query and the punch request.
     */
    String user_id, is_login, user_name;
    SharedPreferences prefs;
    LinearLayout ll_menu;
    FrameLayout xml_pin_location;
    My_AutoCompleteTextView atv_dealer_name;
    /**
     * The full result of the latest getNearByOutlets call. Each row maps the server's field names
     * to string values, and this list is rebuilt in init and cleared on every refetch and refresh.
     */
    ArrayList<HashMap<String, Object>> arrayListPinLocation;
    /**
     * Scratch list for search results: it is one instance, cleared at the start of each search and
     * on each refetch, and handed directly to the adapter while a search is active.
     */
    ArrayList<HashMap<String, Object>> arrayListPinLocationFiltered = new ArrayList<>();
    /**
     * Coordinates from the most recent getLocation call. A value of 0.0 in either one means "no
     * fix", and every network path checks both before sending.
     */
    double latitude;
    double longitude;
    Utilities utilities;
    Class_ConnectionDetector cd;
    /**
     * Tells localBroadcastReceiver whether the next location broadcast should send a punch. It is
     * set true only just before refreshLocation and cleared after a punch is sent or when
     * registration is opened.
     */
    boolean callAddInOutFunction = false;
    Button btnPinLocation;
    ImageView imgRefresh;
    /**
     * Mirrors the "isAttend" preference: true after a successful IN punch, false after an OUT
     * punch. It decides both which punch is sent and whether dealer actions are allowed.
     */
    boolean isAttend;
    /**
     * Timeout in seconds for waiting on a fresh location after a punch is requested; showDialog
     * multiplies it by 1000 for the Handler.
     */
    int locationTryTimeout;
    boolean goForOutPin = false;

    /**
     * Request code handed to enableGps when GPS has to be switched on before opening registration.
     */
    public static final int REQUEST_ID = 222;

    private Outlet_Details_Adapter mAdapter;
    /**
     * The Handler and Runnable form the location timeout started by showDialog. The receiver
     * removes the Runnable when a real location arrives first.
     */
    private Handler pdCanceller;
    private Runnable progressRunnable;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        myview = inflater.inflate(R.layout.xml_pin_location, container, false);
        cd = new Class_ConnectionDetector(getActivity());
        // Preferences are read once per view creation. After that, isAttend changes in memory only
        // through add_in_out_details, which also writes it back.
        prefs = getActivity().getSharedPreferences("Torridor", Context.MODE_PRIVATE);
        user_id = prefs.getString("user_id", "");
        user_name = prefs.getString("user_name", "");
        is_login = prefs.getString("is_login", "");
        isAttend = prefs.getBoolean("isAttend", false);
        // The default is 30 seconds, which becomes a 30000 ms delay in showDialog.
        locationTryTimeout = prefs.getInt("locationTryTimeout", 30);

        // When no usable helper exists, this first call creates one on Act_Home. A helper created
        // just now may not have a location yet, which is why init and get_outlet_details read the
        // location again.
        getLocation();
        init();
        return myview;
    }

    /**
     * Sets up the toolbar widgets on the host activity as well as this fragment's own views, so
     * the activity layout must contain tv_logo, ivlogo and ll_menu. Otherwise findViewById returns
     * null and the setVisibility calls throw.
     */
    private void init() {
        TextView tv_logo = getActivity().findViewById(R.id.tv_logo);
        tv_logo.setVisibility(View.VISIBLE);
        tv_logo.setText("DEALER DETAILS");

        ImageView ivlogo = getActivity().findViewById(R.id.ivlogo);
        ivlogo.setVisibility(View.GONE);

        ll_menu = getActivity().findViewById(R.id.ll_menu);
        ll_menu.setVisibility(View.VISIBLE);

        imgRefresh = myview.findViewById(R.id.imgRefresh);
        arrayListPinLocation = new ArrayList<>();
        rv_pin_location = myview.findViewById(R.id.rv_pin_location);
        xml_pin_location = myview.findViewById(R.id.xml_pin_location);
        atv_dealer_name = myview.findViewById(R.id.atv_dealer_name);

        utilities = new Utilities(getActivity());

        // Rows have a fixed-size container, so adapter swaps don't force the RecyclerView itself
        // to re-measure.
        rv_pin_location.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rv_pin_location.setLayoutManager(mLayoutManager);
        rv_pin_location.setItemAnimator(new DefaultItemAnimator());

        // Debounces typing. Every change cancels the pending search and schedules a new one 50 ms
        // later, so only a pause in typing runs performSearch against the loaded list.
        atv_dealer_name.addTextChangedListener(new TextWatcher() {
            private Timer timer = new Timer();
            private final long DELAY = 50; // milliseconds

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                try {
                    final String strSearchText = atv_dealer_name.getText().toString().trim();
                    // A cancelled java.util.Timer cannot schedule again, so a fresh Timer replaces
                    // it on every keystroke.
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(
                            new TimerTask() {
                                @Override
                                public void run() {
                                    try {
                                        // TimerTask runs on the Timer's own thread and the
                                        // RecyclerView may only be touched on the main thread. If
                                        // the fragment has detached, getActivity() is null and the
                                        // outer catch swallows the exception.
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The text was already trimmed; it is lowercased so
                                                // performSearch can match case-insensitively.
                                                // Clearing the field rebinds the full list with a
                                                // new adapter instead of filtering.
                                                if (strSearchText.length() > 0) {
                                                    performSearch(strSearchText.trim().toLowerCase());
                                                } else {
                                                    mAdapter = new Outlet_Details_Adapter(arrayListPinLocation);
                                                    rv_pin_location.setAdapter(mAdapter);
                                                }
                                            }
                                        });

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            },
                            DELAY
                    );

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Clears the displayed rows and fetches again from a fresh position. If the device is
        // offline the list simply stays empty; unlike init, no toast is shown.
        imgRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getLocation only overwrites these when a helper can supply a location. Zeroing
                // them first means a failed lookup makes get_outlet_details show its "Unable to
                // get" alert instead of querying with the old position.
                latitude = 0.0;
                longitude = 0.0;
                arrayListPinLocation.clear();
                // The adapter holds arrayListPinLocation or the filtered list by reference, so
                // clearing the list and notifying empties the visible rows.
                if (mAdapter != null) mAdapter.notifyDataSetChanged();
                if (cd.isConnectingToInternet()) {
                    getLocation();
                    get_outlet_details();
                }
            }
        });
        btnPinLocation = myview.findViewById(R.id.btnPinLocation);
        // Opens a blank Fragment_Dealer_Registration when punched in; openPinLocationFragment
        // checks GPS and permission first. When not punched in, it offers the IN punch instead.
        btnPinLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (isAttend) {
                    // Clearing the flag means a location broadcast arriving later will not send a
                    // punch while the user is in registration.
                    callAddInOutFunction = false;
                    openPinLocationFragment(new Fragment_Dealer_Registration(), REQUEST_ID);
                } else {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    // The flag must be set before refreshLocation starts the
                                    // location request, because the receiver reads it when the
                                    // broadcast arrives.
                                    callAddInOutFunction = true;
                                    refreshLocation();
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                            }
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    // This prompt can be dismissed by tapping outside it, unlike the identical
                    // prompts in the adapter rows, which set cancelable to false.
                    builder.setMessage("Currently you don't have done IN Punch, Do it Now?")
                            .setPositiveButton("IN", dialogClickListener)
                            .setNegativeButton("Later", dialogClickListener).setCancelable(true).setTitle("Exit").show();
                }

            }
        });

        // Initial load: fetch nearby outlets only when online, otherwise just warn; the list then
        // stays empty until the refresh icon is used.
        if (cd.isConnectingToInternet()) {
            getLocation();
            get_outlet_details();
        } else {
            Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is registered only inside refreshLocation, so it may not be registered at
        // this point; unregisterReceiver absorbs the resulting exception.
        unregisterReceiver();
    }

    /**
     * Called on destroy and after every punch response, so the receiver listens only during one
     * punch attempt. Unregistering a receiver that is not registered throws
     * IllegalArgumentException, which the catch absorbs, making repeat calls harmless.
     */
    public void unregisterReceiver() {
        try {
            getActivity().unregisterReceiver(localBroadcastReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Receives the location broadcast named by Class_Global.BROADCAST_NAME after refreshLocation.
     * It turns the first delivered coordinates into a punch request when callAddInOutFunction is
     * set.
     */
    BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //Clearing runnable or other code pending on handler

            try {
                // Stops showDialog's timeout so its fallback does not also run after a real
                // location has arrived.
                if (progressRunnable != null && pdCanceller != null)
                    pdCanceller.removeCallbacks(progressRunnable);

                // Broadcasts received while no punch is pending are ignored apart from clearing
                // the flag.
                if (callAddInOutFunction) {
                    if (dialog != null) if (dialog.isShowing()) dialog.dismiss();

                    // Missing extras default to 0.0. add_in_out_details treats that as no fix and
                    // shows its alert instead of posting.
                    double latitude = intent.getDoubleExtra("latitude", 0d);
                    double longitude = intent.getDoubleExtra("longitude", 0d);

                    add_in_out_details(latitude, longitude);
                    // Cleared right after the request is queued, not after the response, so a
                    // second broadcast does not queue a second punch.
                    callAddInOutFunction = false;
                } else {

                    callAddInOutFunction = false;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Holds one outlet row: the in-range pin icon, owner and outlet names, and the edit and
     * add-remark tap targets.
     */
    private class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView imgPinLocation;
        TextView tv_owner;
        TextView tv_name;
        LinearLayout ll_edit;
        LinearLayout ll_add_remark;

        MyViewHolder(View itemView) {
            super(itemView);
            imgPinLocation = itemView.findViewById(R.id.imgPinLocation);
            tv_owner = itemView.findViewById(R.id.tv_owner);
            tv_name = itemView.findViewById(R.id.tv_name);
            ll_edit = itemView.findViewById(R.id.ll_edit);
            ll_add_remark = itemView.findViewById(R.id.ll_add_remark);
        }
    }

    /**
     * Binds outlet rows from a list it keeps by reference, not by copy. Later changes to that list
     * show up after notifyDataSetChanged, which is how refresh and refetch blank the screen before
     * new data arrives.
     */
    class Outlet_Details_Adapter extends RecyclerView.Adapter<MyViewHolder> {
        ArrayList<HashMap<String, Object>> MyArrList_pin_location;

        public Outlet_Details_Adapter(ArrayList<HashMap<String, Object>> MyArrList) {
            MyArrList_pin_location = MyArrList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View myView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_pin_location, parent, false);
            MyViewHolder holder = new MyViewHolder(myView);
            return holder;
        }

        /**
         * Returning the position gives every row its own view type. RecyclerView then reuses a
         * holder only for the same position, so click listeners that capture position stay matched
         * to the holder's row.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // Every key read here is put for each row by get_outlet_details, so the lookups find
            // values for rows built there.
            String fld_outlet_name = MyArrList_pin_location.get(position).get("fld_outlet_name").toString();
            String fld_outlet_person = MyArrList_pin_location.get(position).get("fld_outlet_person").toString();
            String fld_outlet_city = MyArrList_pin_location.get(position).get("fld_outlet_city").toString();
            String fld_name = MyArrList_pin_location.get(position).get("fld_name").toString();
            String definedRadius = MyArrList_pin_location.get(position).get("definedRadius").toString();
            String outletDistance = MyArrList_pin_location.get(position).get("outletDistance").toString();

            // Both values stay 0 unless parsed. A parse failure on definedRadius skips parsing
            // outletDistance, leaving both at 0 for the comparison below.
            double radius = 0;
            double distance = 0;
            try {
                radius = Double.parseDouble(definedRadius);
                distance = Double.parseDouble(outletDistance);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            holder.tv_owner.setText(fld_outlet_person);
            holder.tv_name.setText(fld_outlet_name);
            // Edit opens registration pre-filled with this dealer's stored details, or the IN
            // punch prompt when not punched in.
            holder.ll_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Values are read at tap time from the adapter's own list at the captured
                    // position. While a search is active, that list is the filtered list, not the
                    // full one.
                    String fld_outlet_id = MyArrList_pin_location.get(position).get("fld_outlet_id").toString();
                    String fld_outlet_name = MyArrList_pin_location.get(position).get("fld_outlet_name").toString();
                    String fld_outlet_person = MyArrList_pin_location.get(position).get("fld_outlet_person").toString();
                    String fld_fertilizer_licence = MyArrList_pin_location.get(position).get("fld_fertilizer_licence").toString();
                    String fld_outletper_mobile = MyArrList_pin_location.get(position).get("fld_outletper_mobile").toString();
                    String fld_outlet_mobile = MyArrList_pin_location.get(position).get("fld_outlet_mobile").toString();
                    String fld_outletper_email = MyArrList_pin_location.get(position).get("fld_outletper_email").toString();
                    String fld_pesticides_licence = MyArrList_pin_location.get(position).get("fld_pesticides_licence").toString();
                    String fld_outlet_address = MyArrList_pin_location.get(position).get("fld_outlet_address").toString();
                    String fld_outlet_state = MyArrList_pin_location.get(position).get("fld_outlet_state").toString();
                    String fld_outlet_district = MyArrList_pin_location.get(position).get("fld_outlet_district").toString();
                    String fld_outlet_taluka = MyArrList_pin_location.get(position).get("fld_outlet_taluka").toString();
                    String fld_outlet_city = MyArrList_pin_location.get(position).get("fld_outlet_city").toString();
                    String fld_remark = MyArrList_pin_location.get(position).get("fld_remark").toString();
                    String fld_latitude = MyArrList_pin_location.get(position).get("fld_latitude").toString();
                    String fld_longitude = MyArrList_pin_location.get(position).get("fld_longitude").toString();
                    String fld_dist_name = MyArrList_pin_location.get(position).get("fld_dist_name").toString();
                    String fld_name = MyArrList_pin_location.get(position).get("fld_name").toString();
                    String fld_gst_no = MyArrList_pin_location.get(position).get("fld_gst_no").toString();
                    String fld_dob = MyArrList_pin_location.get(position).get("fld_dob").toString();
                    String fld_anniversary_date = MyArrList_pin_location.get(position).get("fld_anniversary_date").toString();
                    String fld_company_details = MyArrList_pin_location.get(position).get("fld_company_details").toString();
                    String fld_turn_over = MyArrList_pin_location.get(position).get("fld_turn_over").toString();
                    String fld_established_year = MyArrList_pin_location.get(position).get("fld_established_year").toString();
                    String fld_firm_type = MyArrList_pin_location.get(position).get("fld_firm_type").toString();
                    String fld_accountant_name = MyArrList_pin_location.get(position).get("fld_accountant_name").toString();
                    String fld_accountant_email = MyArrList_pin_location.get(position).get("fld_accountant_email").toString();
                    Bundle bundle = new Bundle();
                    bundle.putString("fld_outlet_id", fld_outlet_id);
                    bundle.putString("fld_outlet_name", fld_outlet_name);
                    bundle.putString("fld_outlet_person", fld_outlet_person);
                    bundle.putString("fld_fertilizer_licence", fld_fertilizer_licence);
                    bundle.putString("fld_outletper_mobile", fld_outletper_mobile);
                    bundle.putString("fld_outlet_mobile", fld_outlet_mobile);
                    bundle.putString("fld_outletper_email", fld_outletper_email);
                    bundle.putString("fld_pesticides_licence", fld_pesticides_licence);
                    bundle.putString("fld_outlet_address", fld_outlet_address);
                    bundle.putString("fld_outlet_state", fld_outlet_state);
                    bundle.putString("fld_outlet_district", fld_outlet_district);
                    bundle.putString("fld_outlet_taluka", fld_outlet_taluka);
                    bundle.putString("fld_outlet_city", fld_outlet_city);
                    bundle.putString("fld_remark", fld_remark);
                    bundle.putString("fld_latitude", fld_latitude);
                    bundle.putString("fld_longitude", fld_longitude);
                    bundle.putString("fld_dist_name", fld_dist_name);
                    bundle.putString("fld_name", fld_name);
                    // is_update "yes" marks this as an edit of an existing dealer. The new-dealer
                    // button opens Fragment_Dealer_Registration without any arguments.
                    bundle.putString("is_update", "yes");
                    bundle.putString("fld_gst_no", fld_gst_no);
                    bundle.putString("fld_dob", fld_dob);
                    bundle.putString("fld_anniversary_date", fld_anniversary_date);
                    bundle.putString("fld_company_details", fld_company_details);
                    bundle.putString("fld_turn_over", fld_turn_over);
                    bundle.putString("fld_established_year", fld_established_year);
                    bundle.putString("fld_firm_type", fld_firm_type);
                    bundle.putString("fld_accountant_name", fld_accountant_name);
                    bundle.putString("fld_accountant_email", fld_accountant_email);

                    // Unlike btnPinLocation, this path replaces the fragment directly and does not
                    // go through openPinLocationFragment's GPS and permission checks.
                    if (isAttend) {
                        Fragment_Dealer_Registration objFragment = new Fragment_Dealer_Registration();
                        objFragment.setArguments(bundle);
                        FragmentManager manager = getFragmentManager();
                        FragmentTransaction transaction = manager.beginTransaction();
                        transaction.replace(R.id.content_frame, objFragment);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    } else {
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        callAddInOutFunction = true;
                                        refreshLocation();
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        break;
                                }
                            }
                        };
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        // This prompt must be answered with a button because it cannot be
                        // cancelled.
                        builder.setMessage("Currently You don't have done IN Punch, Do it Now?")
                                .setPositiveButton("IN", dialogClickListener)
                                .setNegativeButton("Later", dialogClickListener).setCancelable(false).setTitle("Exit").show();
                    }
                }
            });
            // Radius and distance come from the server and are compared as-is. For example,
            // definedRadius "200" and outletDistance "150.5" give 200 >= 150.5, so the pin shows
            // and remarks are allowed; with outletDistance "300" the pin hides.
            if (radius >= distance) {
                holder.imgPinLocation.setVisibility(View.VISIBLE);
                holder.ll_add_remark.setClickable(true);
                holder.ll_add_remark.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (isAttend) {
                            // A remark carries the user's current position, so it opens only when
                            // both coordinates are nonzero. Otherwise the user is told to check
                            // GPS and the fragment is not opened.
                            if (latitude != 0.0 && longitude != 0.0) {
                                String outlet_id = MyArrList_pin_location.get(position).get("fld_outlet_id").toString();
                                Bundle bundle = new Bundle();
                                bundle.putString("outlet_id", outlet_id);
                                bundle.putDouble("latitude", latitude);
                                bundle.putDouble("longitude", longitude);
                                Fragment_Add_Remark_Dealer objFragment = new Fragment_Add_Remark_Dealer();
                                objFragment.setArguments(bundle);
                                FragmentManager manager = getFragmentManager();
                                FragmentTransaction transaction = manager.beginTransaction();
                                transaction.replace(R.id.content_frame, objFragment);
                                transaction.addToBackStack(null);
                                transaction.commit();
                            } else {
                                Toast.makeText(getActivity(), "Please check your GPS connection and try again..!", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            callAddInOutFunction = true;
                                            refreshLocation();
                                            break;

                                        case DialogInterface.BUTTON_NEGATIVE:
                                            break;
                                    }
                                }
                            };
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage("Currently You don't have done IN Punch, Do it Now?")
                                    .setPositiveButton("IN", dialogClickListener)
                                    .setNegativeButton("Later", dialogClickListener).setCancelable(false).setTitle("Exit").show();
                        }

                    }
                });

            } else {
                // Out-of-range rows are made unclickable and no remark listener is attached during
                // this bind.
                holder.imgPinLocation.setVisibility(View.GONE);
                holder.ll_add_remark.setClickable(false);
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty rather than failing.
            return (null != MyArrList_pin_location ? MyArrList_pin_location.size() : 0);
        }
    }


    /**
     * Sends an IN or OUT punch with the given coordinates. On success it toggles isAttend and
     * stores the date and position of the punch. A progress dialog covers the request and is
     * dismissed on every outcome, including the no-fix branch.
     */
    private void add_in_out_details(final double latitude, final double longitude) {
        // Replaces the shared dialog field, so the receiver and showDialog's timeout now refer to
        // this progress dialog.
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.setCancelable(false);
        dialog.show();
        // Both coordinates must be nonzero; a zero in either takes the alert branch without
        // contacting the server.
        if (latitude != 0.0 && longitude != 0.0) {

            StringRequest request = new StringRequest(Request.Method.POST, Class_Global.Base_Url + "add_in_out_details_new", new Response.Listener<String>() {
                @Override
                public void onResponse(String resultResponse) {
                    dialog.dismiss();

                    // Each response ends the punch attempt, so the receiver is released here and
                    // on error.
                    unregisterReceiver();
                    try {
                        JSONObject jsonFromServer = new JSONObject(resultResponse);
                        // "status" decides success. "message" carries the resulting punch, where
                        // "1" means IN and any other value is reported as OUT.
                        String res = jsonFromServer.getString("status");
                        String in_out_status = jsonFromServer.getString("message");
                        if (res.equals("success")) {
                            // The local database is truncated only after the server confirms the
                            // punch.
                            utilities.truncateDatabase();
                            String msg = "You are punched";
                            if (in_out_status.equals("1")) {
                                msg = msg + " in";
                            } else {
                                msg = msg + " out";
                            }
                            msg = msg + " successfully...!";
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();

                            try {
                                // Toggles from the in-memory value. getParams had already used the
                                // pre-toggle value to choose in_out_status, so an IN punch (sent
                                // as "1") leaves isAttend true.
                                isAttend = !isAttend;
                                final Calendar calendar = Calendar.getInstance();
                                // The punch date is stored as day-month-year, for example
                                // 05-03-2024 for 5 March 2024.
                                SimpleDateFormat mdformat = new SimpleDateFormat("dd-MM-yyyy");
                                String strDate = mdformat.format(calendar.getTime());
                                SharedPreferences.Editor editor = getActivity().getSharedPreferences("Torridor", Context.MODE_PRIVATE).edit();
                                editor.putBoolean("isAttend", isAttend);
                                editor.putString("attend_date", strDate);
                                // Coordinates are kept as floats, which hold about 7 significant
                                // digits. A latitude such as 18.5204303 is stored as roughly
                                // 18.52043, and getParams reads it back for the next distance.
                                editor.putFloat("lastLatitude", (float) latitude);
                                editor.putFloat("lastLongitude", (float) longitude);
                                editor.commit();

                                try {
                                    // The drawer entry shows the next action: "OUT PUNCH" once
                                    // punched in, "IN PUNCH" once punched out.
                                    NavigationView navView = getActivity().findViewById(R.id.nav_view);
                                    TextView tv_in_out = navView.findViewById(R.id.tv_in_out);
                                    if (isAttend)
                                        tv_in_out.setText("OUT PUNCH");
                                    else
                                        tv_in_out.setText("IN PUNCH");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }


                        } else if (res.equals("error")) {
                            Toast.makeText(getActivity(), "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On network or server failure nothing is stored and isAttend keeps its value,
                    // so the same punch can be tried again.
                    dialog.dismiss();
                    unregisterReceiver();
                    Toast.makeText(getActivity(), "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_SHORT).show();
                }
            }) {
                // Volley calls this when it builds the request body, after the request is queued
                // and before any response. That ordering is why isAttend still holds its
                // pre-toggle value here.
                @Override
                protected Map<String, String> getParams() {

                    String in_out_status;

                    Location lastLocation = new Location("");
                    Location currentLocation = new Location("");
                    currentLocation.setLatitude(latitude);
                    currentLocation.setLongitude(longitude);
                    // Straight-line distance in meters from the previously stored punch position,
                    // computed with Location.distanceTo.
                    double differenceByAndroid = 0.0;//Difference in meters

                    SharedPreferences pref = getActivity().getSharedPreferences("Torridor", Context.MODE_PRIVATE);
                    lastLocation.setLatitude(pref.getFloat("lastLatitude", 0.0f));
                    lastLocation.setLongitude(pref.getFloat("lastLongitude", 0.0f));

                    // A stored latitude of 0.0 is the default when no punch position has been
                    // saved. In that case no distance is computed and 0.0 is sent.
                    if (lastLocation.getLatitude() != 0.0) {
                        differenceByAndroid = lastLocation.distanceTo(currentLocation);
                    }

                    // The route history string from Utilities is sent with every punch.
                    String locationHistoryString = utilities.getLocationRouteHistory();
                    HashMap<String, String> params = new HashMap<>();

                    // "2" is sent while already punched in (an OUT punch); "1" is sent otherwise
                    // (an IN punch).
                    if (isAttend) in_out_status = "2";
                    else in_out_status = "1";

                    params.put("user_id", user_id);
                    params.put("in_out_status", in_out_status);
                    params.put("latitude", String.valueOf(latitude));
                    params.put("longitude", String.valueOf(longitude));

                    // Raw provider readings from the GPSTracker that the latest getLocation call
                    // created. They are sent alongside the chosen coordinates.
                    params.put("networkLatitude", String.valueOf(Act_Home.gpsTracker.getNetworkLatitude()));
                    params.put("networkLongitude", String.valueOf(Act_Home.gpsTracker.getNetworkLongitude()));
                    params.put("gpsLatitude", String.valueOf(Act_Home.gpsTracker.getGPSLatitude()));
                    params.put("gpsLongitude", String.valueOf(Act_Home.gpsTracker.getGPSLongitude()));

                    params.put("differenceByAndroid", String.valueOf(differenceByAndroid));

                    params.put("locationHistoryString", locationHistoryString);
                    // A readable address for the punch position from Class_Global.getGeoAddress.
                    params.put("geoAddress", Class_Global.getGeoAddress(getActivity(), latitude, longitude));
                    return params;
                }
            };
            // Sets a 25-second initial timeout, with Volley's default retry count and backoff
            // multiplier.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    25000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The application context must be the App class, which owns the shared request queue.
            RequestQueue requestQueue = ((App) getActivity().getApplicationContext()).getRequestQueue();
            requestQueue.add(request);
        } else {
            // No fix: the progress dialog closes and an alert asks the user to check GPS, network
            // and permissions. No request is sent.
            dialog.dismiss();
            new AlertDialog.Builder(getActivity())
                    .setTitle("Unable to get Current Location.!")
                    .setMessage("Please check your GPS connection, Internet connection or Location Permissions. \n" +
                            "Allow all permissions then restart application and Try Again..!")
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        }
    }

    /**
     * Filters the full list into the scratch list by case-insensitive substring match on outlet
     * name or owner, then binds the result. The caller passes text that is already trimmed and
     * lowercased.
     */
    private void performSearch(String text) {
        if (arrayListPinLocation != null) {
            arrayListPinLocationFiltered.clear();
            for (int i = 0; i < arrayListPinLocation.size(); i++) {
                // Each field is trimmed and lowercased before matching, so "agro" matches "Green
                // Agro Centre" by name even though the case differs.
                String fld_outlet_name = arrayListPinLocation.get(i).get("fld_outlet_name").toString() != null ? arrayListPinLocation.get(i).get("fld_outlet_name").toString().trim().toLowerCase() : "";
                String fld_outlet_person = arrayListPinLocation.get(i).get("fld_outlet_person").toString() != null ? arrayListPinLocation.get(i).get("fld_outlet_person").toString().trim().toLowerCase() : "";
                if (fld_outlet_name.contains(text)
                        || fld_outlet_person.contains(text)
                ) {
                    arrayListPinLocationFiltered.add(arrayListPinLocation.get(i));
                }
            }
        }
        // Both branches bind the filtered list, so an empty result also blanks the list; the toast
        // is shown only in that case.
        if (arrayListPinLocationFiltered.size() == 0) {
            Toast.makeText(getActivity(), "No Dealer Found.!", Toast.LENGTH_SHORT).show();
            mAdapter = new Outlet_Details_Adapter(arrayListPinLocationFiltered);
            rv_pin_location.setAdapter(mAdapter);
        } else {
            mAdapter = new Outlet_Details_Adapter(arrayListPinLocationFiltered);
            rv_pin_location.setAdapter(mAdapter);
        }
    }

    /**
     * Queries the server for outlets around the current position and rebuilds the full list from
     * the JSON array it returns. The fetch is skipped, with an alert, when no fix is available.
     */
    private void get_outlet_details() {
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading Shop Details..");
        dialog.setCancelable(false);
        dialog.show();

        // Reads the location again before deciding. If no helper can supply one, the previous
        // values are kept, and they are zero only after a refresh or when never set.
        getLocation();
        if (latitude != 0.0 && longitude != 0.0) {
            StringRequest request = new StringRequest(Request.Method.POST, Class_Global.Base_Url + "getNearByOutlets", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    dialog.dismiss();
                    // Both lists are emptied and the current adapter is notified before parsing,
                    // so old rows disappear even if the response fails to parse.
                    arrayListPinLocation.clear();
                    arrayListPinLocationFiltered.clear();
                    if (mAdapter != null) mAdapter.notifyDataSetChanged();
                    try {
                        // The response must be a JSON array whose objects carry every field below.
                        // A missing key throws JSONException, which ends the loop; rows parsed so
                        // far stay in the list, but a new adapter is not set.
                        JSONArray array = new JSONArray(response);
                        for (int i = 0; i < array.length(); i++) {
                            HashMap<String, Object> objHashMap = new HashMap<>();
                            JSONObject jsonObject = array.getJSONObject(i);
                            objHashMap.put("fld_outlet_id", jsonObject.getString("fld_outlet_id"));
                            objHashMap.put("fld_outlet_name", jsonObject.getString("fld_outlet_name"));
                            objHashMap.put("fld_outlet_person", jsonObject.getString("fld_outlet_person"));
                            objHashMap.put("fld_fertilizer_licence", jsonObject.getString("fld_fertilizer_licence"));
                            objHashMap.put("fld_outletper_mobile", jsonObject.getString("fld_outletper_mobile"));
                            objHashMap.put("fld_outlet_mobile", jsonObject.getString("fld_outlet_mobile"));
                            objHashMap.put("fld_outletper_email", jsonObject.getString("fld_outletper_email"));
                            objHashMap.put("fld_pesticides_licence", jsonObject.getString("fld_pesticides_licence"));
                            objHashMap.put("fld_outlet_address", jsonObject.getString("fld_outlet_address"));
                            objHashMap.put("fld_outlet_state", jsonObject.getString("fld_outlet_state"));
                            objHashMap.put("fld_outlet_district", jsonObject.getString("fld_outlet_district"));
                            objHashMap.put("fld_outlet_taluka", jsonObject.getString("fld_outlet_taluka"));
                            objHashMap.put("fld_outlet_city", jsonObject.getString("fld_outlet_city"));
                            objHashMap.put("fld_remark", jsonObject.getString("fld_remark"));
                            objHashMap.put("fld_latitude", jsonObject.getString("fld_latitude"));
                            objHashMap.put("fld_longitude", jsonObject.getString("fld_longitude"));
                            objHashMap.put("fld_dist_name", jsonObject.getString("fld_dist_name"));
                            objHashMap.put("fld_name", jsonObject.getString("fld_name"));
                            // Radius and distance are kept as strings and parsed to doubles only
                            // in onBindViewHolder.
                            objHashMap.put("definedRadius", jsonObject.getString("definedRadius"));
                            objHashMap.put("outletDistance", jsonObject.getString("outletDistance"));
                            objHashMap.put("fld_gst_no", jsonObject.getString("fld_gst_no"));
                            objHashMap.put("fld_dob", jsonObject.getString("fld_dob"));
                            objHashMap.put("fld_anniversary_date", jsonObject.getString("fld_anniversary_date"));
                            objHashMap.put("fld_company_details", jsonObject.getString("fld_company_details"));
                            objHashMap.put("fld_turn_over", jsonObject.getString("fld_turn_over"));
                            objHashMap.put("fld_established_year", jsonObject.getString("fld_established_year"));
                            objHashMap.put("fld_firm_type", jsonObject.getString("fld_firm_type"));
                            objHashMap.put("fld_accountant_name", jsonObject.getString("fld_accountant_name"));
                            objHashMap.put("fld_accountant_email", jsonObject.getString("fld_accountant_email"));
                            arrayListPinLocation.add(objHashMap);
                        }
                        // A fresh adapter is created over the full list, which also ends any
                        // active search view.
                        if (arrayListPinLocation.size() > 0) {
                            dialog.dismiss();
                            mAdapter = new Outlet_Details_Adapter(arrayListPinLocation);
                            rv_pin_location.setAdapter(mAdapter);
                        } else {
                            Toast.makeText(getActivity(), "No Match Record Found", Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dialog.dismiss();
                    Toast.makeText(getActivity(), "Internal server error..\nPlease try again..", Toast.LENGTH_LONG).show();
                }
            }) {
                // Sends the user and the coordinates that were checked above; getParams runs later
                // on Volley's side, so it reads the fields as they stand then.
                @Override
                protected Map<String, String> getParams() {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("user_id", user_id);
                    params.put("latitude", String.valueOf(latitude));
                    params.put("longitude", String.valueOf(longitude));
                    return params;
                }
            };
            request.setRetryPolicy(new DefaultRetryPolicy(
                    25000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RequestQueue requestQueue = ((App) getActivity().getApplicationContext()).getRequestQueue();
            requestQueue.add(request);
        } else {
            dialog.dismiss();
            new AlertDialog.Builder(getActivity())
                    .setTitle("Unable to get Current Location.!")
                    .setMessage("Please check your GPS connection, Internet connection or Location Permissions. \n" +
                            "Allow all permissions then restart application and Try Again..!")
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        }
    }

    /**
     * Opens the given fragment in content_frame, but only when the GPS provider is on and at least
     * one location permission is granted. Otherwise it prompts the user, and any exception just
     * prints and leaves the screen unchanged.
     */
    public void openPinLocationFragment(Fragment objFragment, int requestID) {
        try {
            LocationManager manager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
            if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // enableGps gets the first chance to switch GPS on using requestID. Only when it
                // returns false is the user offered the system location settings screen.
                if (!Act_Home.getLocationUsingGoogleApi.enableGps(getActivity(), requestID)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("Your GPS seems to be disabled, do you want to enable it?").setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                }
                            }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                            dialog.cancel();
                        }
                    });
                    final AlertDialog alert = builder.create();
                    alert.show();
                }
            } else {
                // The prompt appears only when both fine and coarse permission are missing; either
                // one granted is enough to continue.
                if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    new AlertDialog.Builder(getActivity())
                            .setMessage("Please allow location permission from setting and try again..!")
                            .setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                } else {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.content_frame, objFragment);
                    // Added to the back stack so that Back returns to this outlet list.
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills latitude and longitude from the Google location helper on Act_Home, creating that
     * helper when it is missing or cannot supply a location. When no location is read, the
     * previous coordinates are left unchanged.
     */
    public void getLocation() {
        // A new GPSTracker replaces the static one on every call; add_in_out_details later reads
        // the raw provider values from it.
        Act_Home.gpsTracker = new GPSTracker(getActivity());
        if (Act_Home.getLocationUsingGoogleApi != null
                && Act_Home.getLocationUsingGoogleApi.canGetLocation()
                && Act_Home.getLocationUsingGoogleApi.getLocation() != null) {
            latitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLatitude();
            longitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLongitude();
        } else
            Act_Home.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());

        // Second attempt, reached only while either coordinate is still 0.0. It checks again and,
        // on failure, replaces the helper once more.
        if (latitude == 0.0 || longitude == 0.0) {
            if (Act_Home.getLocationUsingGoogleApi != null
                    && Act_Home.getLocationUsingGoogleApi.canGetLocation()
                    && Act_Home.getLocationUsingGoogleApi.getLocation() != null) {
                latitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLatitude();
                longitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLongitude();
            } else
                Act_Home.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
        }
    }

    /**
     * Shows the waiting dialog for a punch location and arms a fallback. If no location broadcast
     * cancels it within locationTryTimeout seconds, the fallback dismisses the dialog and sends
     * the fragment's own coordinates through Utilities.
     */
    private void showDialog() {
        Context mContext = getActivity();

        dialog = new ProgressDialog(mContext);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Getting your current location..!");
        dialog.setCancelable(false);
        dialog.show();

        //Code to cancel progress dialog and request for location programatically

        progressRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                            // Re-reads the helper's last location before handing the coordinates
                            // on, so the fallback uses the newest available position.
                            getLocation();
                            //No location received, broadcast location
                            utilities.broadcastLocation(mContext, latitude, longitude);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        //locationTryTimeout is in seconds
        pdCanceller = new Handler();
        // For example, the default of 30 seconds posts this Runnable 30000 ms later on the main
        // thread's Handler.
        pdCanceller.postDelayed(progressRunnable, locationTryTimeout * 1000);
    }

    /**
     * Starts one punch attempt. It registers the receiver, shows the waiting dialog with its
     * timeout, resets the location helper's static counters and asks it for updates, in that
     * order, so that no broadcast arrives before the receiver exists.
     */
    private void refreshLocation() {
        try {
            // The receiver is registered as not exported, so only broadcasts from within this app
            // reach it.
            ContextCompat.registerReceiver(getActivity(), localBroadcastReceiver, new IntentFilter(Class_Global.BROADCAST_NAME), ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        showDialog();
        // These static counters and the flag on GetLocationUsingGoogleApi are reset before every
        // request, so each punch attempt starts from zero.
        GetLocationUsingGoogleApi.locationCallCount = 0;
        GetLocationUsingGoogleApi.locationRequestCount = 0;
        GetLocationUsingGoogleApi.checkLocationForCount = true;
        // getLocation sets this static when it is null, and onCreateView calls getLocation before
        // any button can be tapped.
        Act_Home.getLocationUsingGoogleApi.mRequestLocationUpdates();
    }
}
