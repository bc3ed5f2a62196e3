/*
 * Shows the remarks already recorded for one outlet and lets the user submit a new remark, with
 * optional cheque details, tagged with the device location. When the view is built, the remark
 * list is fetched with Volley and the bank names with Retrofit, each behind its own progress
 * dialog. Submitting does not post at once. refreshLocation registers a receiver, asks the shared
 * location helper for fresh updates and sets callSubmitFunction. The first broadcast that reaches
 * the receiver, or the timeout runnable from showDialog, leads to submit_remark, which posts the
 * remark with the coordinates, a location history string and the cheque fields. The progress
 * dialog is held in the dialog field, which several methods replace and the receiver dismisses.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torridor.Class_Global;
import com.torridor.R;
import com.torridor.model.Bank;
import com.torridor.model.BaseRetroResponse;
import com.torridor.utils.App;
import com.torridor.utils.Class_ConnectionDetector;
import com.torridor.utils.GPSTracker;
import com.torridor.utils.GetLocationUsingGoogleApi;
import com.torridor.utils.MyRetrofit;
import com.torridor.utils.Utilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Fragment_Add_Remark_Dealer extends Fragment {

    private FrameLayout xml_add_remark;
    RecyclerView rv_remark;
    ArrayList<HashMap<String, Object>> MyArrList_Remark;
    private View rootview;
    private EditText et_remark;
    private EditText et_date;
    private Button btn_submit;
    Calendar calendar = Calendar.getInstance();
    DatePickerDialog picker;
    /**
     * Shared by get_remark_list, showDialog and submit_remark, and dismissed by the receiver and
     * the timeout runnable. Each assignment replaces the reference, so only the most recently
     * created dialog can be reached through this field.
     */
    private ProgressDialog dialog;
    LinearLayout ll_back, ll_menu;
    private String user_id;
    private String status;
    Utilities utilities;
    Class_ConnectionDetector cd;
    private String str_remark, outlet_id;
    GPSTracker gps;
    /**
     * Together with longitude, filled only by getLocation; 0 means no fix has been read, and both
     * keep their previous values when the helper has none.
     */
    double latitude;
    double longitude;
    /**
     * Seconds to wait for a location broadcast before showDialog's runnable gives up; read from
     * preferences with a default of 30.
     */
    int locationTryTimeout;
    TextView tvChequeDate;
    Spinner spinnerChequeDepositBank;
    private EditText etBankName,etChequeAmt,etChequeNo,etDepositedBankBranch;
    ArrayAdapter<Bank> bankArrayAdapter;

    /**
     * Set by refreshLocation and cleared by the receiver after one delivery, so a later location
     * broadcast cannot post the same remark a second time.
     */
    private boolean callSubmitFunction=false;
    /**
     * Together with progressRunnable, the pending timeout from showDialog; the receiver removes it
     * so the timeout cannot also fire after a broadcast arrived.
     */
    private Handler pdCanceller;
    private Runnable progressRunnable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Besides inflating its own layout, this changes the host activity's toolbar views: it
        // hides the logo and shows the title text and the menu.
        rootview = inflater.inflate(R.layout.xml_add_remark, container, false);
        ImageView ivlogo = getActivity().findViewById(R.id.ivlogo);
        ivlogo.setVisibility(View.GONE);
        utilities = new Utilities(getActivity());
        cd = new Class_ConnectionDetector(getActivity());
        ll_menu = getActivity().findViewById(R.id.ll_menu);
        TextView tv_logo = getActivity().findViewById(R.id.tv_logo);
        tv_logo.setVisibility(View.VISIBLE);
        tv_logo.setText("DEALER REMARK");
        ll_menu.setVisibility(View.VISIBLE);
        Bundle bundle = this.getArguments();
        // Without arguments outlet_id stays null, and that null is what both requests put into
        // their parameters.
        if (bundle != null) {
            outlet_id = bundle.getString("outlet_id");
        }

        // Reads any fix the shared helper already has into latitude and longitude, or creates a
        // new helper when none can supply one.
        getLocation();

        SharedPreferences sp = getActivity().getSharedPreferences("Torridor", Context.MODE_PRIVATE);
        user_id = sp.getString("user_id", "");
        locationTryTimeout=sp.getInt("locationTryTimeout",30);


        xml_add_remark = rootview.findViewById(R.id.xml_add_remark);

        rv_remark = rootview.findViewById(R.id.rv_remark);
        rv_remark.setNestedScrollingEnabled(false);
        et_remark = rootview.findViewById(R.id.et_remark);
        et_date = rootview.findViewById(R.id.et_date);
        tvChequeDate= rootview.findViewById(R.id.tvChequeDate);
        etChequeAmt= rootview.findViewById(R.id.etChequeAmt);
        etBankName= rootview.findViewById(R.id.etBankName);
        spinnerChequeDepositBank= rootview.findViewById(R.id.spinnerChequeDepositBank);
        etChequeNo= rootview.findViewById(R.id.etChequeNo);
        etDepositedBankBranch= rootview.findViewById(R.id.etDepositedBankBranch);

        tvChequeDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectDate(tvChequeDate);
            }
        });
        MyArrList_Remark = new ArrayList<>();
        Calendar cal = Calendar.getInstance();
        // Today's date in dd-MMM-yyyy, using the default locale. The field is disabled and
        // submit_remark does not read it.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
        String currentdate = sdf.format(cal.getTime());
        et_date.setText(currentdate);
        et_date.setEnabled(false);
        btn_submit = rootview.findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Kept in a field because getParams in submit_remark reads it later, when the
                // request body is built.
                str_remark = et_remark.getText().toString().trim();
                if ((str_remark.length() == 0)) {
                    Toast.makeText(getActivity(), "Please Enter Remark..!", Toast.LENGTH_LONG).show();
                } else {
                    // Without a connection the click does nothing further and shows no message.
                    if (cd.isConnectingToInternet()) {
                        refreshLocation();
                    }
                }
            }
        });

        // Both loads start together and each shows its own progress dialog; with no connection the
        // list and the bank spinner stay empty.
        if (cd.isConnectingToInternet()) {
            get_remark_list();
            getBankNames();
        }


        return rootview;
    }

    /**
     * Uses a local dialog, not the field, so the callbacks here dismiss their own dialog and not
     * the one get_remark_list shows at the same time. A successful body with status true becomes
     * the spinner's adapter, with each Bank shown through its toString.
     */
    private void getBankNames() {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        dialog.setCancelable(false);
        dialog.show();
        try {
            MyRetrofit.getRetrofitAPI().getBankDetails().enqueue(new Callback<BaseRetroResponse<ArrayList<Bank>>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<ArrayList<Bank>>> call, Response<BaseRetroResponse<ArrayList<Bank>>> response) {
                    dialog.dismiss();
                    if (response.body() != null && response.body().getStatus()) {
                        ArrayList<Bank> details = response.body().getResult();

                        bankArrayAdapter = new ArrayAdapter<>(getActivity(),
                                R.layout.spinner_dropdown,details);
                        bankArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
                        spinnerChequeDepositBank.setAdapter(bankArrayAdapter);
                        bankArrayAdapter.notifyDataSetChanged();

                    } else {
                        // Falls back to the default text when the body is null or its message is
                        // null or empty.
                        String messge = response.body() != null ? response.body().getMessage() : null;
                        if(messge!=null&&!messge.isEmpty()){
                            messge=response.body().getMessage();
                        }else{
                            messge="Unable to get bank details";
                        }
                        Toast.makeText(getActivity(), messge, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse<ArrayList<Bank>>> call, Throwable t) {
                    dialog.dismiss();
                    Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            dialog.dismiss();
            e.printStackTrace();
            Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Registers the receiver, shows the location dialog, resets the counters on
     * GetLocationUsingGoogleApi and asks the helper held by Act_Home for updates. Setting
     * callSubmitFunction last is enough because onReceive runs on the main thread, so no broadcast
     * can be handled before this method returns.
     */
    private void refreshLocation(){
        try {
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. A failed
            // registration is only logged, and the dialog is still shown.
            ContextCompat.registerReceiver(getActivity(), localBroadcastReceiver,
                    new IntentFilter(Class_Global.BROADCAST_NAME), ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        showDialog();

        GetLocationUsingGoogleApi.locationCallCount=0;
        GetLocationUsingGoogleApi.locationRequestCount=0;
        GetLocationUsingGoogleApi.checkLocationForCount=true;
        Act_Home.getLocationUsingGoogleApi.mRequestLocationUpdates();

        callSubmitFunction = true;
    }

    /**
     * Cancels the pending timeout first, so the runnable will not dismiss the dialog or broadcast
     * again. Coordinates missing from the intent default to 0, which submit_remark rejects with an
     * alert. The flag is cleared on both branches, so a broadcast that arrives while no submit is
     * pending is ignored.
     */
    BroadcastReceiver localBroadcastReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if(progressRunnable!=null&&pdCanceller!=null){
                    pdCanceller.removeCallbacks(progressRunnable);
                }
                if(callSubmitFunction){
                    if (dialog != null) {
                        if(dialog.isShowing()){
                            dialog.dismiss();
                        }
                    }
                    double latitude=intent.getDoubleExtra("latitude",0);
                    double longitude=intent.getDoubleExtra("longitude",0);
                    submit_remark(latitude, longitude);
                    callSubmitFunction = false;
                }else{
                    callSubmitFunction = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Uses the shared calendar field, so the picker reopens on the last date chosen. monthOfYear
     * is zero-based, as Calendar.MONTH expects, so picking the first month sets MONTH to 0 and
     * prints as 01. The date is written as dd-MM-yyyy with Locale.US, and submit_remark sends this
     * text unchanged as chequeDate.
     */
    public void selectDate(final TextView textView){
        DatePickerDialog dpd;
        dpd = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                SimpleDateFormat fomatToDisplay = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                textView.setText(fomatToDisplay.format(calendar.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        dpd.setTitle("Select Date");
        dpd.show();
    }
    /**
     * Posts outlet_id to remark_list and hands the raw body to Parse_Remark_List. Parsing errors
     * are handled inside that method, so the catch here only guards against what escapes it.
     */
    private void get_remark_list() {
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading.. !");
        dialog.setCancelable(false);
        dialog.show();
        StringRequest request = new StringRequest(StringRequest.Method.POST, Class_Global.Base_Url + "remark_list", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String s) {

                dialog.dismiss();
                try {
                    Parse_Remark_List(s);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                dialog.dismiss();
                Toast.makeText(getActivity(), "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("outlet_id", outlet_id);
                return params;
            }
        };
        // A 60 000 ms timeout per attempt, with Volley's default retry count and backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(60 * 1000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = ((App) getActivity().getApplicationContext()).getRequestQueue();
        requestQueue.add(request);
    }

    /**
     * Expects an object with a status string and, on success, a data array whose items each carry
     * five string fields. A missing key or malformed JSON falls into the catch, which shows the
     * connectivity message. Statuses other than success and no_records show nothing. Rows are
     * appended to MyArrList_Remark, which is created once in onCreateView.
     */
    private void Parse_Remark_List(String jResult) {
        try {
            JSONObject response = new JSONObject(jResult);
            status = response.getString("status");

            if (status.equals("success")) {
                JSONArray remarkArray = response.getJSONArray("data");
                if (remarkArray.length() > 0) {
                    for (int i = 0; i < remarkArray.length(); i++) {

                        JSONObject jsnobject = remarkArray.getJSONObject(i);
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("fld_adm_name", jsnobject.getString("fld_adm_name"));
                        map.put("fld_outlet_name", jsnobject.getString("fld_outlet_name"));
                        map.put("fld_date", jsnobject.getString("fld_date"));
                        map.put("fld_time", jsnobject.getString("fld_time"));
                        map.put("fld_remark", jsnobject.getString("fld_remark"));
                        MyArrList_Remark.add(map);
                    }
                    // A new adapter and layout manager are set on every parse, each wrapping the
                    // same list.
                    Remark_List_Adapter remark_list_adapter = new Remark_List_Adapter(MyArrList_Remark);
                    RecyclerView.LayoutManager layoutmanager = new LinearLayoutManager(getActivity());
                    rv_remark.setLayoutManager(layoutmanager);
                    rv_remark.setItemAnimator(new DefaultItemAnimator());
                    rv_remark.setAdapter(remark_list_adapter);
                    remark_list_adapter.notifyDataSetChanged();
                } else{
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
     * Reads from the list it was given, so rows added to MyArrList_Remark show after a notify.
     */
    class Remark_List_Adapter extends RecyclerView.Adapter<Remark_List_Adapter.MyViewHolder> {

        ArrayList<HashMap<String, Object>> remarkList;

        Remark_List_Adapter(ArrayList<HashMap<String, Object>> myArrData) {

            remarkList = myArrData;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_remark, parent, false);
            return new MyViewHolder(view);
        }

        /**
         * Reorders the server date by splitting it on '-' and reversing the parts, so a value
         * a-b-c is shown as c-b-a. The value 0000-00-00 is left as "-", and so is a value with
         * fewer than three parts, whose ArrayIndexOutOfBoundsException is swallowed. The time goes
         * on the line under the date. fld_outlet_name is stored by the parser but not shown here.
         */
        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {


            String str_fld_user_name = remarkList.get(position).get("fld_adm_name").toString();
            String str_fld_date = remarkList.get(position).get("fld_date").toString();
            String str_fld_time = remarkList.get(position).get("fld_time").toString();
            String str_fld_remark = remarkList.get(position).get("fld_remark").toString();

            String formated_fld_date = "-";
            if (str_fld_date.equals("0000-00-00")) {
            } else {
                try {
                    String[] split = str_fld_date.split("-");
                    formated_fld_date = split[2] + "-" + split[1] + "-" + split[0];
                } catch (Exception e) {
                }
            }

            holder.tv_emp_name.setText(str_fld_user_name);
            holder.tv_date.setText(formated_fld_date + "\n" + str_fld_time);
            holder.tv_remark.setText(str_fld_remark);
        }

        @Override
        public int getItemCount() {
            if (remarkList != null) {
                return remarkList.size();
            } else
                return 0;
        }

        /**
         * Returning the position gives every row its own view type, so RecyclerView never reuses a
         * holder for a different position. onCreateViewHolder ignores the type, so every row uses
         * the same layout.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            TextView tv_date, tv_emp_name, tv_remark;


            MyViewHolder(View v) {
                super(v);
                tv_date = v.findViewById(R.id.tv_date);
                tv_emp_name = v.findViewById(R.id.tv_emp_name);
                tv_remark = v.findViewById(R.id.tv_remark);
            }
        }
    }

    /**
     * unregisterReceiver catches the IllegalArgumentException Android throws when the receiver was
     * never registered, or was already unregistered after a submit response.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }

    public void unregisterReceiver(){
        try {
            getActivity().unregisterReceiver(localBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A coordinate of exactly 0 on either axis is treated as no fix: the dialog closes and an
     * alert is shown, and nothing is sent. Otherwise the remark is posted to add_remark. On
     * success the stored location is updated and the fragment is popped. The receiver is
     * unregistered on every response, so the next submit registers it again in refreshLocation.
     */
    private void submit_remark(final double currentLatitude,final double currentLongitude) {
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading..!");
        dialog.setCancelable(false);
        dialog.show();

        if(currentLatitude==0||currentLongitude==0){
            dialog.dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Unable to get Current Location.!");
            builder.setMessage("Please check your GPS connection, Internet connection or Location Permissions. \nAllow all permissions then restart application and Try Again..!");
            builder.setCancelable(false);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        }else {
            StringRequest request = new StringRequest(StringRequest.Method.POST, Class_Global.Base_Url + "add_remark", new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String s) {
                    dialog.dismiss();

                    unregisterReceiver();
                    try {
                        JSONObject parentResponse = new JSONObject(s);
                        String status = parentResponse.getString("status");

                        if (status.equals("success")) {

                            // Calls utilities.truncateDatabase only after the server reports
                            // success.
                            utilities.truncateDatabase();
                            SharedPreferences sp = getActivity().getSharedPreferences("Torridor", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            // SharedPreferences has no double setter, so the coordinates are
                            // stored as floats. The next submit reads them back to compute
                            // differenceByAndroid.
                            editor.putFloat("lastLatitude", (float) currentLatitude);
                            editor.putFloat("lastLongitude", (float) currentLongitude);
                            editor.commit();

                            Toast.makeText(getActivity(), "Record Submitted Successfully.!", Toast.LENGTH_SHORT).show();
                            getActivity().getSupportFragmentManager().popBackStack();

                            // hide keyboard
                            try {
                                InputMethodManager input = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                input.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (status.equals("error")) {
                            Toast.makeText(getActivity(), "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_LONG).show();
                    }
                }
            }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    dialog.dismiss();
                    unregisterReceiver();

                    Toast.makeText(getActivity(), "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_LONG).show();
                }
            }) {
                // Volley calls this when it builds the request body, so the views, preferences and
                // helpers are read at that moment, not when submit_remark runs.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();

                    Location lastLocation=new Location("");
                    Location currentLocation=new Location("");
                    currentLocation.setLatitude(currentLatitude);
                    currentLocation.setLongitude(currentLongitude);
                    SharedPreferences sp = getActivity().getSharedPreferences("Torridor", Context.MODE_PRIVATE);
                    lastLocation.setLatitude(sp.getFloat("lastLatitude", 0));
                    lastLocation.setLongitude(sp.getFloat("lastLongitude", 0));

                    // Distance in metres from the last stored location to this one. It stays 0
                    // when no latitude has been stored yet, because getFloat then returns the
                    // default 0.
                    double differenceByAndroid = 0;
                    if(lastLocation.getLatitude()!=0){
                        differenceByAndroid = lastLocation.distanceTo(currentLocation);
                    }

                    String locationHistoryString=utilities.getLocationRouteHistory();

                    // An empty string is sent when no bank list was loaded, and also when the
                    // placeholder entry, matched ignoring case, is selected.
                    String depositBnakName = spinnerChequeDepositBank.getSelectedItem() != null ? spinnerChequeDepositBank.getSelectedItem().toString() : "";
                    if(depositBnakName.equalsIgnoreCase("SELECT DEPOSIT BANK NAME")){
                        depositBnakName="";
                    }

                    params.put("locationHistoryString",locationHistoryString);
                    params.put("differenceByAndroid",String.valueOf(differenceByAndroid));
                    params.put("user_id", user_id);
                    params.put("outlet_id", outlet_id);
                    params.put("remark", str_remark);
                    params.put("latitude", String.valueOf(currentLatitude));
                    params.put("longitude", String.valueOf(currentLongitude));
                    // The network and GPS coordinates from Act_Home.gpsTracker are sent next to
                    // the coordinates from the broadcast.
                    params.put("networkLatitude", String.valueOf(Act_Home.gpsTracker.getNetworkLatitude()));
                    params.put("networkLongitude", String.valueOf(Act_Home.gpsTracker.getNetworkLongitude()));
                    params.put("gpsLatitude", String.valueOf(Act_Home.gpsTracker.getGPSLatitude()));
                    params.put("gpsLongitude", String.valueOf(Act_Home.gpsTracker.getGPSLongitude()));
                    params.put("chequeNo",etChequeNo.getText().toString());
                    params.put("chequeAmt",etChequeAmt.getText().toString());
                    params.put("bankName",etBankName.getText().toString());
                    params.put("chequeDepoBankName",depositBnakName);
                    params.put("chequeDate",tvChequeDate.getText().toString());
                    params.put("geoAddress",Class_Global.getGeoAddress(getActivity(),currentLatitude,currentLongitude));
                    params.put("chequeDepoBankBranchName",etDepositedBankBranch.getText().toString());

                    return params;
                }
            };
            //for DefaultRetryPolicy
            int socketTimeout = 60 * 1000;//60 seconds
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            request.setRetryPolicy(policy);
            RequestQueue requestQueue = ((App) getActivity().getApplicationContext()).getRequestQueue();
            requestQueue.add(request);
        }
    }

    /**
     * Copies the fix from the shared helper when it can supply one; otherwise it replaces
     * Act_Home.getLocationUsingGoogleApi with a new helper. If both values are still 0, the second
     * block checks the helper again, which may be the one just created, and builds yet another if
     * it still has no fix. Callers then read the latitude and longitude fields.
     */
    public void getLocation() {
        if(Act_Home.getLocationUsingGoogleApi!=null && Act_Home.getLocationUsingGoogleApi.canGetLocation() && Act_Home.getLocationUsingGoogleApi.getLocation()!=null) {
            latitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLatitude();
            longitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLongitude();
        }else {
            Act_Home.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
        }

        if (latitude == 0 || longitude == 0) {
            if(Act_Home.getLocationUsingGoogleApi!=null && Act_Home.getLocationUsingGoogleApi.canGetLocation() && Act_Home.getLocationUsingGoogleApi.getLocation()!=null) {
                latitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLatitude();
                longitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLongitude();
            }else{
                Act_Home.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
            }
        }
    }



    /**
     * Shows the location dialog in the dialog field, which is the one the receiver dismisses, and
     * schedules a fallback after locationTryTimeout seconds; the default 30 becomes 30 000 ms.
     */
    private void showDialog() {
        final Context mContext=getActivity();
        dialog = new ProgressDialog(mContext);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Getting your current location..!");
        dialog.setCancelable(false);
        dialog.show();

        // Acts only if the dialog is still showing, that is, if no broadcast was handled first. It
        // then re-reads the cached fix and passes latitude and longitude, possibly 0, to
        // utilities.broadcastLocation.
        progressRunnable = new Runnable() {

            @Override
            public void run() {
                try {
                    if (dialog != null) {
                        if(dialog.isShowing()){
                            dialog.dismiss();
                            getLocation();
                            utilities.broadcastLocation(mContext,latitude,longitude);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // The no-argument Handler binds to the calling thread's looper, the main thread here, so
        // the runnable can touch the dialog. Each call replaces pdCanceller and progressRunnable,
        // so the receiver can only cancel the most recent timeout.
        pdCanceller = new Handler();
        pdCanceller.postDelayed(progressRunnable, locationTryTimeout * 1000);
    }

}
