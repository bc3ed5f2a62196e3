/*
 * A fragment for entering one day's expense claim and sending it to the server. On creation it
 * reads the stored user id, wires the form and fetches that user's vehicle types over Retrofit
 * into the travel-mode spinner. Edits to the kilometer fields recompute total kilometers and the
 * travel amount from the selected vehicle's rate. Edits to the amount fields recompute a rounded
 * grand total. On submit, onClick copies every input into the str_ fields and
 * finalStrVehicleTypeId, checks them, and only then posts them through Volley; getParams reads
 * those fields, and ParseJSON handles the reply.
 */
package com.torridor.making;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torridor.Class_Global;
import com.torridor.R;
import com.torridor.model.BaseRetroResponse;
import com.torridor.model.Vehicle;
import com.torridor.utils.App;
import com.torridor.utils.Class_ConnectionDetector;
import com.torridor.utils.MyRetrofit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements View.OnClickListener so the submit button can pass the fragment itself as its
 * listener; clicks arrive in onClick and are routed by view id.
 */
public class Fragment_Expense_Master extends Fragment implements View.OnClickListener {

    ImageView ivEdit;
    /**
     * Divider views that are shown and hidden together with the matching table rows below, driven
     * by a vehicle's opening/closing km flag.
     */
    View viewOpeningKM, viewClosingKM, viewTotalKM, viewFuelType, viewFuelRate;
    TableRow tbOpeningKM, tbClosingKM, tbTotalKM, tbFuelType, tbFuelRate;
    /**
     * Rebuilt from the whole vehicle list whenever getVehicleType gets a response; it stays null
     * until then, which is why the edit-icon handler checks it before notifying.
     */
    ArrayAdapter<Vehicle> vehicleArrayAdapter;
    ArrayAdapter<String> vehicleEmptyArrayAdapter, arrayAdapterFuleType, arrayAdapterLodgingType;
    Spinner spinner_traveling_mode, spinnerFuleType, spinnerLodgingType;
    EditText et_journy_from, et_journy_to, et_starting_kilometer, et_closing_kilometer, et_traveling_mode, et_traveling_amount, et_fuel_expenses,
            et_da_amount, et_toll_naka, et_mobile_expense, et_miscellaneous_expense, et_lodge_expense, et_total_kilometer, etFuelRate;
    Button bt_submit;
    TextView tv_expenses_date, tv_total_amount;
    /**
     * Date in yyyy-MM-dd form, which is what getParams sends as expenses_date; the text view shows
     * the same day as dd-MM-yyyy.
     */
    private String strExpenseDate;
    /**
     * Created in the date text view's click handler just before the picker opens; the date
     * listener writes into it, so that handler must run first.
     */
    private Calendar myCalendar;
    /**
     * Snapshot of the form taken in onClick; getParams reads these fields when Volley builds the
     * request body, so they must be set before add_details_expenses_master is called.
     */
    String str_journy_from = "", str_journy_to = "", str_starting_kilometer = "", str_closing_kilometer = "", str_traveling_mode = "", str_traveling_amount = "",
            str_fuel_expenses = "", str_da_amount = "", str_toll_naka = "", str_mobile_expense = "", str_miscellaneous_expense = "", str_lodge_expense = "",
            str_total_kilometer = "", str_expenses_date = "", str_total_amount = "", strFuelType = "", strFuelRate = "", strLodgingType = "";
    private String user_id, status;
    private View myview;
    /**
     * Progress dialog for the submit request; both Volley callbacks dismiss it. getVehicleType
     * uses its own local dialog instead.
     */
    private ProgressDialog dialog;
    private Class_ConnectionDetector cd;
    /**
     * strExpenseRate is the per-kilometer rate of the selected vehicle, set by the spinner
     * listener and read by calculate_total_kilometer; adminVehicleTypeId holds the admin id of the
     * last vehicle examined in getVehicleType's loop.
     */
    String strExpenseRate = "", adminVehicleTypeId = "", vehicleTypeId = "";
    /**
     * Set from a local of the same name at the end of onClick's vehicle lookup, and sent by
     * getParams as vehicleTypeId.
     */
    String finalStrVehicleTypeId;

    /**
     * Public no-argument constructor, which the framework needs to re-create the fragment.
     */
    public Fragment_Expense_Master() {

    }

    /**
     * The user id is read before init runs because init may call getVehicleType at once, and that
     * request puts user_id into its map.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        myview = inflater.inflate(R.layout.xml_expense_master, container, false);

        cd = new Class_ConnectionDetector(getActivity());

        // A missing user_id key yields an empty string, which is then sent as-is in both requests.
        SharedPreferences preferences = getActivity().getSharedPreferences("Torridor", Context.MODE_PRIVATE);
        user_id = preferences.getString("user_id", "");
        init();

        // Replaces the current thread's StrictMode policy with one that permits every operation;
        // because it runs after init, it affects only later work on that thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        return myview;
    }

    /**
     * Looks up views in the host activity (menu bar and title) as well as in this fragment's
     * layout, so it expects that activity's layout to contain ll_menu and tv_logo.
     */
    public void init() {

        LinearLayout ll_menu = getActivity().findViewById(R.id.ll_menu);
        ll_menu.setVisibility(View.VISIBLE);

        // Fuel type and lodging type lists are fixed in code. Each addAll call with one argument
        // adds one entry, giving two fuel types and three lodging plans.
        arrayAdapterFuleType = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown);
        arrayAdapterFuleType.setDropDownViewResource(R.layout.spinner_dropdown);
        arrayAdapterFuleType.addAll("Petrol");
        arrayAdapterFuleType.addAll("Diesel");

        arrayAdapterLodgingType = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown);
        arrayAdapterLodgingType.setDropDownViewResource(R.layout.spinner_dropdown);
        arrayAdapterLodgingType.addAll("Plan 1");
        arrayAdapterLodgingType.addAll("Plan 2");
        arrayAdapterLodgingType.addAll("Plan 3");

        tv_expenses_date = myview.findViewById(R.id.tv_expenses_date);
        tv_total_amount = myview.findViewById(R.id.tvTotal);

        TextView tvTitle_actnewexpnses = getActivity().findViewById(R.id.tv_logo);
        tvTitle_actnewexpnses.setVisibility(View.VISIBLE);
        tvTitle_actnewexpnses.setText("ADD EXPENSES");

        et_journy_from = myview.findViewById(R.id.et_journy_from);

        etFuelRate = myview.findViewById(R.id.etFuelRate);

        et_journy_to = myview.findViewById(R.id.et_journy_to);

        et_starting_kilometer = myview.findViewById(R.id.et_starting_kilometer);

        et_closing_kilometer = myview.findViewById(R.id.et_closing_kilometer);

        et_fuel_expenses = myview.findViewById(R.id.et_fuel_expenses);

        et_da_amount = myview.findViewById(R.id.et_da_amount);

        et_toll_naka = myview.findViewById(R.id.et_toll_naka);

        et_mobile_expense = myview.findViewById(R.id.et_mobile_expense);

        et_miscellaneous_expense = myview.findViewById(R.id.et_miscellaneous_expense);

        et_lodge_expense = myview.findViewById(R.id.et_lodge_expense);

        spinner_traveling_mode = myview.findViewById(R.id.spinner_traveling_mode);

        spinnerFuleType = myview.findViewById(R.id.spinnerFuleType);
        spinnerLodgingType = myview.findViewById(R.id.spinnerLodgingType);

        tbFuelType = myview.findViewById(R.id.tbFuelType);
        tbFuelRate = myview.findViewById(R.id.tbFuelRate);
        tbOpeningKM = myview.findViewById(R.id.tbOpeningKM);
        tbClosingKM = myview.findViewById(R.id.tbClosingKM);
        tbTotalKM = myview.findViewById(R.id.tbTotalKM);

        viewOpeningKM = myview.findViewById(R.id.viewOpeningKM);
        viewClosingKM = myview.findViewById(R.id.viewClosingKM);
        viewTotalKM = myview.findViewById(R.id.viewTotalKM);
        viewFuelType = myview.findViewById(R.id.viewFuelType);
        viewFuelRate = myview.findViewById(R.id.viewFuelRate);

        ivEdit = myview.findViewById(R.id.ivEdit);

        et_total_kilometer = myview.findViewById(R.id.et_total_kilometer);

        et_traveling_amount = myview.findViewById(R.id.et_traveling_amount);

        // Lets the user unlock a vehicle that the server assigned. This works only while online:
        // it clears the km and travel amount fields, re-enables the spinner and hides the icon.
        // When offline, a tap does nothing.
        ivEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cd.isConnectingToInternet()) {
                    et_starting_kilometer.setText("");
                    et_closing_kilometer.setText("");

                    et_traveling_amount.setText("");
                    spinner_traveling_mode.setEnabled(true);
                    ivEdit.setVisibility(View.GONE);
                    if (vehicleArrayAdapter != null) {
                        vehicleArrayAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        // Both km fields share the same watcher logic, so editing either one recomputes total
        // kilometers and the travel amount.
        totalKilometerTextChangeListener(et_starting_kilometer);
        totalKilometerTextChangeListener(et_closing_kilometer);

        // Each of these seven fields gets a watcher that sums all seven. et_traveling_amount is
        // one of them, so when a km edit rewrites the travel amount, the grand total follows. The
        // fuel rate field is not part of the sum.
        addTextChangeListeners(new EditText[]{et_traveling_amount, et_fuel_expenses, et_da_amount, et_toll_naka, et_mobile_expense, et_miscellaneous_expense, et_lodge_expense});

        Calendar calendar = Calendar.getInstance();

        // Defaults the claim to today: the text view shows it day-month-year, and strExpenseDate
        // holds it year-month-day for the server.
        String stringDate = new SimpleDateFormat("dd-MM-yyyy").format(calendar.getTime());
        tv_expenses_date.setText(stringDate);
        strExpenseDate = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());

        bt_submit = myview.findViewById(R.id.bt_submit);
        bt_submit.setOnClickListener(this);

        tv_expenses_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                myCalendar = Calendar.getInstance();

                // The picker opens on today's date; the chosen day reaches the date listener
                // declared further down.
                DatePickerDialog dialog = new DatePickerDialog(getActivity(), date, myCalendar.get(Calendar.YEAR),
                        myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));

                Calendar beforeTwoDay = Calendar.getInstance();

                // Only today and the two previous days can be picked
                beforeTwoDay.add(Calendar.DAY_OF_YEAR, -2);
                dialog.getDatePicker().setMinDate(beforeTwoDay.getTimeInMillis());
                // Setting the maximum to the current time blocks future days.
                dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                dialog.show();
            }
        });

        // Keeps the date view from taking focus, so a tap acts as a click that opens the picker.
        tv_expenses_date.setFocusable(false);

        spinnerFuleType.setAdapter(arrayAdapterFuleType);
        spinnerLodgingType.setAdapter(arrayAdapterLodgingType);

        tv_expenses_date.setFocusable(false);

        // The vehicle list is fetched only if a connection exists at creation. Otherwise the
        // spinner stays empty, and onClick then sends vehicle type "0" and still requires both km
        // values, because the km flag it compares is empty rather than "0".
        if (cd.isConnectingToInternet()) {
            getVehicleType();
        }

        // On each selection it stores the vehicle's rate and clears the km and travel amount
        // fields. A km flag of "0" hides the km and fuel rows; any other value shows the km rows
        // and leaves the fuel rows as they were. Clearing the km fields fires their watchers,
        // which set total km to "0" before the travel amount is cleared here.
        spinner_traveling_mode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // The cast assumes the spinner's adapter holds Vehicle items. This listener also
                // fires after getVehicleType calls setSelection, so the rate is picked up without
                // any user tap.
                Vehicle selectedItem = (Vehicle) spinner_traveling_mode.getSelectedItem();
                if (selectedItem != null) {
                    String strOpeningKM = selectedItem.getFld_opening_closing_km();
                    strExpenseRate = selectedItem.getFld_vehicle_rate_admin();
                    if (strOpeningKM.equals("0")) {
                        et_starting_kilometer.setText("");
                        et_closing_kilometer.setText("");

                        et_traveling_amount.setText("");

                        tbOpeningKM.setVisibility(View.GONE);
                        tbClosingKM.setVisibility(View.GONE);
                        tbFuelType.setVisibility(View.GONE);
                        tbFuelRate.setVisibility(View.GONE);

                        viewOpeningKM.setVisibility(View.GONE);
                        viewClosingKM.setVisibility(View.GONE);
                        viewFuelType.setVisibility(View.GONE);
                        viewFuelRate.setVisibility(View.GONE);
                    } else {
                        et_starting_kilometer.setText("");
                        et_closing_kilometer.setText("");

                        et_traveling_amount.setText("");

                        tbOpeningKM.setVisibility(View.VISIBLE);
                        tbClosingKM.setVisibility(View.VISIBLE);

                        viewOpeningKM.setVisibility(View.VISIBLE);
                        viewClosingKM.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * Shows a modal, non-cancelable progress dialog and enqueues an asynchronous Retrofit call
     * keyed by userId; the callbacks run on the main thread and dismiss the dialog first.
     */
    private void getVehicleType() {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        dialog.setCancelable(false);
        dialog.show();

        HashMap<String, String> map = new HashMap<>();
        map.put("userId", user_id);
        Call<BaseRetroResponse<ArrayList<Vehicle>>> adminVehicleType = null;
        try {
            adminVehicleType = MyRetrofit.getRetrofitAPI()
                    .getVehicleType(map);
            adminVehicleType.enqueue(new Callback<BaseRetroResponse<ArrayList<Vehicle>>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<ArrayList<Vehicle>>> call, Response<BaseRetroResponse<ArrayList<Vehicle>>> response) {
                    dialog.dismiss();
                    try {

                        if (response.body() != null && response.body().getStatus()) {
                            ArrayList<Vehicle> vehicles = response.body().getResult();
                            // An empty result list leaves the spinner without items and only shows
                            // a toast.
                            if (vehicles.size() > 0) {
                                // The loop walks the vehicles in order. A vehicle with no admin
                                // id, or admin id "0", rebuilds the adapter, enables the spinner,
                                // selects that index and moves on. The first vehicle with any
                                // other admin id is selected, locks the spinner and ends the loop.
                                // Example: admin ids "0","7","0" select index 0, then lock on
                                // index 1; the third vehicle is never examined. With no admin ids
                                // at all, the last vehicle ends up selected.
                                for (int i = 0; i < vehicles.size(); i++) {
                                    adminVehicleTypeId = vehicles.get(i).getFld_vehicle_type_id_admin();
                                    if (adminVehicleTypeId == null || adminVehicleTypeId.equals("0")) {
                                        ivEdit.setVisibility(View.GONE);
                                        // The adapter always holds the full list, so the selected
                                        // index i lines up with the vehicle being examined.
                                        vehicleArrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, vehicles);
                                        vehicleArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
                                        spinner_traveling_mode.setAdapter(vehicleArrayAdapter);
                                        vehicleArrayAdapter.notifyDataSetChanged();
                                        spinner_traveling_mode.setEnabled(true);
                                        spinner_traveling_mode.setSelection(i);
                                    } else {
                                        // An admin-assigned vehicle type locks the spinner on that entry
                                        String strOpeningKM = vehicles.get(i).getFld_opening_closing_km();
                                        if (strOpeningKM.equals("0")) {
                                            et_starting_kilometer.setText("");
                                            et_closing_kilometer.setText("");

                                            tbOpeningKM.setVisibility(View.GONE);
                                            tbClosingKM.setVisibility(View.GONE);
                                            tbFuelType.setVisibility(View.GONE);
                                            tbFuelRate.setVisibility(View.GONE);

                                            viewOpeningKM.setVisibility(View.GONE);
                                            viewClosingKM.setVisibility(View.GONE);
                                            viewFuelType.setVisibility(View.GONE);
                                            viewFuelRate.setVisibility(View.GONE);
                                        } else {
                                            tbOpeningKM.setVisibility(View.VISIBLE);
                                            tbClosingKM.setVisibility(View.VISIBLE);

                                            viewOpeningKM.setVisibility(View.VISIBLE);
                                            viewClosingKM.setVisibility(View.VISIBLE);
                                        }

                                        // The edit icon appears only in this locked case, giving
                                        // the user the way to unlock the spinner through the
                                        // ivEdit handler.
                                        ivEdit.setVisibility(View.VISIBLE);
                                        vehicleArrayAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, vehicles);
                                        vehicleArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
                                        spinner_traveling_mode.setAdapter(vehicleArrayAdapter);
                                        vehicleArrayAdapter.notifyDataSetChanged();
                                        spinner_traveling_mode.setSelection(i);
                                        spinner_traveling_mode.setEnabled(false);
                                        break;
                                    }
                                }
                            } else {
                                Toast.makeText(getActivity(), "No Record Found..!", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            // Used when the body is missing or its status is false; a non-empty
                            // server message replaces the default text.
                            String message = "Unable to get vehicle details";
                            if (response.body() != null && response.body().getMessage() != null && !response.body().getMessage().isEmpty()) {
                                message = response.body().getMessage();
                            }
                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        // Errors while handling a response are only logged, because the dialog has
                        // already been dismissed at this point.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse<ArrayList<Vehicle>>> call, Throwable t) {
                    dialog.dismiss();
                    // Network or conversion failures show the generic error string resource.
                    Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            // This catch covers building or enqueuing the call; failures that happen later arrive
            // in onFailure.
            dialog.dismiss();
            e.printStackTrace();
            Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the form to the add_expense_details endpoint on the shared Volley queue held by the
     * App application object, which means the application class must be App. The response goes to
     * ParseJSON, and any error is shown as a long toast.
     */
    private void    add_details_expenses_master() {

        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.setCancelable(false);
        dialog.show();

        StringRequest request = new StringRequest(Request.Method.POST,
                Class_Global.Base_Url + "add_expense_details", new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dialog.dismiss();
                ParseJSON(response);
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> param = new HashMap<>();
                param.put("user_id", user_id);
                param.put("expenses_date", strExpenseDate);
                param.put("starting_kilometer", str_starting_kilometer);
                // visited_place and other_expenses have no inputs on this form and are always sent
                // empty.
                param.put("visited_place", "");
                param.put("closing_kilometer", str_closing_kilometer);
                param.put("travaling_amount", str_traveling_amount);
                param.put("travaling_mode", str_traveling_mode);
                param.put("da_expense", str_da_amount);
                param.put("mobile_expense", str_mobile_expense);
                param.put("lodge_expense", str_lodge_expense);
                param.put("miscellaneous_expenses", str_miscellaneous_expense);
                param.put("other_expenses", "");
                param.put("petrol_expenses", str_fuel_expenses);
                param.put("journy_from", str_journy_from);
                param.put("journy_to", str_journy_to);
                param.put("toll_naka", str_toll_naka);
                param.put("total_kilometer", str_total_kilometer);
                param.put("total_amount", str_total_amount);
                // Holds the vehicle type id copied at the end of onClick's vehicle lookup, or "0"
                // when no vehicle was selected.
                param.put("vehicleTypeId", finalStrVehicleTypeId);
                param.put("fuelType", strFuelType);
                param.put("fuelRate", strFuelRate);
                param.put("lodgingType", strLodgingType);
                return param;
            }
        };

        // Gives each attempt an initial timeout of 60 seconds, with Volley's default retry count
        // and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = ((App) getActivity().getApplicationContext()).getRequestQueue();
        requestQueue.add(request);

    }

    /**
     * Reads the status field of the JSON reply. "success" opens the home screen and finishes the
     * host activity; "EXPENSE_ENTRY_EXISTS" reports a duplicate entry for that date. Any other
     * status, a missing status key or a body that is not JSON shows the same generic server-error
     * toast.
     */
    private void ParseJSON(String response) {

        try {
            JSONObject getJson = new JSONObject(response);
            status = getJson.getString("status");

            if (status.equals("success")) {
                startActivity(new Intent(getActivity(), Act_Home.class));
                getActivity().finish();
                Toast.makeText(getActivity(), "Record Inserted Successfully.!", Toast.LENGTH_SHORT).show();
            } else if (status.equals("EXPENSE_ENTRY_EXISTS")) {
                Toast.makeText(getActivity(), "Expense entry already exists..!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "Internal Server Error \n" + "Please try again..!", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            Toast.makeText(getActivity(), "Internal Server Error \n" + "Please try again..!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the picked day into myCalendar, then sets both the dd-MM-yyyy display and the
     * yyyy-MM-dd strExpenseDate from it, so the two always describe the same day.
     */
    private DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            String myFormat = "dd-MM-yyyy";
            SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
            tv_expenses_date.setText(sdf.format(myCalendar.getTime()));


            String myFormat2 = "yyyy-MM-dd";
            SimpleDateFormat sdf2 = new SimpleDateFormat(myFormat2);
            strExpenseDate = sdf2.format(myCalendar.getTime());
        }

    };

    /**
     * Only bt_submit is handled. It captures the form, looks up the selected vehicle, validates,
     * and posts only if every check passes and a connection exists.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bt_submit:

                str_expenses_date = tv_expenses_date.getText().toString().trim();
                str_total_kilometer = et_total_kilometer.getText().toString().trim();
                str_total_amount = tv_total_amount.getText().toString().trim();
                str_journy_from = et_journy_from.getText().toString().trim();
                str_journy_to = et_journy_to.getText().toString().trim();
                str_starting_kilometer = et_starting_kilometer.getText().toString().trim();
                str_closing_kilometer = et_closing_kilometer.getText().toString().trim();
                // When the spinner has an item, the travel mode sent is the selected Vehicle's
                // toString text.
                str_traveling_mode = spinner_traveling_mode.getSelectedItem() != null ? spinner_traveling_mode.getSelectedItem().toString() : "";
                str_traveling_amount = et_traveling_amount.getText().toString().trim();
                str_fuel_expenses = et_fuel_expenses.getText().toString().trim();
                str_da_amount = et_da_amount.getText().toString().trim();
                str_toll_naka = et_toll_naka.getText().toString().trim();
                str_mobile_expense = et_mobile_expense.getText().toString().trim();
                str_miscellaneous_expense = et_miscellaneous_expense.getText().toString().trim();
                str_lodge_expense = et_lodge_expense.getText().toString().trim();

                // The fuel and lodging spinners always hold their fixed entries, so these values
                // are sent even while the fuel rows are hidden.
                strFuelType = spinnerFuleType.getSelectedItem().toString();
                strFuelRate = etFuelRate.getText().toString().trim();

                strLodgingType = spinnerLodgingType.getSelectedItem().toString();

                // Blank or unparsable numbers count as 0. Both km values are parsed in one try
                // block, so if closing km fails to parse, opening km stays 0 as well, and the
                // closing-versus-starting check that follows passes.
                double dblCurrentAmount = 0;
                double dblClosingKilomenter = 0, dblOpeningKilomenter = 0;
                try {
                    if (str_total_amount.length() != 0) {
                        dblCurrentAmount = Double.parseDouble(str_total_amount);
                    }
                    dblClosingKilomenter = Double.parseDouble(str_closing_kilometer);
                    dblOpeningKilomenter = Double.parseDouble(str_starting_kilometer);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This local shadows the field of the same name; the value is copied to the field
                // further down so that getParams can send it.
                String finalStrVehicleTypeId = "", strOpeningKM = "";
                Vehicle selectedVehicle = null;

                try {
                    // With no selected vehicle, the type id becomes "0" and strOpeningKM stays
                    // empty.
                    if (spinner_traveling_mode != null && spinner_traveling_mode.getSelectedItem() != null) {
                        selectedVehicle = (Vehicle) spinner_traveling_mode.getSelectedItem();
                        if (selectedVehicle != null) {
                            // Sends the vehicle's own type id, not its admin id.
                            finalStrVehicleTypeId = selectedVehicle.getFld_vehicle_type_id();
                            strOpeningKM = selectedVehicle.getFld_opening_closing_km();
                        } else {
                            finalStrVehicleTypeId = "0";
                        }
                    } else {
                        finalStrVehicleTypeId = "0";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (selectedVehicle != null) {
                    strOpeningKM = selectedVehicle.getFld_opening_closing_km();
                }

                this.finalStrVehicleTypeId = finalStrVehicleTypeId;

                // A blank or "0" starting km blocks submission unless the vehicle's km flag is
                // exactly "0". The closing km check below follows the same rule.
                if (str_starting_kilometer.length() == 0 || str_starting_kilometer.equals("0")) {
                    if (!strOpeningKM.equals("0")) {
                        Toast.makeText(getActivity(), "Please Enter Starting Kilometer..!", Toast.LENGTH_SHORT).show();
                        et_starting_kilometer.requestFocus();
                        return;
                    }
                }

                if (str_closing_kilometer.length() == 0 || str_closing_kilometer.equals("0")) {
                    if (!strOpeningKM.equals("0")) {
                        Toast.makeText(getActivity(), "Please Enter Closing Kilometer..!", Toast.LENGTH_SHORT).show();
                        et_closing_kilometer.requestFocus();
                        return;
                    }
                }

                // Checks run in this order: closing km not below starting km, then a positive
                // total, then connectivity. When offline, nothing is sent and no message is shown.
                if (dblClosingKilomenter < dblOpeningKilomenter) {
                    Toast.makeText(getActivity(), "Closing KM cannot be less than Starting KM", Toast.LENGTH_SHORT).show();
                } else if (dblCurrentAmount <= 0) {
                    Toast.makeText(getActivity(), "Total Amount should be greater than 0  ....!", Toast.LENGTH_SHORT).show();
                } else if (cd.isConnectingToInternet()) {
                    add_details_expenses_master();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Sums the given fields, counting blank or unparsable ones as 0, and shows the total rounded
     * to a whole number. Example: 150.5 and 20.25 give 170.75, which is shown as 171.
     */
    private void calculateTotalExpenses(EditText[] editTexts) {
        double dblTotalAmount = 0.0;
        for (int i = 0; i < editTexts.length; i++) {
            String strAmount = editTexts[i].getText().toString().trim();
            double dblAmount = 0;
            try {
                if (strAmount.length() != 0) {
                    dblAmount = Double.parseDouble(strAmount);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            dblTotalAmount += dblAmount;
        }

        try {
            tv_total_amount.setText(String.valueOf(Math.round(dblTotalAmount)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each watcher captures the whole array, so a change in any one field recomputes the full sum.
     * The work runs in onTextChanged, during the edit.
     */
    private void addTextChangeListeners(EditText[] editTexts) {
        for (int i = 0; i < editTexts.length; i++) {
            editTexts[i].addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    calculateTotalExpenses(editTexts);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    /**
     * Attaches a watcher that recomputes total kilometers and the travel amount on every text
     * change in the given km field.
     */
    private void totalKilometerTextChangeListener(EditText et_kilometer) {
        et_kilometer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                calculate_total_kilometer();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Leaves the difference at 0 unless both km fields are non-empty. A negative difference is not
     * rejected here: starting 150 and closing 100 give -50 km and a negative amount, which onClick
     * later blocks.
     */
    private void calculate_total_kilometer() {

        String startingKM = et_starting_kilometer.getText().toString().trim();
        String closingKM = et_closing_kilometer.getText().toString().trim();

        double startingKMDouble = 0, closingKMDouble = 0, diff = 0;
        try {
            if (startingKM.length() != 0 && closingKM.length() != 0) {
                startingKMDouble = Double.parseDouble(startingKM);
                closingKMDouble = Double.parseDouble(closingKM);
                diff = closingKMDouble - startingKMDouble;
            }

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        try {
            // The km difference is rounded before the rate is applied. Example: rate "8.5",
            // starting 100, closing 142.6 gives a difference of 42.6, rounded to 43, so the amount
            // is 8.5 × 43 = 365.5.
            int kilometers = (int) Math.round(diff);
            float totalAmount = 0;
            // An empty rate, a null rate or the exact string "0.00" gives an amount of 0.
            if (strExpenseRate != null && !strExpenseRate.isEmpty() && !strExpenseRate.equals("0.00")) {
                totalAmount = Float.parseFloat(strExpenseRate) * kilometers;
            }
            // Shown as float text such as "365.5" or "0.0". Because et_traveling_amount has a sum
            // watcher, this also updates the grand total.
            et_traveling_amount.setText(String.valueOf(totalAmount));
            et_total_kilometer.setText(String.valueOf(kilometers));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
