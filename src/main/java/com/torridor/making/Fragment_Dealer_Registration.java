/*
 * Runs the dealer entry screen, both to register a new dealer and, when the arguments carry
 * is_update "yes", to edit an existing one prefilled from those arguments. The state, district and
 * taluka spinners cascade. States come from the get_state endpoint. Choosing a state fetches its
 * districts, with their talukas nested, in one call. Choosing a district copies that district's
 * talukas into the taluka spinner. Submitting validates the form, registers
 * localBroadcastReceiver, starts a location request with a timed fallback and sets
 * callSubmitFunction; the receiver then posts to update_pin_location or pin_location with the
 * coordinates it received, and on success saves them as the last location and leaves the screen.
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
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torridor.Class_Global;
import com.torridor.R;
import com.torridor.model.Model_Spinner_District;
import com.torridor.model.Model_Spinner_State;
import com.torridor.model.Model_Spinner_Taluka;
import com.torridor.utils.App;
import com.torridor.utils.Class_ConnectionDetector;
import com.torridor.utils.GPSTracker;
import com.torridor.utils.GetLocationUsingGoogleApi;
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

public class Fragment_Dealer_Registration extends Fragment
{
    View rootview;
    LinearLayout ll_menu;
    EditText et_outlet_name, et_contact_person, et_pesticides_licence, et_mobile_no, et_mobile_no2, et_email, etGstNo, et_address;
    EditText et_remark,
            etAccountantName, etAccountantEmail,
            etTopCompanies, etLastTurnOver
            , etFirmType, etFollowUpDate;
    Spinner spinner_dist_name, spinner_taluka_name, spinner_state_name;
    Button btn_submit;
    FrameLayout xml_outlet_details;
    /**
     * Backing lists for the three location spinners. The state and district lists start with a
     * placeholder whose id is "0", and every taluka list built here starts with one too. The
     * adapters wrap these list objects, so the lists are cleared and refilled in place rather than
     * replaced.
     */
    private ArrayList<Model_Spinner_District> districtList = new ArrayList<>();
    private ArrayList<Model_Spinner_Taluka> talukaList = new ArrayList<>();
    private ArrayList<Model_Spinner_State> stateList = new ArrayList<>();
    private ArrayAdapter<Model_Spinner_District> arrayadapter_district;
    private ArrayAdapter<Model_Spinner_Taluka> arrayadapter_taluka;
    private ArrayAdapter<Model_Spinner_State> arrayadapter_state;
    private ArrayAdapter<String> arrayAdapterFollowUp;
    /**
     * Trimmed form values captured by the submit handler. The request builders read these, not the
     * live fields, for the core dealer details.
     */
    String str_outlet_name, str_contact_person, str_gst_no,str_address, str_remark;
    /**
     * is_update is "yes" only in edit mode. user_id stays "0" unless the saved login flag is
     * "yes".
     */
    String is_update = "",user_id = "0", str_mobile_no, str_mobile_no2,str_email="";
    Spinner spFollowType;
    TextView tvDateOfBirth, tvDateOfAnniversary, tvEstablishedYear;
    ProgressDialog dialog;
    /**
     * Ids sent as state, district and taluka. The spinner listeners overwrite them on each
     * selection, including a placeholder's "0".
     */
    String str_district = "",str_taluka = "",str_state = "";
    Class_ConnectionDetector cd;
    String user_name;
    private String regEx = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

    String fld_latitude,fld_longitude,fld_name;
    /**
     * Record values read from the fragment arguments. In edit mode they prefill the form and drive
     * the spinner preselection.
     */
    String fld_outlet_id, fld_outlet_name, fld_outlet_person, fld_outletper_mobile,fld_outlet_mobile,fld_outletper_email,fld_outlet_address,fld_dist_name
            ,fld_gst_no, fld_outlet_district, fld_outlet_taluka, fld_outlet_city, fld_remark;
    String fld_dob,fld_anniversary_date,fld_company_details,fld_turn_over,fld_established_year,fld_firm_type,fld_accountant_name,fld_accountant_email;

    /**
     * Rows holding the follow-up date and type. They are hidden in edit mode, where the update
     * request sends no follow-up fields.
     */
    TableRow tbFollowUpDate, tbFollowUpType;
    /**
     * Timer and task for the location wait. showDialog posts progressRunnable on pdCanceller, and
     * the receiver removes it when a location broadcast arrives first.
     */
    private Handler pdCanceller;
    private Runnable progressRunnable;
    Utilities utilities;
    /**
     * Seconds to wait for a location before falling back to the last known one. Read from
     * preferences.
     */
    int locationTryTimeout;
    /**
     * Set by the submit handler once it has started a location request. The receiver only submits
     * while this is true and clears it after any broadcast, so a broadcast arriving with no
     * pending submit does nothing.
     */
    private boolean callSubmitFunction = false;
    String fld_outlet_state;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflates the form and adjusts the host activity's header: the title text shows the
        // screen name and the logo image is hidden. The header views ll_menu, tv_logo and ivlogo
        // are looked up in the activity, not in this layout.
        rootview = inflater.inflate(R.layout.xml_outlet_details, container, false);
        ll_menu = getActivity().findViewById(R.id.ll_menu);
        TextView tvlogo = getActivity().findViewById(R.id.tv_logo);
        tvlogo.setVisibility(View.VISIBLE);
        tvlogo.setText("DEALER REGISTRATION");
        ll_menu.setVisibility(View.VISIBLE);
        ImageView ivLogo = getActivity().findViewById(R.id.ivlogo);
        ivLogo.setVisibility(View.GONE);
        cd = new Class_ConnectionDetector(getActivity());

        Bundle bundle = this.getArguments();
        // Login data, the location timeout and the last submitted coordinates all live in the
        // "Torridor" preferences file.
        SharedPreferences sp = getActivity().getSharedPreferences("Torridor", Context.MODE_PRIVATE);
        String is_login = sp.getString("is_login", "");
        locationTryTimeout = sp.getInt("locationTryTimeout", 30); // default 30 seconds
        utilities = new Utilities(getActivity());
        if (is_login.equals("yes"))
        {
            user_id = sp.getString("user_id", "");
            user_name = sp.getString("user_name", "");
        }
            // Runs before any submit. It replaces Act_Home.gpsTracker and, after it returns,
            // Act_Home.getLocationUsingGoogleApi is non-null, which the submit handler needs when
            // it calls mRequestLocationUpdates.
            getLocation();

        xml_outlet_details = rootview.findViewById(R.id.xml_outlet_details);
        et_outlet_name = rootview.findViewById(R.id.et_outlet_name);
        et_contact_person = rootview.findViewById(R.id.et_contact_person);
        et_pesticides_licence = rootview.findViewById(R.id.et_pesticides_licence);
        et_mobile_no = rootview.findViewById(R.id.et_mobile_no);
        et_mobile_no2 = rootview.findViewById(R.id.et_mobile_no2);
        et_email = rootview.findViewById(R.id.et_email);
        etGstNo = rootview.findViewById(R.id.etGstNo);

        et_address = rootview.findViewById(R.id.et_address);
        spinner_dist_name = rootview.findViewById(R.id.spinner_dist_name);
        spinner_taluka_name = rootview.findViewById(R.id.spinner_taluka_name);
        spinner_state_name = rootview.findViewById(R.id.spinner_state_name);
        et_remark = rootview.findViewById(R.id.et_remark);
        etFollowUpDate = rootview.findViewById(R.id.etFollowUpDate);
        spFollowType = rootview.findViewById(R.id.spFollowType);
        tbFollowUpDate = rootview.findViewById(R.id.tbFollowUpDate);
        tbFollowUpType = rootview.findViewById(R.id.tbFollowUpType);
        // Follow-up date defaults to today as dd-MM-yyyy. TYPE_NULL keeps the soft keyboard from
        // opening, so the date changes only through the picker opened on tap.
        String currentDate = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(Calendar.getInstance().getTime());
        etFollowUpDate.setInputType(InputType.TYPE_NULL);
        etFollowUpDate.setText(currentDate);
        etFollowUpDate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Class_Global.selectDate(getActivity(),etFollowUpDate);
            }
        });

        tvDateOfBirth = rootview.findViewById(R.id.tvDateOfBirth);
        tvDateOfAnniversary = rootview.findViewById(R.id.tvDateOfAnniversary);
        etTopCompanies = rootview.findViewById(R.id.etTopCompanies);
        etLastTurnOver = rootview.findViewById(R.id.etLastTurnOver);
        tvEstablishedYear = rootview.findViewById(R.id.tvEstablishedYear);
        etFirmType = rootview.findViewById(R.id.etFirmType);
        etAccountantName = rootview.findViewById(R.id.etAccountantName);
        etAccountantEmail = rootview.findViewById(R.id.etAccountantEmail);
        // District and state adapters are built over the shared lists before the placeholders are
        // added. Because they hold the list objects, the placeholder rows still show.
        arrayadapter_district = new ArrayAdapter<Model_Spinner_District>(getActivity(), R.layout.spinner_dropdown, districtList);
        arrayadapter_district.setDropDownViewResource(R.layout.spinner_dropdown);

        arrayadapter_state = new ArrayAdapter<Model_Spinner_State>(getActivity(), R.layout.spinner_dropdown, stateList);
        arrayadapter_state.setDropDownViewResource(R.layout.spinner_dropdown);

        // The district placeholder carries its own one-item taluka list, so selecting it leaves
        // only "Select Taluka *" in the taluka spinner.
        ArrayList<Model_Spinner_Taluka> defaultTalukaList = new ArrayList<>();
        defaultTalukaList.add(new Model_Spinner_Taluka("0", "Select Taluka *"));

        districtList.clear();
        districtList.add(new Model_Spinner_District("0", "Select District *", defaultTalukaList));

        stateList.clear();
        stateList.add(new Model_Spinner_State("0", "Select State *"));

        // The taluka adapter starts over an empty list. It gets rows once the district listener
        // copies a district's talukas into talukaList.
        arrayadapter_taluka = new ArrayAdapter<Model_Spinner_Taluka>(getActivity(), R.layout.spinner_dropdown, talukaList);
        arrayadapter_taluka.setDropDownViewResource(R.layout.spinner_dropdown);

        spinner_state_name.setAdapter(arrayadapter_state);
        spinner_dist_name.setAdapter(arrayadapter_district);
        spinner_taluka_name.setAdapter(arrayadapter_taluka);

        // New adapter objects over the same lists. The fields now point at these, not at the ones
        // set on the spinners above, and later setAdapter and notifyDataSetChanged calls use
        // these.
        arrayadapter_district = new ArrayAdapter<Model_Spinner_District>(getActivity(), R.layout.spinner_dropdown, districtList);

        arrayadapter_taluka = new ArrayAdapter<Model_Spinner_Taluka>(getActivity(), R.layout.spinner_dropdown, talukaList);

        arrayadapter_state = new ArrayAdapter<Model_Spinner_State>(getActivity(), R.layout.spinner_dropdown, stateList);

        // Follow-up types are listed in the order Visit, Phone, Mail. The selected label is sent
        // as followUpType unchanged.
        arrayAdapterFollowUp = new ArrayAdapter<String>(getActivity(), R.layout.spinner_dropdown);
        arrayAdapterFollowUp.setDropDownViewResource(R.layout.spinner_dropdown);

        arrayAdapterFollowUp.add(FOLLOWUP_TYPE.Visit);
        arrayAdapterFollowUp.add(FOLLOWUP_TYPE.Phone);
        arrayAdapterFollowUp.add(FOLLOWUP_TYPE.Mail);
        spFollowType.setAdapter(arrayAdapterFollowUp);

        // With no arguments, every fld_ value stays null and is_update stays empty, which selects
        // the new-registration path.
        if (bundle != null)
        {
            fld_outlet_id = bundle.getString("fld_outlet_id");
            fld_outlet_name = bundle.getString("fld_outlet_name");
            fld_outlet_person = bundle.getString("fld_outlet_person");
            fld_outletper_mobile = bundle.getString("fld_outletper_mobile");
            fld_outlet_mobile = bundle.getString("fld_outlet_mobile");
            fld_outletper_email = bundle.getString("fld_outletper_email");
            fld_gst_no= bundle.getString("fld_gst_no");
            fld_outlet_address = bundle.getString("fld_outlet_address");
            fld_outlet_state = bundle.getString("fld_outlet_state");
            fld_outlet_district = bundle.getString("fld_outlet_district");
            fld_outlet_taluka = bundle.getString("fld_outlet_taluka");
            fld_outlet_city = bundle.getString("fld_outlet_city");
            fld_remark = bundle.getString("fld_remark");
            fld_latitude = bundle.getString("fld_latitude");
            fld_longitude = bundle.getString("fld_longitude");
            fld_dist_name = bundle.getString("fld_dist_name");
            fld_name = bundle.getString("fld_name");
            is_update = bundle.getString("is_update", "");
            // Seeds the sent ids from the record, so an edit keeps its location ids even if the
            // user never touches the spinners.
            str_state=fld_outlet_state;
            str_district=fld_outlet_district;
            str_taluka=fld_outlet_taluka;
            fld_dob = bundle.getString("fld_dob");
            fld_anniversary_date = bundle.getString("fld_anniversary_date");
            fld_company_details = bundle.getString("fld_company_details");
            fld_turn_over = bundle.getString("fld_turn_over");
            fld_established_year = bundle.getString("fld_established_year");
            fld_firm_type = bundle.getString("fld_firm_type");
            fld_accountant_name = bundle.getString("fld_accountant_name");
            fld_accountant_email = bundle.getString("fld_accountant_email");
        }
        btn_submit = rootview.findViewById(R.id.btn_submit);
        // Validation runs in a fixed order and stops at the first failing check, showing one
        // toast. Only a form that passes every check starts the location request.
        btn_submit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Values are trimmed, so a field of only spaces counts as empty.
                str_outlet_name = et_outlet_name.getText().toString().trim();
                str_contact_person = et_contact_person.getText().toString().trim();
                str_gst_no = etGstNo.getText().toString().trim();
                str_mobile_no = et_mobile_no.getText().toString().trim();
                str_mobile_no2 = et_mobile_no2.getText().toString().trim();
                str_email = et_email.getText().toString().trim();
                str_address = et_address.getText().toString().trim();
                str_remark = et_remark.getText().toString().trim();

                // Ids default to "0", so a spinner with no selected item is treated the same as
                // its placeholder. These ids are used only for validation; the request sends
                // str_state, str_district and str_taluka, which the listeners keep.
                String district_id = "0";
                Model_Spinner_State objStateSpinner = (Model_Spinner_State) spinner_state_name.getSelectedItem();
                String state_id = "0";
                if (objStateSpinner != null)
                {
                    state_id = objStateSpinner.getState_id();
                }

                Model_Spinner_District objDistrictSpinner = (Model_Spinner_District) spinner_dist_name.getSelectedItem();
                if (objDistrictSpinner != null)
                {
                    district_id = objDistrictSpinner.getDistrict_id();
                }

                String taluka_id = "0";
                Model_Spinner_Taluka objSpinner = (Model_Spinner_Taluka) spinner_taluka_name.getSelectedItem();

                if (objSpinner != null)
                {
                    taluka_id = objSpinner.getTaluka_id();
                }

                 if (str_outlet_name.length() == 0)
                {
                    et_outlet_name.requestFocus();
                    Toast.makeText(getActivity(), "Please Enter Dealer Name", Toast.LENGTH_SHORT).show();
                }

                else if (str_contact_person.length() == 0)
                {
                    et_contact_person.requestFocus();
                    Toast.makeText(getActivity(), "Please Enter Proprietor Name", Toast.LENGTH_SHORT).show();
                }
                 else if(str_mobile_no.length() < 10)
                 {
                     // Only the length is checked. Fewer than 10 characters fails, so "98765" is
                     // rejected and any 10 or more characters pass. The alternate number may be
                     // empty, but if given it must meet the same length.
                     et_mobile_no.requestFocus();
                     Toast.makeText(getActivity(), "Please Enter Valid Mobile No.", Toast.LENGTH_SHORT).show();
                 }
                 else if(str_mobile_no2.length() > 0 && str_mobile_no2.length() < 10)
                 {
                     et_mobile_no2.requestFocus();
                     Toast.makeText(getActivity(), "Please Enter Valid Alternate Mobile No.", Toast.LENGTH_SHORT).show();
                 }
                 else if (str_email.length() > 0 && str_email.matches(regEx) == false)
                {
                    // Email is optional, but a non-empty value must match regEx.
                    et_email.requestFocus();
                    Toast.makeText(getActivity(), "Please Enter Valid Email Id.!", Toast.LENGTH_SHORT).show();
                }

                 else  if(str_address.length() == 0)
                 {
                     et_address.requestFocus();
                     Toast.makeText(getActivity(), "Please Enter Address", Toast.LENGTH_SHORT).show();
                 }

                 else if (state_id != null && state_id.equals("0"))
                 {
                     // Id "0" means a placeholder is still selected. The same rule applies to
                     // district and taluka below.
                     Toast.makeText(getActivity(), "Please Select State", Toast.LENGTH_SHORT).show();
                 }
                else if (district_id != null && district_id.equals("0"))
                {
                    Toast.makeText(getActivity(), "Please Select District", Toast.LENGTH_SHORT).show();
                }
                else if (taluka_id != null && taluka_id.equals("0"))
                {
                    Toast.makeText(getActivity(), "Please Select Taluka", Toast.LENGTH_SHORT).show();
                }


                else if (et_remark.length() == 0)
                {
                    // Uses the EditText's own length, so this check sees the untrimmed text,
                    // unlike the fields above.
                    Toast.makeText(getActivity(), "Please Enter Remark", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // Nothing is sent offline. The location step starts only when the connection
                    // check passes.
                    if (cd.isConnectingToInternet())
                    {
                        try
                        {
                            // Registered before the location request starts, so the result
                            // broadcast has a listener. RECEIVER_NOT_EXPORTED keeps other apps
                            // from sending to it. A failed registration is only logged.
                            ContextCompat.registerReceiver(getActivity(), localBroadcastReceiver,
                                    new IntentFilter(Class_Global.BROADCAST_NAME), ContextCompat.RECEIVER_NOT_EXPORTED);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        showDialog();//Get Current Location
                        // Counters and the count flag on the location helper are reset before
                        // mRequestLocationUpdates starts a new request.
                        GetLocationUsingGoogleApi.locationCallCount = 0;
                        GetLocationUsingGoogleApi.locationRequestCount = 0;
                        GetLocationUsingGoogleApi.checkLocationForCount = true;
                        Act_Home.getLocationUsingGoogleApi.mRequestLocationUpdates();
                        // Set last, which arms the receiver to submit with the next location
                        // broadcast.
                        callSubmitFunction = true;
                    }
                    else
                    {
                        Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // Edit mode: prefill the form from the arguments and hide the follow-up rows.
        if (is_update.equals("yes"))
        {
            String todayDate = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(Calendar.getInstance().getTime());

            // A date field holding "0000-00-00" is replaced with today's dd-MM-yyyy date. Other
            // values are shown as received.
            if (fld_anniversary_date.equals("0000-00-00")) { fld_anniversary_date = todayDate; }
            if (fld_dob.equals("0000-00-00")) { fld_dob = todayDate; }
            if (fld_established_year.equals("0000-00-00")) { fld_established_year = todayDate; }

            tbFollowUpDate.setVisibility(View.GONE);
            tbFollowUpType.setVisibility(View.GONE);
            et_outlet_name.setText(fld_outlet_name);
            et_contact_person.setText(fld_outlet_person);
            etGstNo.setText(fld_gst_no);
            et_mobile_no.setText(fld_outletper_mobile);
            et_mobile_no2.setText(fld_outlet_mobile);
            et_email.setText(fld_outletper_email);
            et_address.setText(fld_outlet_address);
            tvDateOfBirth.setText(fld_dob);
            tvDateOfAnniversary.setText(fld_anniversary_date);
            etTopCompanies.setText(fld_company_details);
            etLastTurnOver.setText(fld_turn_over);
            tvEstablishedYear.setText(fld_established_year);
            etFirmType.setText(fld_firm_type);
            etAccountantName.setText(fld_accountant_name);
            etAccountantEmail.setText(fld_accountant_email);
            // In edit mode, states are loaded only here, and only when the record has a state
            // other than "0". Otherwise the state spinner keeps just its placeholder.
            if (fld_outlet_state != null && !fld_outlet_state.equals("0"))
            {
                getState();
            }
        }

        spinner_dist_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id)
            {
                Model_Spinner_District objSpinner = (Model_Spinner_District) spinner_dist_name.getSelectedItem();
                str_district = objSpinner.getDistrict_id();
                // Cleared and refilled in place because arrayadapter_taluka wraps this exact list
                // object. For the placeholder district, the copied list is the single "Select
                // Taluka *" entry.
                talukaList.clear();
                talukaList.addAll(objSpinner.getTalukaList());

                // setAdapter resets the taluka selection to index 0, the placeholder, before the
                // edit-mode match below.
                arrayadapter_taluka.notifyDataSetChanged();
                spinner_taluka_name.setAdapter(arrayadapter_taluka);
                // Edit mode: select the record's taluka. The loop does not stop at a match, so
                // with duplicate ids the last one wins. setSelection(h, false) selects without
                // animation.
                if(is_update.equals("yes"))
                {
                    for(int h = 0; h<talukaList.size(); h++)
                    {
                        String taluka_id = talukaList.get(h).getTaluka_id();
                        if (fld_outlet_taluka.equals(taluka_id) && spinner_taluka_name.getAdapter().getCount() > h)
                        {
                            spinner_taluka_name.setSelection(h, false);
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
            }
        });

        spinner_taluka_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id)
            {
                // str_taluka follows every selection, including the placeholder's "0".
                Model_Spinner_Taluka objSpinner = (Model_Spinner_Taluka) spinner_taluka_name.getSelectedItem();
                str_taluka = objSpinner.getTaluka_id();

               et_remark.requestFocus();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
            }
        });

        spinner_state_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id)
            {
                // A real state fetches its districts with their talukas. Picking the placeholder
                // stores "0" in str_state and fetches nothing, so the district list stays as it
                // was.
                Model_Spinner_State objSpinner = (Model_Spinner_State) spinner_state_name.getSelectedItem();

                if (objSpinner != null)
                {
                    str_state = objSpinner.getState_id();
                    if(objSpinner.getState_id() != null && !objSpinner.getState_id().equals("0"))
                    {
                        get_district_taluka(str_state);
                    }
                }

                else
                {
                    // Reached only when no state item is selected. The district list is reset to
                    // its placeholder and talukaList is cleared before the district adapter is set
                    // again.
                    districtList.clear();
                    talukaList.clear();
                    ArrayList<Model_Spinner_Taluka> defaultTalukaList = new ArrayList<>();
                    defaultTalukaList.add(new Model_Spinner_Taluka("0", "Select Taluka *"));

                    districtList.clear();
                    districtList.add(new Model_Spinner_District("0", "Select District *", defaultTalukaList));
                    spinner_dist_name.setAdapter(arrayadapter_district);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
            }
        });

        // New registrations load states at once when online. Offline, the state spinner keeps only
        // its placeholder and a toast says so.
        if (!is_update.equals("yes"))
        {
            if (cd.isConnectingToInternet())
            {
                getState();
            } else {
                Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }

        // The date of birth, anniversary and established-year fields share selectDate, and so
        // share its calendar.
        tvDateOfBirth.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
              selectDate(tvDateOfBirth);
            }
        });

        tvDateOfAnniversary.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
               selectDate(tvDateOfAnniversary);
            }
        });

        tvEstablishedYear.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                selectDate(tvEstablishedYear);
            }
        });

        return rootview;
    }

    @Override
    public void onDestroy()
    {
      super.onDestroy();
        // The receiver is registered only after a valid submit, so it may not be registered here.
        // In that case unregisterReceiver throws, and the helper catches it.
        unregisterReceiver();
    }

    /**
     * Also called from the request error paths, so a failed submit drops the receiver. A call made
     * when it is not registered throws inside the try and is only logged.
     */
    public void unregisterReceiver()
    {
        try
        {
            getActivity().unregisterReceiver(localBroadcastReceiver);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * One calendar is shared by all three date pickers. Each picker opens at the last date chosen
     * in any of them, starting from today.
     */
    final Calendar calendar = Calendar.getInstance();
    /**
     * Writes the chosen date as dd-MM-yyyy. DatePicker months are zero-based, so month index 2
     * with day 5 becomes "05-03-" followed by the year.
     */
    public void selectDate(final TextView tvDate)
    {
        DatePickerDialog datepickerdialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth)
            {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, month);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
                tvDate.setText(simpleDateFormat.format(calendar.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        datepickerdialog.setTitle("Select Date");
        datepickerdialog.show();
    }

    /**
     * Posts user_id to get_state and appends each returned state after the existing entries,
     * keeping the placeholder at index 0; the list is not cleared first. A non-cancelable progress
     * dialog blocks input until the reply or the error arrives.
     */
    private void getState()
    {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage("Loading please wait..!!");
        progressDialog.setCancelable(false);
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Class_Global.Base_Url + "get_state", new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                progressDialog.dismiss();
                try
                {
                    // The reply must be a JSON array. An object or malformed text throws and shows
                    // the error toast.
                    JSONArray jsonArray = new JSONArray(response);
                    if (jsonArray.length() > 0)
                    {
                        // A new adapter is built and set for every row, so the spinner ends with
                        // one holding all rows. The edit-mode selection is applied after the loop,
                        // once the last adapter is in place.
                        for(int k=0;k<jsonArray.length();k++)
                        {
                            JSONObject object = jsonArray.getJSONObject(k);

                            // Keys fld_state_id and fld_name give the id and label. A row missing
                            // either throws JSONException, which stops the loop and shows the
                            // error toast, keeping the rows already added.
                            stateList.add(new Model_Spinner_State(object.getString("fld_state_id"),object.getString("fld_name")));

                            arrayadapter_state= new ArrayAdapter<Model_Spinner_State>(getActivity(), R.layout.spinner_dropdown, stateList);
                            arrayadapter_state.setDropDownViewResource(R.layout.spinner_dropdown);
                            spinner_state_name.setAdapter(arrayadapter_state);

                        }

                        // Selecting the record's state fires the state listener, which loads its
                        // districts. ParseJSON_District_taluka then selects the district, and the
                        // district listener selects the taluka. The loop does not break, so the
                        // last matching index wins.
                        if (is_update.equals("yes"))
                        {
                            for(int h = 0; h<stateList.size(); h++)
                            {
                                String state_id = stateList.get(h).getState_id();

                                // fld_outlet_state is non-null here, because in edit mode getState
                                // runs only after the null check above.
                                if (fld_outlet_state.equals(state_id) && spinner_state_name.getAdapter().getCount() > h)
                                {
                                    spinner_state_name.setSelection(h);
                                }
                            }
                        }
                    }
                }

                catch (JSONException e)
                {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Internal Server Error.!\nPlease Try Again..!!", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), "Internal Server Error.!\nPlease Try Again..!!", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", user_id);
                return params;
            }
        };
        // 25-second initial timeout with Volley's default retry count and backoff multiplier.
        // Every request on this screen uses the same policy.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Requests go on the shared queue held by the App application object, so the application
        // class must be App.
        RequestQueue requestQueue = ((App) getActivity().getApplicationContext()).getRequestQueue();
        requestQueue.add(stringRequest);
    }


    /**
     * Fetches all districts of one state in a single POST, each with its talukas nested.
     */
    private void get_district_taluka(final String str_state)
    {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.setCancelable(false);
        dialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Class_Global.Base_Url + "get_district_taluka", new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                dialog.dismiss();
                ParseJSON_District_taluka(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                dialog.dismiss();
                // Shows Volley's error text, unlike get_state, which shows a fixed message.
                Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", user_id);
                params.put("state_id",str_state);

                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = ((App) getActivity().getApplicationContext()).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Rebuilds districtList as the placeholder followed by one entry per returned district. Each
     * district owns a taluka list that starts with its own "Select Taluka *" row, so a district
     * with talukas A and B shows placeholder, A, B in the taluka spinner.
     */
    private void ParseJSON_District_taluka(String response)
    {
        try
        {
            JSONArray jsonArray = new JSONArray(response);
            // An empty array leaves districtList as it was, though the adapter is still refreshed
            // below.
            if (jsonArray.length() > 0)
            {
                districtList.clear();
                ArrayList<Model_Spinner_Taluka> defaultTalukaList = new ArrayList<>();
                defaultTalukaList.add(new Model_Spinner_Taluka("0", "Select Taluka *"));

                districtList.add(new Model_Spinner_District("0", "Select District *", defaultTalukaList));

                for (int i = 0; i < jsonArray.length(); i++)
                {
                    JSONObject jsonObjectdistrict = jsonArray.getJSONObject(i);
                    // Every district object must carry a "taluka" array, fld_dist_id and
                    // fld_dist_name. A missing key throws, and the catch only logs it, leaving the
                    // list partly rebuilt and the spinner not refreshed.
                    JSONArray talukaArray = jsonObjectdistrict.getJSONArray("taluka");
                    ArrayList<Model_Spinner_Taluka> listTaluka = new ArrayList<>();
                    listTaluka.add(new Model_Spinner_Taluka("0", "Select Taluka *"));
                    for (int j = 0; j < talukaArray.length(); j++)
                    {
                        listTaluka.add(new Model_Spinner_Taluka(talukaArray.getJSONObject(j).getString("fld_taluka_id"), talukaArray.getJSONObject(j).getString("fld_name")));
                    }
                    districtList.add(new Model_Spinner_District(jsonObjectdistrict.getString("fld_dist_id"), jsonObjectdistrict.getString("fld_dist_name"), listTaluka));
                }

            }

            // Setting the adapter again resets the district selection to index 0, the placeholder.
            arrayadapter_district.notifyDataSetChanged();
            spinner_dist_name.setAdapter(arrayadapter_district);

            // Edit mode: select the record's district. The selection change fires the district
            // listener, which copies that district's talukas and then selects the record's taluka.
            if(is_update.equals("yes"))
            {
                for(int h = 0; h<districtList.size(); h++)
                {
                    String district_id = districtList.get(h).getDistrict_id();
                    if (fld_outlet_district.equals(district_id) && spinner_dist_name.getAdapter().getCount() > h)
                    {
                        spinner_dist_name.setSelection(h, false);
                    }
                }
            }
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Creates the record through pin_location. The coordinates come from the location broadcast
     * and must both be non-zero. Otherwise the progress dialog closes and an alert about location
     * access is shown instead.
     */
    private void submit_new_outlet_details(final double latitude, final double longitude)
    {
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.show();
        dialog.setCancelable(false);
        // The result is not used. The call replaces Act_Home.gpsTracker, whose network and GPS
        // readings go into the request parameters.
        getLocation();

        if (latitude != 0.0 && longitude != 0.0) {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Class_Global.Base_Url + "pin_location", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    dialog.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        if (status.equals("success")) {
                            // On success, truncateDatabase is called through utilities, and these
                            // coordinates become the last location used for the next distance.
                            utilities.truncateDatabase();
                            SharedPreferences sp = getActivity().getSharedPreferences("Torridor", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            // Stored as floats, so only about seven significant digits survive for
                            // the next distance calculation.
                            editor.putFloat("lastLatitude", (float) latitude);
                            editor.putFloat("lastLongitude", (float) longitude);
                            editor.commit();
                            Toast.makeText(getActivity(), "Record Inserted Successfully.!", Toast.LENGTH_SHORT).show();
                            // Leaves the screen. Hiding the keyboard is wrapped because
                            // getCurrentFocus can be null, which would throw.
                            getActivity().getSupportFragmentManager().popBackStack();
                            try {
                                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else if (status.equals("already_exists_delar")) {
                            // The two already-exists statuses only show a toast and keep the form
                            // open. Any other status shows nothing, with the dialog already
                            // closed.
                            Toast.makeText(getActivity(), "Dealer already exits.....!", Toast.LENGTH_SHORT).show();
                        } else if (status.equals("already_exists_mobile_imei")) {
                            Toast.makeText(getActivity(), "Please contact admin.....!", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dialog.dismiss();
                    // A network failure also unregisters the receiver, so the next valid submit
                    // registers it again.
                    unregisterReceiver();
                    Toast.makeText(getActivity(), "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_SHORT).show();
                }
            }) {
                // Volley builds these parameters when it sends the request, so the form fields and
                // gpsTracker readings are read at send time, not at the click.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    Location lastLocation = new Location("");
                    Location currentLocation = new Location("");
                    currentLocation.setLatitude(latitude);
                    currentLocation.setLongitude(longitude);
                    SharedPreferences sp = getActivity().getSharedPreferences("Torridor", Context.MODE_PRIVATE);
                    lastLocation.setLatitude(sp.getFloat("lastLatitude", 0.0f));
                    lastLocation.setLongitude(sp.getFloat("lastLongitude", 0.0f));
                    double differenceByAndroid = 0.0;
                    // differenceByAndroid is the distance in metres from the last saved location
                    // to this one. A stored latitude of 0, the default before any success, leaves
                    // it at 0.
                    if (lastLocation.getLatitude() != 0.0) {
                        differenceByAndroid = lastLocation.distanceTo(currentLocation);
                    }
                    // The route history string from utilities goes only with new records; the
                    // update request does not send it.
                    params.put("locationHistoryString", utilities.getLocationRouteHistory());
                    params.put("user_id", user_id);
                    params.put("outlet_name", str_outlet_name);
                    params.put("contact_person", str_contact_person);
                    params.put("gst_no", str_gst_no);
                    params.put("mobile_no", str_mobile_no);
                    params.put("mobile_no2", str_mobile_no2);
                    params.put("email_id", str_email);
                    params.put("address", str_address);
                    params.put("state", str_state);
                    params.put("district", str_district);
                    params.put("taluka", str_taluka);
                    params.put("remark",et_remark.getText().toString());
                    params.put("city", "");
                    params.put("latitude", String.valueOf(latitude));
                    params.put("longitude", String.valueOf(longitude));
                    params.put("networkLatitude", String.valueOf(Act_Home.gpsTracker.getNetworkLatitude()));
                    params.put("networkLongitude", String.valueOf(Act_Home.gpsTracker.getNetworkLongitude()));
                    params.put("gpsLatitude", String.valueOf(Act_Home.gpsTracker.getGPSLatitude()));
                    params.put("gpsLongitude", String.valueOf(Act_Home.gpsTracker.getGPSLongitude()));
                    // geoAddress is resolved from the coordinates through
                    // Class_Global.getGeoAddress, and only for new records.
                    params.put("geoAddress", Class_Global.getGeoAddress(getActivity(), latitude, longitude));
                    params.put("differenceByAndroid", String.valueOf(differenceByAndroid));
                    params.put("mobile_info", "");
                    params.put("mobile_imei", "");

                    params.put("dateOfBirth", tvDateOfBirth.getText().toString());
                    params.put("dateOfAnniversary",tvDateOfAnniversary.getText().toString());
                    params.put("companyDetails", etTopCompanies.getText().toString());
                    params.put("turnOver", etLastTurnOver.getText().toString());
                    params.put("establishedyear", tvEstablishedYear.getText().toString());
                    params.put("firmType", etFirmType.getText().toString());
                    params.put("accountantName", etAccountantName.getText().toString());
                    params.put("accountantEmail", etAccountantEmail.getText().toString());

                    // Follow-up date and type are sent only with new records, matching the rows
                    // hidden in edit mode.
                    params.put("followUpDate", etFollowUpDate.getText().toString());
                    params.put("followUpType", spFollowType.getSelectedItem().toString());
                    return params;
                }
            };
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RequestQueue requestQueue = ((App) getActivity().getApplicationContext()).getRequestQueue();
            requestQueue.add(stringRequest);
        }
        else
        {
            dialog.dismiss();
            // The single Ok button only closes the alert. The receiver has already cleared its
            // pending submit, so the user must press submit again to retry.
            new AlertDialog.Builder(getActivity()).setTitle("Unable to get Current Location.!")
                    .setMessage("Please check your GPS connection, Internet connection or Location Permissions. \n" +
                            "Allow all permissions then restart application and Try Again..!")
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        }
    }

    /**
     * Updates the record named by fld_outlet_id through update_pin_location. It is called only
     * from the receiver with both coordinates non-zero, so it has no location check of its own.
     */
    private void update_outlet_details(final double latitude,final double longtd)
    {
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, Class_Global.Base_Url + "update_pin_location", new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response)
            {
                dialog.dismiss();
                try
                {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    // On success the screen is popped first, then truncateDatabase runs and the
                    // coordinates are saved as the last location, as in the create path.
                    if(status.equals("success"))
                    {
                        Toast.makeText(getActivity(), "Record Updated Successfully.!", Toast.LENGTH_SHORT).show();
                        getActivity().getSupportFragmentManager().popBackStack();
                        utilities.truncateDatabase();
                        SharedPreferences sp = getActivity().getSharedPreferences("Torridor", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putFloat("lastLatitude", (float) latitude);
                        editor.putFloat("lastLongitude", (float) longtd);
                        editor.commit();
                    }
                    else if(status.equals("error")) {
                        // Only "error" gets its own message. Any other status shows nothing.
                        Toast.makeText(getActivity(), "Error while updating record. Please try later", Toast.LENGTH_SHORT).show();
                    }
                }

                catch (JSONException e)
                {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                dialog.dismiss();
                unregisterReceiver();
                Toast.makeText(getActivity(), "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();

                // Same distance rule as the create request: metres from the saved last location,
                // or 0 when none has been saved.
                Location lastLocation = new Location("");
                Location currentLocation = new Location("");
                currentLocation.setLatitude(latitude);
                currentLocation.setLongitude(longtd);
                SharedPreferences sp =  getActivity().getSharedPreferences("Torridor", Context.MODE_PRIVATE);

                lastLocation.setLatitude(sp.getFloat("lastLatitude", 0.0f));
                lastLocation.setLongitude(sp.getFloat("lastLongitude", 0.0f));

                double differenceByAndroid = 0.0;

                if (lastLocation.getLatitude() != 0.0) {
                    differenceByAndroid = lastLocation.distanceTo(currentLocation);
                }

                params.put("differenceByAndroid", String.valueOf(differenceByAndroid));
                // outlet_id identifies the record. geoAddress, route history and the follow-up
                // fields are not sent on update.
                params.put("outlet_id", fld_outlet_id);
                params.put("user_id", user_id);
                params.put("outlet_name", str_outlet_name);
                params.put("contact_person", str_contact_person);
                params.put("gst_no", str_gst_no);
                params.put("mobile_no", str_mobile_no);
                params.put("mobile_no2", str_mobile_no2);
                params.put("email_id", str_email);
                params.put("address", str_address);
                params.put("state", str_state);
                params.put("district", str_district);
                params.put("taluka", str_taluka);
                params.put("remark",et_remark.getText().toString());
                params.put("city", "");
                params.put("latitude", String.valueOf(latitude));
                params.put("longitude", String.valueOf(longtd));
                params.put("networkLatitude", String.valueOf(Act_Home.gpsTracker.getNetworkLatitude()));
                params.put("networkLongitude", String.valueOf(Act_Home.gpsTracker.getNetworkLongitude()));
                params.put("gpsLatitude", String.valueOf(Act_Home.gpsTracker.getGPSLatitude()));
                params.put("gpsLongitude", String.valueOf(Act_Home.gpsTracker.getGPSLongitude()));

                params.put("dateOfBirth", tvDateOfBirth.getText().toString());
                params.put("dateOfAnniversary",tvDateOfAnniversary.getText().toString());
                params.put("companyDetails", etTopCompanies.getText().toString());
                params.put("turnOver", etLastTurnOver.getText().toString());
                params.put("establishedyear", tvEstablishedYear.getText().toString());
                params.put("firmType", etFirmType.getText().toString());
                params.put("accountantName", etAccountantName.getText().toString());
                params.put("accountantEmail", etAccountantEmail.getText().toString());

                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = ((App) getActivity().getApplicationContext()).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    /**
     * Shows the location wait dialog and schedules the fallback. If no broadcast cancels it first,
     * then after locationTryTimeout seconds (30 gives 30000 ms) the runnable closes the dialog and
     * passes the last known coordinates to utilities.broadcastLocation.
     */
    private void showDialog()
    {
        final Context mContext = getActivity();
        dialog = new ProgressDialog(mContext);
        dialog.setTitle(R.string.app_name);

        dialog.setMessage("Getting your current location..!");

        dialog.setCancelable(false);
        dialog.show();

        progressRunnable = new Runnable()
        {
            public void run()
            {
                try
                {
                    // Acts only while the dialog is still up, so once the receiver has dismissed
                    // it this does nothing, even if the callback was not removed.
                    if(dialog != null && dialog.isShowing())
                    {
                        dialog.dismiss();
                        Location location = getLocation();
                        // A null location is passed as 0, 0. If those coordinates reach the
                        // receiver, they lead to the location alert.
                        utilities.broadcastLocation(mContext, location != null ? location.getLatitude() : 0, location != null ? location.getLongitude() : 0);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        };

        // Handler() binds to the calling thread's looper, the main thread here, so the runnable
        // can touch the dialog.
        pdCanceller = new Handler();
        pdCanceller.postDelayed(progressRunnable, locationTryTimeout * 1000);
    }

    // Returns the last known location, recreating the location helper when it has none
    public Location getLocation()
    {
        // Act_Home.gpsTracker is replaced on every call. A location is returned only when the
        // shared helper exists, can locate and has one; otherwise the helper is rebuilt and null
        // is returned, so a caller needing a location at once may get none.
        Act_Home.gpsTracker = new GPSTracker(getActivity());
        Location location;
        if (Act_Home.getLocationUsingGoogleApi != null && Act_Home.getLocationUsingGoogleApi.canGetLocation()
                && Act_Home.getLocationUsingGoogleApi.getLocation() != null)
        {
            location = Act_Home.getLocationUsingGoogleApi.getLocation();
        }
        else
        {
            Act_Home.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
            location = null;
        }
        // A location whose longitude is 0.0 is read again from the helper, and the helper is
        // rebuilt when it cannot give one. In that case the original location is returned.
        if (location != null && (location.getLongitude() == 0.0 || location.getLongitude() == 0.0))
        {
            if (Act_Home.getLocationUsingGoogleApi != null && Act_Home.getLocationUsingGoogleApi.canGetLocation()
                    && Act_Home.getLocationUsingGoogleApi.getLocation() != null)
            {
                location = Act_Home.getLocationUsingGoogleApi.getLocation();
            }
            else
            {
                Act_Home.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
            }
        }
        return location;
    }

    /**
     * Follow-up type labels. The spinner item text and the value sent share these strings.
     */
    public static class FOLLOWUP_TYPE
    {
        public static String Visit = "Visit";
        public static String Mail = "Mail";
        public static String Phone = "Phone";
    }

    /**
     * Handles the location result broadcast. The timeout runnable is cancelled first, so it cannot
     * fire afterwards. Coordinates come from the latitude and longitude extras, and are 0.0 when
     * absent.
     */
    BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                if((pdCanceller != null) && (progressRunnable != null))
                {
                    pdCanceller.removeCallbacks(progressRunnable);
                }
                if(callSubmitFunction)
                {
                    // Closes the location wait dialog before the request methods open their own
                    // dialog in the same field.
                    if(dialog != null && dialog.isShowing())
                    {
                        dialog.dismiss();
                    }

                    double latitude = intent.getDoubleExtra("latitude", 0.0);
                    double longitude = intent.getDoubleExtra("longitude", 0.0);

                    // Without a location, submit_new_outlet_details only says "Unable to get Current Location.!"
                    if(is_update.equals("yes") && latitude != 0.0 && longitude != 0.0)
                    {
                        update_outlet_details(latitude,longitude);
                    }
                    else
                    {
                        submit_new_outlet_details(latitude, longitude);
                    }
                    // Cleared after one submit, so later broadcasts do nothing until the next
                    // valid click.
                    callSubmitFunction = false;
                }
                else
                {
                    callSubmitFunction = false;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    };
}
