package com.torridor.making;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.torridor.Class_Global;
import com.torridor.R;
import com.torridor.model.CropDetails;
import com.torridor.model.IrrigationDetails;
import com.torridor.model.Model_Spinner_District;
import com.torridor.model.Model_Spinner_State;
import com.torridor.model.Model_Spinner_Taluka;
import com.torridor.model.PersonCategory;
import com.torridor.model.ProductDetails;
import com.torridor.utils.App;
import com.torridor.utils.Class_ConnectionDetector;
import com.torridor.utils.GetLocationUsingGoogleApi;
import com.torridor.utils.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment owns every list, adapter and selection array, and the inner adapter classes read
 * and write them directly. The inner classes are non-static, which lets RecyclerViewAdapterCrop
 * reach arrayAdapterIrrigationDetails and getIrrigationSelectionPosition on this instance.
 */
public class Fragment_Farmer_Registration extends Fragment
{
    /**
     * Must be assigned before init runs, because init finds every form widget through this view
     * rather than through the activity.
     */
    View rootview;
    /**
     * The "Getting your current location" dialog from showDialog. Two places can close it: the
     * receiver when a location broadcast arrives, and the timeout runnable. The runnable acts only
     * while the dialog is still showing, so whichever comes first decides which path runs.
     */
    ProgressDialog dialog;
    Utilities utilities;
    /**
     * Form inputs. On submit, the button handler copies their trimmed text into the fld_* fields.
     * The contact person, meeting location, market, Aadhaar and remark inputs are instead read at
     * the moment the request parameters are built.
     */
    EditText et_name, et_address, et_mobile_no, et_mobile_no2, et_village, et_email,
            et_product_used, etContactPersonName, etMeetingLocation,etRemark,etMarketNearby,etAadhaarCard;
    Button btn_submit;
    /**
     * The three location adapters are recreated several times in init. Only the instances passed
     * to setAdapter are attached to the spinners. All of them wrap the same backing lists, so the
     * code that changes a list calls setAdapter again instead of relying on notifyDataSetChanged
     * alone.
     */
    private ArrayAdapter<Model_Spinner_District> arrayadapter_district;
    private ArrayAdapter<Model_Spinner_Taluka> arrayadapter_taluka;
    private ArrayAdapter<Model_Spinner_State> arrayadapter_state;

    /**
     * Element 0 of each location list is a placeholder with id "0", and validation rejects it.
     * Each district object carries its own taluka list, and the district spinner listener copies
     * that list into talukaList.
     */
    private ArrayList<Model_Spinner_District> districtList = new ArrayList<>();
    private ArrayList<Model_Spinner_Taluka> talukaList = new ArrayList<>();
    private ArrayList<Model_Spinner_State> stateList = new ArrayList<>();

    /**
     * spinnerSpecialPersonCategory is bound to categoryArrayAdapter. Its selected PersonCategory
     * supplies fld_category_id on submit.
     */
    Spinner spinner_state_name, spinner_dist_name, spinner_taluka_name,spinnerSpecialPersonCategory;
    /**
     * user_id starts as "0" but init overwrites it from preferences, where it defaults to "". The
     * fld_* values come from the arguments bundle in edit mode and are overwritten from the form
     * when the button is pressed, so later requests always send what was on screen at submit time.
     */
    String user_id = "0", fld_farmer_name, fld_farmer_address, fld_farmer_mobile, fld_farmer_mobile2, fld_farmer_email, fld_farmer_city,
            fld_farmer_state, fld_farmer_district, fld_farmer_taluka, fld_acre, fld_used_product, fld_farmer_id;
    /**
     * True only when the bundle has "is_update" equal to "yes". A missing key reads as "" and
     * leaves the fragment in new-record mode.
     */
    boolean isUpdate;
    Class_ConnectionDetector cd;
    /**
     * Guards against acting on unrelated broadcasts. Only a valid submit press sets it to true,
     * and the receiver sets it back to false after one submit or update call. A broadcast that
     * arrives while it is false is ignored.
     */
    boolean callSubmitFunction = false;
    private String regEx = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

    /**
     * Clickable rows that open the land (crop) and cattle multi-select dialogs. The product dialog
     * instead opens from tvProduct itself.
     */
    TableRow trLandDetails,trCattleDetails;

    private ArrayAdapter<PersonCategory> categoryArrayAdapter;

    /**
     * Show the joined summary built by each dialog's OK handler, such as "Wheat (3), Rice (1.5)".
     * They show a "Select ... *" hint when nothing is checked.
     */
    TextView tvCrop,tvCattle,tvProduct;
    ArrayAdapter<CropDetails> arrayAdapterCropDetails;
    /**
     * Shared by every crop row's irrigation spinner and searched by
     * getIrrigationSelectionPosition. It wraps arrayListIrrigationDetails, so entries that
     * getCropAndIrigationDetails adds to that list appear here.
     */
    private ArrayAdapter<IrrigationDetails> arrayAdapterIrrigationDetails;

    /**
     * Starts with the placeholder added in init, id "0". getPersonCategory appends the server
     * categories after it.
     */
    private ArrayList<PersonCategory> categoryArrayList = new ArrayList<>();

    /**
     * Edit-mode values taken from the bundle. The restore helpers use the crop, acre, irrigation,
     * product and cattle id strings to re-check the matching rows.
     */
    String cattleId,cattleCount,marketNearby,aadhaarNo,fld_category_id,fld_contact_person_name,fld_meeting_location,
            fld_crop_id,fld_irrigation_id,fld_product_id;
    /**
     * Remembered between calls. setStateSelected does not reset it, so a state id with no match
     * keeps the last matched position, which starts at 0, the placeholder.
     */
    private int selectedStatePosition = 0;
    private int selectedTalukaPosition = 0;

    /**
     * The same CropDetails objects are reused every time a dialog opens. Acre or count text and
     * irrigation ids typed into rows are stored on these objects and survive closing the dialog.
     */
    private ArrayList<CropDetails> arrayListCropDetailsLand = new ArrayList<>();
    private ArrayList<CropDetails> arrayListCropDetailsCattle = new ArrayList<>();
    private ArrayList<ProductDetails> arrayListProductDetails = new ArrayList<>();

    /**
     * The keys are row positions in the matching list, and a key is present only while its row is
     * checked, because the adapters delete the key on uncheck instead of storing false. That is
     * why size() equals the number of checked rows and why the validation's size()==0 test works.
     */
    private SparseBooleanArray sparseBooleanArrayProduct = new SparseBooleanArray();
    private SparseBooleanArray sparseBooleanArrayLand = new SparseBooleanArray();
    private SparseBooleanArray sparseBooleanArrayCattle = new SparseBooleanArray();

    private ArrayList<IrrigationDetails> arrayListIrrigationDetails  = new ArrayList<>();

    /**
     * Rebuilt each time a dialog opens, always around the same list and the same
     * SparseBooleanArray field, so checks made in an earlier opening are still shown.
     */
    private RecyclerViewAdapterProduct recyclerViewAdapterProduct;
    private RecyclerViewAdapterCrop recyclerViewAdapterLand;
    private RecyclerViewAdapterCattle recyclerViewAdapterCattle;

    /**
     * Comma-joined values in matching order, built when a dialog's OK is pressed or a restore
     * helper runs. For example, crop rows with ids 7 and 9, acres "3" and "1.5" and irrigation ids
     * 1 and 2 give selectedCropId "7,9", selectedAcers "3,1.5" and selectedIrrigationId "1,2".
     * They are sent exactly as built.
     */
    String selectedProductId = "",selectedCropId = "",selectedAcers = "",selectedIrrigationId = "",selectedCattleId = "",selectedCattleCount = "";

    /**
     * Inflates the form, starts the location lookup, sets up widgets and loaders, and only then
     * reads the arguments. This order is safe because the Volley responses started in init are
     * delivered later on the main thread, after this method has returned, so isUpdate and the
     * saved ids are ready when those responses try to restore selections.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootview = inflater.inflate(R.layout.xml_farmer_registration, container, false);
        Bundle bundle = getArguments();
        // Fills the latitude and longitude fields early and makes sure Act_Home has a location
        // helper before the user can press submit.
        getLocation();
        init();

        if (bundle != null)
        {
            fld_farmer_id = bundle.getString("fld_farmer_id");
            fld_farmer_name = bundle.getString("fld_farmer_name");
            fld_farmer_address = bundle.getString("fld_farmer_address");
            fld_farmer_mobile = bundle.getString("fld_farmer_mobile");
            fld_farmer_mobile2 = bundle.getString("fld_farmer_mobile2");
            fld_farmer_email = bundle.getString("fld_farmer_email");
            fld_farmer_state = bundle.getString("fld_farmer_state");
            fld_farmer_district = bundle.getString("fld_farmer_district");
            fld_farmer_taluka = bundle.getString("fld_farmer_taluka");
            fld_farmer_city = bundle.getString("fld_farmer_city");
            fld_crop_id = bundle.getString("fld_crop_id");
            fld_acre = bundle.getString("fld_acre");
            fld_used_product = bundle.getString("fld_product_used");
            fld_irrigation_id = bundle.getString("fld_irrigation_id");
            fld_product_id = bundle.getString("fld_product_id");
            fld_contact_person_name = bundle.getString("fld_contact_person_name");
            fld_meeting_location = bundle.getString("fld_meeting_location");
            fld_category_id = bundle.getString("fld_category_id");
            aadhaarNo = bundle.getString("aadhaarNo");
            marketNearby = bundle.getString("marketNearby");
            cattleId = bundle.getString("cattleId");
            cattleCount = bundle.getString("cattleCount");
            isUpdate = bundle.getString("is_update", "").equals("yes") ? true : false;
        }

        // Only the plain text fields are pre-filled here. Spinners and multi-select summaries are
        // restored later by the load responses, once their lists exist.
        if (isUpdate)
        {
            btn_submit.setText("UPDATE");
            et_mobile_no.setText(fld_farmer_mobile);
            et_mobile_no2.setText(fld_farmer_mobile2);
            et_address.setText(fld_farmer_address);
            et_product_used.setText(fld_used_product);
            et_village.setText(fld_farmer_city);
            et_email.setText(fld_farmer_email);
            etMeetingLocation.setText(fld_meeting_location);
            etContactPersonName.setText(fld_contact_person_name);
            et_name.setText(fld_farmer_name);
            etAadhaarCard.setText(aadhaarNo);
            etMarketNearby.setText(marketNearby);
        }
        else
        {
            btn_submit.setText("SUBMIT");
        }

        return rootview;
    }

    /**
     * Sets up the header in the host activity, reads preferences, builds the adapters with their
     * placeholder rows, starts the three list downloads when online, and wires every click and
     * selection listener. Without a connection no download runs. The state spinner then holds only
     * its placeholder and the crop and product selections stay empty, so validation blocks any
     * submit.
     */
    private void init()
    {
        // These views belong to the host activity's layout, not to rootview. The method depends on
        // the activity having tv_logo, ivlogo and ll_menu.
        TextView tv_logo = getActivity().findViewById(R.id.tv_logo);
        tv_logo.setVisibility(View.VISIBLE);
        tv_logo.setText("FARMER REGISTRATION");
        ImageView img_logo = getActivity().findViewById(R.id.ivlogo);
        img_logo.setVisibility(View.GONE);
        LinearLayout ll_menu = getActivity().findViewById(R.id.ll_menu);
        ll_menu.setVisibility(View.VISIBLE);

        SharedPreferences preferences = getActivity().getSharedPreferences("Torridor", Context.MODE_PRIVATE);

        user_id = preferences.getString("user_id", "");
        // Number of seconds showDialog waits for a location broadcast before falling back. The
        // default of 30 gives a 30000 ms delay.
        locationTryTimeout = preferences.getInt("locationTryTimeout", 30);

        utilities = new Utilities(getActivity());
        cd = new Class_ConnectionDetector(getActivity());

        arrayadapter_state = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown,stateList);
        arrayadapter_district = new ArrayAdapter<>(getActivity(),R.layout.spinner_dropdown, districtList);
        arrayadapter_taluka = new ArrayAdapter<>(getActivity(),R.layout.spinner_dropdown, talukaList);

        categoryArrayAdapter=new ArrayAdapter<>(getActivity(),R.layout.spinner_dropdown,categoryArrayList);

        // The placeholder id "0" lets the submit handler reject a form where no category was
        // chosen.
        categoryArrayList.add(new PersonCategory("0","Select Person Category"));

        arrayAdapterCropDetails = new ArrayAdapter<>(getActivity(),R.layout.spinner_dropdown, arrayListCropDetailsLand);
        arrayAdapterIrrigationDetails = new ArrayAdapter<>(getActivity(),R.layout.spinner_dropdown, arrayListIrrigationDetails);
        // ArrayAdapter.add appends to the backing arrayListIrrigationDetails, so the list starts
        // with this "Select Type" row until getCropAndIrigationDetails clears and refills it.
        arrayAdapterIrrigationDetails.add(new IrrigationDetails("0","Select Type"));


        et_name = rootview.findViewById(R.id.et_farmer_name);
        et_address = rootview.findViewById(R.id.et_address);
        et_mobile_no = rootview.findViewById(R.id.et_mobile_no);
        et_mobile_no2 = rootview.findViewById(R.id.et_mobile_no2);
        et_village = rootview.findViewById(R.id.et_village);
        et_email = rootview.findViewById(R.id.et_email);
        et_product_used = rootview.findViewById(R.id.et_product_used);
        spinnerSpecialPersonCategory=rootview.findViewById(R.id.spinner_spicial_person_cate);

        spinner_dist_name = rootview.findViewById(R.id.spinner_dist_name);
        spinner_taluka_name = rootview.findViewById(R.id.spinner_taluka_name);
        spinner_state_name = rootview.findViewById(R.id.spinner_state_name);


        tvCrop = rootview.findViewById(R.id.tvCrop);
        trLandDetails = rootview.findViewById(R.id.trLandDetails);

        tvCattle = rootview.findViewById(R.id.tvCattle);
        trCattleDetails = rootview.findViewById(R.id.trCattleDetails);

        tvProduct = rootview.findViewById(R.id.tvProduct);

        etContactPersonName = rootview.findViewById(R.id.etContactPersonName) ;
        etMeetingLocation = rootview.findViewById(R.id.etmeetingLocation) ;

        etRemark = rootview.findViewById(R.id.et_remark) ;


        btn_submit = rootview.findViewById(R.id.btn_submit);

        etMarketNearby = rootview.findViewById(R.id.etMarketNearby);
        etAadhaarCard = rootview.findViewById(R.id.etAadhaarCard);

        arrayadapter_district = new ArrayAdapter<>(getActivity(),R.layout.spinner_dropdown, districtList);
        arrayadapter_district.setDropDownViewResource(R.layout.spinner_dropdown);
        arrayadapter_state = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown,stateList);
        arrayadapter_state.setDropDownViewResource(R.layout.spinner_dropdown);

        // The district placeholder carries its own one-item taluka list. Choosing it makes the
        // district listener fill the taluka spinner with just "Select Taluka *" instead of leaving
        // it empty.
        ArrayList<Model_Spinner_Taluka> arrayListSpinnerTaluka = new ArrayList<>();
        arrayListSpinnerTaluka.add(new Model_Spinner_Taluka("0", "Select Taluka *"));
        districtList.clear();
        districtList.add(new Model_Spinner_District("0", "Select District *",arrayListSpinnerTaluka));
        stateList.clear();
        stateList.add(new Model_Spinner_State("0","Select State *"));

        arrayadapter_taluka = new ArrayAdapter<>(getActivity(),R.layout.spinner_dropdown, talukaList);
        arrayadapter_taluka.setDropDownViewResource(R.layout.spinner_dropdown);

        // The spinners keep these adapter instances. The field reassignments a few lines below do
        // not change what is on screen.
        spinner_state_name.setAdapter(arrayadapter_state);
        spinner_dist_name.setAdapter(arrayadapter_district);
        spinner_taluka_name.setAdapter(arrayadapter_taluka);
        spinnerSpecialPersonCategory.setAdapter(categoryArrayAdapter);

        // All three downloads run in parallel, each with its own blocking ProgressDialog.
        // getState's response can start a further district request in edit mode.
        if (cd.isConnectingToInternet())
        {
            getCropAndIrigationDetails();
            getPersonCategory();
            getState();
        }

        // From here on the adapter fields point to fresh adapters over the same lists. Later
        // notifyDataSetChanged calls reach these new instances, which is why
        // ParseJSON_District_taluka also calls setAdapter again.
        arrayadapter_district = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, districtList);
        arrayadapter_taluka = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown,talukaList);
        arrayadapter_state = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown, stateList);

        trLandDetails.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                openMultiSelectionDialogLandDetails(tvCrop);
            }
        });

        trCattleDetails.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                openMultiSelectionDialogCattle(tvCattle);
            }
        });

        tvProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                openMultiSelectionDialogProduct(tvProduct);
            }
        });

        // Copies the form into the fld_* fields and checks the rules in a fixed order. The first
        // rule that fails shows its toast and stops the handler. When every rule passes, the
        // location wait starts and the actual submit happens later in localBroadcastReceiver.
        btn_submit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                fld_farmer_name = et_name.getText().toString().trim();
                fld_farmer_address = et_address.getText().toString().trim();
                fld_farmer_mobile = et_mobile_no.getText().toString().trim();
                fld_farmer_mobile2 = et_mobile_no2.getText().toString().trim();
                fld_farmer_city = et_village.getText().toString().trim();
                fld_farmer_email = et_email.getText().toString().trim();
                fld_used_product = et_product_used.getText().toString().trim();

                // getSelectedItem returns null when a spinner's adapter is empty. In that case the
                // previous fld_* value is kept, which in edit mode is the one from the bundle.
                Model_Spinner_State spinner_state = (Model_Spinner_State) spinner_state_name.getSelectedItem();
                if (spinner_state != null)
                    fld_farmer_state = spinner_state.getState_id();

                Model_Spinner_District Spinner_District = (Model_Spinner_District) spinner_dist_name.getSelectedItem();
                if (Spinner_District != null)
                    fld_farmer_district = Spinner_District.getDistrict_id();

                Model_Spinner_Taluka Spinner_Taluka = (Model_Spinner_Taluka) spinner_taluka_name.getSelectedItem();
                if (Spinner_Taluka != null)
                    fld_farmer_taluka = Spinner_Taluka.getTaluka_id();

                PersonCategory personCategory = (PersonCategory) spinnerSpecialPersonCategory.getSelectedItem();
                if (personCategory != null)
                    fld_category_id = personCategory.getFld_category_id();

                // Normalises null to "" so the category check below can call equals without a null
                // check.
                fld_category_id = fld_category_id != null ? fld_category_id : "";

                if (fld_farmer_name.length() == 0)
                {
                    Toast.makeText(getActivity(), "Please Enter Farmer Name", Toast.LENGTH_LONG).show();
                }
                else if (fld_farmer_address.length() == 0)
                {
                    Toast.makeText(getActivity(), "Please Enter Address", Toast.LENGTH_LONG).show();
                }
                else if (fld_farmer_mobile.length() < 10)
                {
                    Toast.makeText(getActivity(), "Please Enter Valid Mobile No.", Toast.LENGTH_LONG).show();
                }
                else if (fld_farmer_mobile2.length() > 0 && fld_farmer_mobile2.length() < 10)
                {
                    Toast.makeText(getActivity(), "Please Enter Valid Alternate Mobile No.", Toast.LENGTH_LONG).show();
                }
                else if (fld_farmer_email.length() > 0 && !fld_farmer_email.matches(regEx))
                {
                    Toast.makeText(getActivity(), "Please Enter Valid Email Id.!", Toast.LENGTH_LONG).show();
                }
                else if (fld_farmer_city.length() == 0)
                {
                    et_village.requestFocus();
                    Toast.makeText(getActivity(), "Please Enter Village Name", Toast.LENGTH_LONG).show();
                }
                else if (fld_farmer_state != null && fld_farmer_state.equals("0"))
                {
                    Toast.makeText(getActivity(), "Please Select State", Toast.LENGTH_LONG).show();
                }
                else if (fld_farmer_district != null && fld_farmer_district.equals("0"))
                {
                    Toast.makeText(getActivity(), "Please Select District", Toast.LENGTH_LONG).show();
                }
                else if (fld_farmer_taluka != null && fld_farmer_taluka.equals("0"))
                {
                    Toast.makeText(getActivity(), "Please Select Taluka", Toast.LENGTH_LONG).show();
                }
                else if (fld_category_id.equals("0") || fld_category_id.equals(""))
                {
                    Toast.makeText(getActivity(), "Please Select Person Category", Toast.LENGTH_LONG).show();
                }
                else if (sparseBooleanArrayLand.size()==0)
                {
                    Toast.makeText(getActivity(), "Please Select Crop", Toast.LENGTH_LONG).show();
                }
                else if (sparseBooleanArrayProduct.size()==0)
                {
                    Toast.makeText(getActivity(), "Please Select Products(उत्पादने)", Toast.LENGTH_LONG).show();
                }
                else if (etRemark.length() == 0)
                {
                    Toast.makeText(getActivity(), "Please Enter Remark", Toast.LENGTH_LONG).show();
                }
                else
                {
                    // The receiver is registered only after validation passes. The catch keeps a
                    // registration failure from stopping the location request below.
                    try
                    {
                        getActivity().registerReceiver(localBroadcastReceiver,new IntentFilter(Class_Global.BROADCAST_NAME));
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    // showDialog schedules the timeout before updates are requested, so every
                    // press has a fallback. callSubmitFunction is set last, and the receiver acts
                    // only once it is true.
                    showDialog();
                    // Resets the static counters and flag on GetLocationUsingGoogleApi before
                    // asking Act_Home's shared instance for location updates.
                    GetLocationUsingGoogleApi.locationCallCount = 0;
                    GetLocationUsingGoogleApi.locationRequestCount = 0;
                    GetLocationUsingGoogleApi.checkLocationForCount = true;
                    Act_Home.getLocationUsingGoogleApi.mRequestLocationUpdates();
                    callSubmitFunction = true;

                }

            }
        });

        // Replaces talukaList with the chosen district's talukas and re-attaches the adapter so
        // the taluka spinner shows them. In edit mode it then selects the saved taluka on every
        // district change, and setTalukaSelected falls back to position 0 when the saved id is not
        // in the new list.
        spinner_dist_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                Model_Spinner_District Spinner_District = (Model_Spinner_District) spinner_dist_name.getSelectedItem();

                if (Spinner_District != null)
                {
                    talukaList.clear();
                    talukaList.addAll(Spinner_District.getTalukaList());
                    arrayadapter_taluka.notifyDataSetChanged();
                    spinner_taluka_name.setAdapter(arrayadapter_taluka);
                }

                if (isUpdate)
                    setTalukaSelected(fld_farmer_taluka);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });

        // A real state triggers a download of its districts and talukas. The placeholder instead
        // resets the district list to a single "Select District" entry whose taluka list holds
        // only "Select Taluka", and re-attaches the district adapter.
        spinner_state_name.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                Model_Spinner_State spinner_state = (Model_Spinner_State) spinner_state_name.getSelectedItem();

                if (spinner_state != null)
                {
                    if (!spinner_state.getState_id().equals("0"))
                    {
                        get_district_taluka(spinner_state.getState_id());
                    }
                    else
                    {
                        districtList.clear();
                        talukaList.clear();
                        ArrayList<Model_Spinner_Taluka> arrayListSpinnerTaluka = new ArrayList<>();
                        arrayListSpinnerTaluka.add(new Model_Spinner_Taluka("0", "Select Taluka"));
                        districtList.clear();
                        districtList.add(new Model_Spinner_District("0", "Select District", arrayListSpinnerTaluka));
                        spinner_dist_name.setAdapter(arrayadapter_district);
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });


    }

    /**
     * Waits for the location broadcast under Class_Global.BROADCAST_NAME and turns it into exactly
     * one add or update request for each valid button press.
     */
    BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            try
            {
                // Cancels the pending timeout so it cannot also dismiss the dialog and broadcast a
                // fallback location for the same press.
                if (progressRunnable!=null && pdCanceller!=null)
                {
                    pdCanceller.removeCallbacks(progressRunnable);
                }

                if (callSubmitFunction)
                {
                    if (dialog != null && dialog.isShowing())
                    {
                        dialog.dismiss();
                    }

                    // Missing extras read as 0. The submit and update methods treat 0 as "no
                    // location" and show an alert instead of sending.
                    double latitude = intent.getDoubleExtra("latitude", 0);
                    double longitude = intent.getDoubleExtra("longitude", 0);

                    if (isUpdate)
                        update_farmer_details(latitude, longitude);
                    else
                        submit_farmer_details(latitude,longitude);

                    // Cleared after the call is issued, so any further broadcast is ignored until
                    // the button is pressed again.
                    callSubmitFunction = false;
                }
            } catch (Exception e)
            {
                 e.printStackTrace();
            }

        }
    };


    /**
     * Always attempts to unregister, because the receiver field is never null. Unregistering a
     * receiver that is not registered throws IllegalArgumentException, and unregisterReceiver
     * catches it.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        if (localBroadcastReceiver != null)
        {
            unregisterReceiver();
        }
    }

    /**
     * Also called from the add and update response and error handlers, so the receiver is released
     * once the server has answered. Its try/catch covers the case where the receiver was never
     * registered or was already removed.
     */
    public void unregisterReceiver()
    {
        try
        {
            getActivity().unregisterReceiver(localBroadcastReceiver);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the state list and appends it after the placeholder already in stateList. It
     * expects a JSON array of objects with fld_state_id and fld_name. A malformed response shows
     * the server-error toast, and an empty array leaves only the placeholder.
     */
    private void getState()
    {
        final ProgressDialog loading = new ProgressDialog(getActivity());
        loading.setTitle(R.string.app_name);
        loading.setMessage("Loading please wait..");
        loading.setCancelable(false);
        loading.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Class_Global.Base_Url + "get_state",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response)
                   {
                        loading.dismiss();
                        try {
                            JSONArray array = new JSONArray(response);
                            if (array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    stateList.add(new Model_Spinner_State(object.getString("fld_state_id"),
                                            object.getString("fld_name")));
                                    // A new adapter is created and attached on every loop pass.
                                    // Only the one from the last pass, which wraps the complete
                                    // list, stays on the spinner.
                                    arrayadapter_state = new ArrayAdapter<Model_Spinner_State>(getActivity(), R.layout.spinner_dropdown,stateList);
                                    arrayadapter_state.setDropDownViewResource(R.layout.spinner_dropdown);
                                    spinner_state_name.setAdapter(arrayadapter_state);
                                }

                                // fld_farmer_state is non-empty here in edit mode, where it comes
                                // from the bundle. Selecting it fires the state listener, which
                                // starts the district download for that state.
                                if (fld_farmer_state!=null && !fld_farmer_state.equals(""))
                                    setStateSelected(fld_farmer_state);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Internal server error..!\nPlease try agin..!", Toast.LENGTH_LONG).show();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                loading.dismiss();

                Toast.makeText(getActivity(), "Internal server error..!\nPlease try agin..!", Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", user_id);
                return params;
            }
        };
        // Allows 25000 ms per attempt, with Volley's default retry count and backoff multiplier.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        ((App) getActivity().getApplicationContext()).getRequestQueue().add(stringRequest);
    }

    /**
     * Downloads the categories without parameters and appends them after the placeholder. The
     * response must be a JSON array of objects with fld_category_id and fld_category_name. In edit
     * mode it then selects the saved category, which needs fld_category_id to be non-null.
     */
    private void getPersonCategory()
    {
        final ProgressDialog loading = new ProgressDialog(getActivity());
        loading.setTitle(R.string.app_name);
        loading.setMessage("Loading please wait..");
        loading.setCancelable(false);
        loading.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Class_Global.Base_Url + "get_person_category",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loading.dismiss();
                        try {
                            JSONArray array = new JSONArray(response);
                            if (array.length() > 0) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject jsonObject = array.getJSONObject(i);
                                    categoryArrayList.add(new PersonCategory(jsonObject.getString("fld_category_id"),
                                            jsonObject.getString("fld_category_name")));

                                    categoryArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
                                    spinnerSpecialPersonCategory.setAdapter(categoryArrayAdapter);
                                }

                                if (isUpdate)
                                    setSpecialCategorySelected(fld_category_id);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                loading.dismiss();

                Toast.makeText(getActivity(), "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        ((App) getActivity().getApplicationContext()).getRequestQueue().add(stringRequest);
    }

    /**
     * Posts user_id and the chosen state_id and passes the raw response to
     * ParseJSON_District_taluka. On failure the toast shows the VolleyError's own text rather than
     * a fixed message.
     */
    private void get_district_taluka(final String str_state)
    {
        final ProgressDialog loading = new ProgressDialog(getActivity());
        loading.setTitle(R.string.app_name);
        loading.setMessage("Loading please wait..");
        loading.setCancelable(false);
        loading.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Class_Global.Base_Url + "get_district_taluka",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        loading.dismiss();
                        ParseJSON_District_taluka(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();

                Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id", user_id);
                params.put("state_id", str_state);

                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        ((App) getActivity().getApplicationContext()).getRequestQueue().add(stringRequest);
    }

    /**
     * Rebuilds districtList from an array of districts, each with fld_dist_id, fld_dist_name and a
     * "taluka" array of fld_taluka_id and fld_name. Every district's taluka list starts with its
     * own placeholder. An empty array leaves districtList unchanged, and any parse error is
     * printed and skips the adapter refresh and the edit-mode selection.
     */
    private void ParseJSON_District_taluka(String response)
    {
        try {
            JSONArray array = new JSONArray(response);

            if (array.length() > 0)
            {

                districtList.clear();

                ArrayList<Model_Spinner_Taluka> arrayListSpinnerTaluka = new ArrayList<>();
                arrayListSpinnerTaluka.add(new Model_Spinner_Taluka("0", "Select Taluka *"));
                districtList.add(new Model_Spinner_District("0", "Select District *", arrayListSpinnerTaluka));

                for (int i = 0; i < array.length(); i++)
                {
                    JSONObject object = array.getJSONObject(i);
                    JSONArray talukaArray = object.getJSONArray("taluka");

                    ArrayList<Model_Spinner_Taluka> districtTalukaList = new ArrayList<>();
                    districtTalukaList.add(new Model_Spinner_Taluka("0", "Select Taluka *"));

                    for (int j = 0; j < talukaArray.length(); j++)
                    {
                        districtTalukaList.add(new Model_Spinner_Taluka(talukaArray.getJSONObject(j).getString("fld_taluka_id"),
                                talukaArray.getJSONObject(j).getString("fld_name")));
                    }

                    districtList.add(new Model_Spinner_District(object.getString("fld_dist_id"),
                            object.getString("fld_dist_name"), districtTalukaList));

                }

            }

            // notifyDataSetChanged reaches the newest adapter field, and setAdapter makes the
            // spinner show that adapter. Selecting the saved district in edit mode then fires the
            // district listener, which fills and selects the taluka.
            arrayadapter_district.notifyDataSetChanged();
            spinner_dist_name.setAdapter(arrayadapter_district);

            if (isUpdate)
                setDistrictSelected(fld_farmer_district);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sends a new farmer record. A latitude or longitude of exactly 0 counts as no fix: the method
     * shows an alert and sends nothing. Otherwise it posts to add_farmer_details. On "success" it
     * clears the local store through utilities.truncateDatabase, saves this position as the last
     * submitted point, closes the keyboard and pops the fragment. The two "already_exists"
     * statuses get their own toasts, and any other status produces no message.
     */
    private void submit_farmer_details(final double latitude, final double longitude)
    {
        final ProgressDialog loading = new ProgressDialog(getActivity());
        loading.setTitle(R.string.app_name);
        loading.setMessage("Loading please wait..");
        loading.setCancelable(false);
        loading.show();

        if (latitude == 0 || longitude == 0)
        {
            loading.dismiss();

            new AlertDialog.Builder(getActivity())
                    .setTitle("Unable to get Current Location.!")
                    .setMessage("Please check your GPS connection, Internet connection or Location Permissions. \nAllow all permissions then restart application and Try Again..!")
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                        }
                    })
                    .show();
        }
        else
        {
            StringRequest stringRequest = new StringRequest(Request.Method.POST, Class_Global.Base_Url + "add_farmer_details",
                    new Response.Listener<String>()
                    {
                        @Override
                        public void onResponse(String response)
                        {
                            loading.dismiss();
                            unregisterReceiver();
                            try
                            {
                                JSONObject result = new JSONObject(response);
                                String status = result.getString("status");
                                if (status.equals("success"))
                                {
                                    utilities.truncateDatabase();
                                    SharedPreferences preferences = getActivity().getSharedPreferences("Torridor", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = preferences.edit();
                                    // The stored point becomes the start point for the distance
                                    // sent with the next add or update.
                                    editor.putFloat("lastLatitude", (float) latitude);
                                    editor.putFloat("lastLongitude", (float) longitude);
                                    editor.commit();

                                    Toast.makeText(getActivity(), "Record Submitted Successfully.!", Toast.LENGTH_SHORT).show();

                                    try
                                    {
                                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                                    } catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }

                                    // Returns to the previous screen only on success. On the
                                    // duplicate statuses the form stays open so the user can
                                    // correct it.
                                    getActivity().getSupportFragmentManager().popBackStack();
                                }
                                else if (status.equals("already_exists_farmer"))
                                {
                                    Toast.makeText(getActivity(), "Farmer already exits.....!", Toast.LENGTH_SHORT).show();
                                }
                                else if (status.equals("already_exists_mobile_no"))
                                {
                                    Toast.makeText(getActivity(), "Mobile No already exits.....!", Toast.LENGTH_SHORT).show();
                                }

                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    loading.dismiss();
                    unregisterReceiver();
                    Toast.makeText(getActivity(), "Internal Server Error..\nPlease Try Again..", Toast.LENGTH_LONG).show();
                }
            })
            {

                @Override
                protected Map<String, String> getParams() {
                    // Reads the location route history from utilities and measures the
                    // straight-line distance in metres from the last submitted point to the
                    // current one. For example, two points 0.01° of latitude apart give about 1112
                    // m. When no earlier point is stored, the saved latitude reads 0 and the
                    // distance stays 0.
                    String locationHistoryString = utilities.getLocationRouteHistory();

                    Location startPoint = new Location("");
                    Location endPoint = new Location("");
                    endPoint.setLatitude(latitude);
                    endPoint.setLongitude(longitude);

                    SharedPreferences preferences = getActivity().getSharedPreferences("Torridor", Context.MODE_PRIVATE);
                    startPoint.setLatitude(preferences.getFloat("lastLatitude", 0));
                    startPoint.setLongitude(preferences.getFloat("lastLongitude", 0));
                    double differenceByAndroid = 0;
                    if (startPoint.getLatitude()!=0)
                        differenceByAndroid = startPoint.distanceTo(endPoint);

                    Map<String, String> params = new HashMap<>();
                    params.put("locationHistoryString", locationHistoryString);
                    params.put("fld_farmer_name", fld_farmer_name);
                    params.put("fld_address", fld_farmer_address);
                    params.put("user_id", user_id);
                    params.put("fld_category_id", fld_category_id);
                    params.put("state", fld_farmer_state);
                    params.put("district", fld_farmer_district);
                    params.put("taluka", fld_farmer_taluka);
                    params.put("fld_mobile_no", fld_farmer_mobile);
                    params.put("fld_mobile_no2", fld_farmer_mobile2);
                    // Always empty. Per-crop acres travel in selectedAcers instead.
                    params.put("fld_total_acre", "");
                    params.put("fld_email_id", fld_farmer_email);
                    params.put("fld_village", fld_farmer_city);
                    params.put("selectedProductId",selectedProductId);
                    params.put("selectedCropId",selectedCropId);
                    params.put("selectedAcers",selectedAcers);
                    params.put("selectedIrrigationId",selectedIrrigationId);
                    params.put("selectedCattleId",selectedCattleId);
                    params.put("selectedCattleCount",selectedCattleCount);
                    params.put("currentProductUsed", fld_used_product);
                    params.put("latitude", String.valueOf(latitude));
                    params.put("longitude", String.valueOf(longitude));
                    // Sends the separate network and GPS readings from Act_Home.gpsTracker
                    // alongside the coordinates from the broadcast.
                    params.put("networkLatitude", String.valueOf(Act_Home.gpsTracker.getNetworkLatitude()));
                    params.put("networkLongitude", String.valueOf(Act_Home.gpsTracker.getNetworkLongitude()));
                    params.put("gpsLatitude", String.valueOf(Act_Home.gpsTracker.getGPSLatitude()));
                    params.put("gpsLongitude", String.valueOf(Act_Home.gpsTracker.getGPSLongitude()));
                    params.put("differenceByAndroid", String.valueOf(differenceByAndroid));
                    params.put("contactPersonName",etContactPersonName.getText().toString());
                    params.put("meetingLocation",etMeetingLocation.getText().toString());
                    params.put("marketNearby",etMarketNearby.getText().toString());
                    params.put("aadhaarNo",etAadhaarCard.getText().toString());
                    params.put("remark",etRemark.getText().toString());
                    // Only the add request sends a reverse-geocoded address for the coordinates.
                    params.put("geoAddress", Class_Global.getGeoAddress(getActivity(),latitude,longitude));

                    return params;
                }
            };

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            ((App) getActivity().getApplicationContext()).getRequestQueue().add(stringRequest);
        }

    }

    /**
     * Same flow as submit_farmer_details but posts to update_farmer_details. It adds farmerID and
     * uses different parameter names, such as farmer_name, address, category_id and mobile_no. A
     * "success" status clears the local store, saves the point and pops the fragment, and a status
     * of "error" shows "Not Updated". Only JSONException is caught around the response.
     */
    private void update_farmer_details(final double latitude, final double longitude)
    {
        final ProgressDialog loading = new ProgressDialog(getActivity());
        loading.setTitle(R.string.app_name);
        loading.setMessage("Loading please wait..");
        loading.setCancelable(false);
        loading.show();

        if (latitude == 0 || longitude == 0)
        {
            loading.dismiss();

            new AlertDialog.Builder(getActivity())
                    .setTitle("Unable to get Current Location.!")
                    .setMessage("Please check your GPS connection, Internet connection or Location Permissions. \nAllow all permissions then restart application and Try Again..!")
                    .setCancelable(false)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int whichButton)
                        {
                        }
                    })
                    .show();
        }
        else
        {

            StringRequest stringRequest = new StringRequest(Request.Method.POST, Class_Global.Base_Url + "update_farmer_details",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            loading.dismiss();
                            unregisterReceiver();
                            try {
                                JSONObject result = new JSONObject(response);
                                String status = result.getString("status");

                                if (status.equals("success"))
                                {
                                    utilities.truncateDatabase();
                                    SharedPreferences preferences = getActivity().getSharedPreferences("Torridor", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = preferences.edit();
                                    editor.putFloat("lastLatitude", (float) latitude);
                                    editor.putFloat("lastLongitude", (float) longitude);
                                    editor.commit();

                                    Toast.makeText(getActivity(), "Record Updated Successfully.!", Toast.LENGTH_SHORT).show();

                                    // Here the fragment is popped before the keyboard is hidden,
                                    // the reverse of the add flow. Any exception from the keyboard
                                    // call is caught and printed.
                                    getActivity().getSupportFragmentManager().popBackStack();

                                    try
                                    {
                                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                                    } catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }

                                }
                                else if (status.equals("error"))
                                {
                                    Toast.makeText(getActivity(), "Not Updated", Toast.LENGTH_SHORT).show();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    loading.dismiss();
                    unregisterReceiver();
                    Toast.makeText(getActivity(), "Internal Server Error..\nPlease Try Again..", Toast.LENGTH_LONG).show();
                }
            }) {

                @Override
                protected Map<String, String> getParams() {
                    String locationHistoryString = utilities.getLocationRouteHistory();

                    Location startPoint = new Location("");
                    Location endPoint = new Location("");
                    endPoint.setLatitude(latitude);
                    endPoint.setLongitude(longitude);

                    SharedPreferences preferences = getActivity().getSharedPreferences("Torridor", Context.MODE_PRIVATE);
                    startPoint.setLatitude(preferences.getFloat("lastLatitude", 0));
                    startPoint.setLongitude(preferences.getFloat("lastLongitude", 0));
                    double differenceByAndroid = 0;
                    if (startPoint.getLatitude()!=0)
                        differenceByAndroid = startPoint.distanceTo(endPoint);

                    Map<String, String> params = new HashMap<>();
                    params.put("farmerID", fld_farmer_id);
                    params.put("locationHistoryString", locationHistoryString);
                    params.put("farmer_name", fld_farmer_name);
                    params.put("address", fld_farmer_address);
                    params.put("user_id", user_id);
                    params.put("category_id", fld_category_id);
                    params.put("state", fld_farmer_state);
                    params.put("district", fld_farmer_district);
                    params.put("taluka", fld_farmer_taluka);
                    params.put("mobile_no", fld_farmer_mobile);
                    params.put("mobile_no2", fld_farmer_mobile2);
                    params.put("fld_total_acre", "");
                    params.put("email_id", fld_farmer_email);
                    params.put("village", fld_farmer_city);
                    params.put("selectedProductId",selectedProductId);
                    params.put("selectedCropId",selectedCropId);
                    params.put("selectedAcers",selectedAcers);
                    params.put("selectedIrrigationId",selectedIrrigationId);
                    params.put("selectedCattleId",selectedCattleId);
                    params.put("selectedCattleCount",selectedCattleCount);
                    params.put("currentProductUsed", fld_used_product);
                    params.put("latitude", String.valueOf(latitude));
                    params.put("longitude", String.valueOf(longitude));
                    params.put("networkLatitude", String.valueOf(Act_Home.gpsTracker.getNetworkLatitude()));
                    params.put("networkLongitude", String.valueOf(Act_Home.gpsTracker.getNetworkLongitude()));
                    params.put("gpsLatitude", String.valueOf(Act_Home.gpsTracker.getGPSLatitude()));
                    params.put("gpsLongitude", String.valueOf(Act_Home.gpsTracker.getGPSLongitude()));
                    params.put("differenceByAndroid", String.valueOf(differenceByAndroid));
                    params.put("contactPersonName",etContactPersonName.getText().toString());
                    params.put("meetingLocation",etMeetingLocation.getText().toString());
                    params.put("marketNearby",etMarketNearby.getText().toString());
                    params.put("aadhaarNo",etAadhaarCard.getText().toString());
                    params.put("remark",etRemark.getText().toString());


                    return params;
                }
            };

            stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            ((App) getActivity().getApplicationContext()).getRequestQueue().add(stringRequest);
        }

    }

    /**
     * Loads the four dialog lists from one JSON object with the arrays cropDetailsData,
     * cattleDetailsData, irrigationDetailsData and productDetailsData. Each array is parsed in its
     * own try, so a missing or bad array leaves only its own list empty. In edit mode it then
     * builds the adapters and restores the saved selections. Validation and the selected* strings
     * therefore reflect the saved record even if the user never opens a dialog.
     */
    private void getCropAndIrigationDetails()
    {
        final ProgressDialog loading = new ProgressDialog(getActivity());
        loading.setTitle(R.string.app_name);
        loading.setMessage("Loading please wait..");
        loading.setCancelable(false);
        loading.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, Class_Global.Base_Url + "getCropAndIrigationDetails",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response)
                    {
                        loading.dismiss();
                        try
                        {
                            JSONObject jsonObject = new JSONObject(response);

                            arrayListCropDetailsLand.clear();
                            try {
                                JSONArray jsonArrayCropDetails = jsonObject.getJSONArray("cropDetailsData");

                                for (int i = 0; i < jsonArrayCropDetails.length(); i++)
                                {
                                    JSONObject object = jsonArrayCropDetails.getJSONObject(i);

                                    arrayListCropDetailsLand.add(new CropDetails(object.getString("fld_crop_id"),
                                                                                object.getString("fld_crop_name")
                                                                                ));
                                }

                            } catch (JSONException je) {
                                je.printStackTrace();
                            }

                            // Cattle entries use the same CropDetails type and the same
                            // fld_crop_id and fld_crop_name keys as crops. Their count is later
                            // kept in the acer field.
                            arrayListCropDetailsCattle.clear();
                            try {
                                JSONArray jsonArrayCropDetails = jsonObject.getJSONArray("cattleDetailsData");

                                for (int i = 0; i < jsonArrayCropDetails.length(); i++)
                                {
                                    JSONObject object = jsonArrayCropDetails.getJSONObject(i);

                                    arrayListCropDetailsCattle.add(new CropDetails(object.getString("fld_crop_id"),
                                            object.getString("fld_crop_name")
                                    ));
                                }

                            } catch (JSONException je) {
                                je.printStackTrace();
                            }

                            arrayListIrrigationDetails.clear();
                            try {
                                JSONArray jsonArrayCropDetails = jsonObject.getJSONArray("irrigationDetailsData");
                                // The "Select Type" placeholder is added only after the array is
                                // found. If irrigationDetailsData is missing, the list stays empty
                                // after the clear and every irrigation spinner has no rows.
                                arrayListIrrigationDetails.add(new IrrigationDetails("0","Select Type"));
                                for (int i = 0; i < jsonArrayCropDetails.length(); i++)
                                {
                                    JSONObject object = jsonArrayCropDetails.getJSONObject(i);

                                    arrayListIrrigationDetails.add(new IrrigationDetails(object.getString("fld_id"),
                                            object.getString("fld_irrigation_name")
                                    ));
                                }

                            } catch (JSONException je) {
                                je.printStackTrace();
                            }

                            arrayListProductDetails.clear();
                            try {
                                JSONArray jsonArrayProductDetails = jsonObject.getJSONArray("productDetailsData");
                                for (int i = 0; i < jsonArrayProductDetails.length(); i++)
                                {
                                    JSONObject object = jsonArrayProductDetails.getJSONObject(i);

                                    arrayListProductDetails.add(new ProductDetails(object.getString("fld_product_id"),
                                            object.getString("fld_product_name")
                                    ));
                                }

                            } catch (JSONException je) {
                                je.printStackTrace();
                            }

                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        if (arrayListProductDetails.size() > 0)
                        {
                            try
                            {
                                if (isUpdate)
                                {
                                    // setProductSelected reads its selection from
                                    // recyclerViewAdapterProduct, so the adapter must exist before
                                    // the call. Wrapping the shared SparseBooleanArray keeps both
                                    // views of the selection the same.
                                    recyclerViewAdapterProduct = new RecyclerViewAdapterProduct(getActivity(), arrayListProductDetails, sparseBooleanArrayProduct);
                                    setProductSelected(fld_product_id);
                                }
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }

                        if (arrayListCropDetailsLand.size() > 0)
                        {
                            try
                            {
                                if (isUpdate)
                                {
                                    recyclerViewAdapterLand = new RecyclerViewAdapterCrop(getActivity(),
                                            arrayListCropDetailsLand,
                                            sparseBooleanArrayLand,
                                            arrayListIrrigationDetails);
                                    // Marks the saved crops in the shared selection array and
                                    // writes the saved acre and irrigation values onto the
                                    // matching CropDetails rows. It then rebuilds tvCrop and the
                                    // selected crop strings.
                                    setCropSelected(fld_crop_id, fld_acre, fld_irrigation_id);
                                }
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }

                        if (arrayListCropDetailsCattle.size() > 0)
                        {
                            try
                            {
                                if (isUpdate)
                                {
                                    recyclerViewAdapterCattle = new RecyclerViewAdapterCattle(getActivity(),
                                            arrayListCropDetailsCattle,
                                            sparseBooleanArrayCattle);
                                    setCattleSelected(cattleId, cattleCount);
                                }
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                loading.dismiss();
                Toast.makeText(getActivity(), "Server Error", Toast.LENGTH_LONG).show();

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        ((App) getActivity().getApplicationContext()).getRequestQueue().add(stringRequest);
    }

    /**
     * Best known position, used only by the timeout in showDialog. The submit itself takes its
     * coordinates from the broadcast extras.
     */
    private double latitude, longitude;
    /**
     * Seconds to wait for a location. init reads it from preferences with a default of 30.
     */
    int locationTryTimeout;
    /**
     * Reads a position from Act_Home's shared GetLocationUsingGoogleApi, replacing the instance
     * when it cannot give a location. It tries twice, so a newly created helper gets a second
     * chance. If both tries leave a zero coordinate, it falls back to stored preference values. A
     * zero in either coordinate counts as "not found".
     */
    public void getLocation()
    {
        if (Act_Home.getLocationUsingGoogleApi != null && Act_Home.getLocationUsingGoogleApi.canGetLocation() && Act_Home.getLocationUsingGoogleApi.getLocation()!=null)
        {
            latitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLatitude();
            longitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLongitude();
        }
        else
        {
            Act_Home.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
        }

        if (latitude == 0 || longitude == 0)
        {
            if (Act_Home.getLocationUsingGoogleApi != null && Act_Home.getLocationUsingGoogleApi.canGetLocation() && Act_Home.getLocationUsingGoogleApi.getLocation()!=null)
            {
                latitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLatitude();
                longitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLongitude();
            }
            else
            {
                Act_Home.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
            }
        }

        // Fall back to the last location saved in preferences
        if (latitude == 0 || longitude == 0)
        {
            // Both values are stored as strings, and "0" is the default. A blank stored value
            // gives 0, and a non-numeric one makes Double.parseDouble throw NumberFormatException,
            // which this method does not catch.
            SharedPreferences preferences = getActivity().getSharedPreferences("Torridor", Context.MODE_PRIVATE);
            String currentLatitude = preferences.getString("currentLatitude", "0");
            String currentLongitude = preferences.getString("currentLongitude", "0");

            latitude = currentLatitude.trim().length() > 0 ? Double.parseDouble(currentLatitude) : 0;
            longitude = currentLongitude.trim().length() > 0 ? Double.parseDouble(currentLongitude) : 0;
        }

    }

    /**
     * Opens the crop picker. Each row has a checkbox, an acre field and an irrigation spinner, all
     * backed by arrayListCropDetailsLand and sparseBooleanArrayLand. OK turns the checked rows
     * into the summary text and into selectedCropId, selectedAcers and selectedIrrigationId.
     * Cancel closes the dialog without rebuilding those strings, but checks, acres and irrigation
     * choices already changed in the rows stay, because the adapter edits the shared objects
     * directly.
     */
    private void openMultiSelectionDialogLandDetails(final TextView titleTextView)
    {
        try
        {
            recyclerViewAdapterLand = new RecyclerViewAdapterCrop(getActivity(),
                    arrayListCropDetailsLand,
                    sparseBooleanArrayLand,
                    arrayListIrrigationDetails);
            final Dialog dialogCropList = new Dialog(getActivity());
            dialogCropList.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogCropList.setContentView(R.layout.xml_popup_spinner_multiselect);
            dialogCropList.setCanceledOnTouchOutside(false);

            RecyclerView rv_crop_list = dialogCropList.findViewById(R.id.rv_crop);
            TextView tv_ok = dialogCropList.findViewById(R.id.tv_ok);
            TextView tv_cancel = dialogCropList.findViewById(R.id.tv_cancel);
            TextView tv_popupTitle = dialogCropList.findViewById(R.id.tv_popupTitle);

            tv_popupTitle.setText("SELECT CROP");

            tv_cancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    dialogCropList.dismiss();
                }
            });

            tv_ok.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        String item = "";
                        // Normally the same object as the field, because the adapter was built
                        // around it. The assignment keeps the field in line with whatever the
                        // adapter holds.
                        sparseBooleanArrayLand = recyclerViewAdapterLand.getSparseBooleanArrayselectedItems();
                        for (int i = 0; i < sparseBooleanArrayLand.size(); i++)
                        {
                            int key = sparseBooleanArrayLand.keyAt(i);
                            // Keys are row positions, so a negative key cannot index the list and
                            // is removed instead of being read.
                            if (key < 0)
                            {
                                sparseBooleanArrayLand.delete(key);
                            } else
                            {
                                String crop_name = arrayListCropDetailsLand.get(key).getFld_crop_name();
                                String crop_id = arrayListCropDetailsLand.get(key).getFld_crop_id();
                                String acer = arrayListCropDetailsLand.get(key).getAcer();
                                String irrigationId = arrayListCropDetailsLand.get(key).getFld_irrigation_id();

                                // A row whose irrigation spinner never reported a choice has a
                                // null id. Treating it as "0" routes it into the check below.
                                if (irrigationId == null)
                                    irrigationId = "0";

                                acer = (acer != null) ? acer.trim() : "";

                                // A checked row needs a non-blank acre and a real irrigation type.
                                // On failure the toast is shown and the dialog stays open. Strings
                                // already built for earlier rows in this pass are left as they are
                                // until the next successful OK.
                                if (acer.isEmpty())
                                {
                                    Toast.makeText(getActivity(), "Please Enter Valid Acer Count ..!", Toast.LENGTH_LONG).show();
                                    return;
                                }

                                if (irrigationId.equalsIgnoreCase("0"))
                                {
                                    Toast.makeText(getActivity(), "Please Enter Irrigation Type ..!", Toast.LENGTH_LONG).show();
                                    return;
                                }

                                // The first checked row starts the strings and later rows append
                                // to them. For example, checking rows 2 and 5, with "3" acres of
                                // irrigation "1" and "1.5" acres of irrigation "2", gives the
                                // summary "A (3), B (1.5)" and selectedAcers "3,1.5", where A and
                                // B are the two crop names.
                                if (i == 0)
                                {
                                    item = crop_name + " (" + acer + ")";
                                    selectedCropId = crop_id;
                                    selectedAcers = acer;
                                    selectedIrrigationId = irrigationId;
                                }
                                else
                                {
                                    item = item + ", " + crop_name + " (" + acer + ")";
                                    selectedCropId = selectedCropId + "," + crop_id;
                                    selectedAcers = selectedAcers + "," + acer;
                                    selectedIrrigationId = selectedIrrigationId + "," + irrigationId;
                                }
                            }
                        }

                        try
                        {
                            if (sparseBooleanArrayLand.size() > 0)
                            {
                                titleTextView.setText(item);
                            }
                            else
                            {
                                // With nothing checked only the text is reset. The old id strings
                                // may remain, but the submit handler refuses an empty crop
                                // selection, so they are never sent.
                                sparseBooleanArrayLand.clear();
                                titleTextView.setText("Select Crop *");
                            }
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        dialogCropList.dismiss();

                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        dialogCropList.dismiss();
                    }
                }
            });

            if (arrayListCropDetailsLand.size() > 0)
            {
                try
                {
                    rv_crop_list.setLayoutManager(new LinearLayoutManager(getActivity()));
                    rv_crop_list.setItemAnimator(new DefaultItemAnimator());
                    rv_crop_list.setAdapter(recyclerViewAdapterLand);
                    recyclerViewAdapterLand.notifyDataSetChanged();

                    // In edit mode each opening writes the saved acre and irrigation values back
                    // onto the rows and re-checks the saved crops before the dialog is shown.
                    if (isUpdate)
                        setCropSelected(fld_crop_id, fld_acre, fld_irrigation_id);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            // The new width and height are applied after show(), so the dialog spans the full
            // screen width.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialogCropList.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogCropList.show();
            dialogCropList.getWindow().setAttributes(lp);

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as the crop picker over arrayListCropDetailsCattle, without irrigation. The
     * row's text field holds a head count, which is stored in the model's acer field. Because
     * cattle is optional, an empty OK also clears selectedCattleId and selectedCattleCount.
     */
    private void openMultiSelectionDialogCattle(final TextView titleTextView)
    {
        try
        {
            recyclerViewAdapterCattle = new RecyclerViewAdapterCattle(getActivity(),
                    arrayListCropDetailsCattle,
                    sparseBooleanArrayCattle);
            final Dialog dialogCattleList = new Dialog(getActivity());
            dialogCattleList.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogCattleList.setContentView(R.layout.xml_popup_spinner_multiselect);
            dialogCattleList.setCanceledOnTouchOutside(false);

            RecyclerView rv_cattle_list = dialogCattleList.findViewById(R.id.rv_crop);
            TextView tv_ok = dialogCattleList.findViewById(R.id.tv_ok);
            TextView tv_cancel = dialogCattleList.findViewById(R.id.tv_cancel);
            TextView tv_popupTitle = dialogCattleList.findViewById(R.id.tv_popupTitle);

            tv_popupTitle.setText("SELECT CATTLE");

            tv_cancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    dialogCattleList.dismiss();
                }
            });

            tv_ok.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        String item = "";
                        sparseBooleanArrayCattle = recyclerViewAdapterCattle.getSparseBooleanArrayselectedItems();
                        for (int i = 0; i < sparseBooleanArrayCattle.size(); i++)
                        {
                            int key = sparseBooleanArrayCattle.keyAt(i);
                            if (key < 0)
                            {
                                sparseBooleanArrayCattle.delete(key);
                            } else
                            {
                                String crop_name = arrayListCropDetailsCattle.get(key).getFld_crop_name();
                                String crop_id = arrayListCropDetailsCattle.get(key).getFld_crop_id();
                                String acer = arrayListCropDetailsCattle.get(key).getAcer();

                                acer = (acer != null) ? acer.trim() : "";

                                // Every checked cattle row needs a count. On failure the toast is
                                // shown and the dialog stays open for correction.
                                if (acer.isEmpty())
                                {
                                    Toast.makeText(getActivity(), "Please Enter Valid Count ..!", Toast.LENGTH_LONG).show();
                                    return;
                                }

                                if (i == 0)
                                {
                                    item = crop_name + " (" + acer + ")";
                                    selectedCattleId = crop_id;
                                    selectedCattleCount = acer;
                                }
                                else
                                {
                                    item = item + ", " + crop_name + " (" + acer + ")";
                                    selectedCattleId = selectedCattleId + "," + crop_id;
                                    selectedCattleCount = selectedCattleCount + "," + acer;
                                }
                            }
                        }

                        try
                        {
                            if (sparseBooleanArrayCattle.size() > 0)
                            {
                                titleTextView.setText(item);
                            }
                            else
                            {
                                // An empty selection clears the id and count strings, so an update
                                // does not resend cattle that the user has just unchecked.
                                sparseBooleanArrayCattle.clear();
                                selectedCattleId = "";
                                selectedCattleCount = "";
                                titleTextView.setText("Select Cattle *");
                            }
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        dialogCattleList.dismiss();

                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        dialogCattleList.dismiss();
                    }
                }
            });

            if (arrayListCropDetailsCattle.size() > 0)
            {
                try
                {
                    rv_cattle_list.setLayoutManager(new LinearLayoutManager(getActivity()));
                    rv_cattle_list.setItemAnimator(new DefaultItemAnimator());
                    rv_cattle_list.setAdapter(recyclerViewAdapterCattle);
                    recyclerViewAdapterCattle.notifyDataSetChanged();

                    if (isUpdate)
                        setCattleSelected(cattleId, cattleCount);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialogCattleList.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogCattleList.show();
            dialogCattleList.getWindow().setAttributes(lp);

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Product picker: rows have only a checkbox, and OK builds the summary text and
     * selectedProductId. The submit handler requires at least one product to be checked.
     */
    private void openMultiSelectionDialogProduct(final TextView titleTextView)
    {
        try
        {
            recyclerViewAdapterProduct = new RecyclerViewAdapterProduct(getActivity(), arrayListProductDetails, sparseBooleanArrayProduct);
            final Dialog dialogProductList = new Dialog(getActivity());
            dialogProductList.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogProductList.setContentView(R.layout.xml_popup_spinner_multiselect);
            dialogProductList.setCanceledOnTouchOutside(false);

            RecyclerView rv_product_list = dialogProductList.findViewById(R.id.rv_crop);
            TextView tv_ok = dialogProductList.findViewById(R.id.tv_ok);
            TextView tv_cancel = dialogProductList.findViewById(R.id.tv_cancel);
            TextView tv_popupTitle = dialogProductList.findViewById(R.id.tv_popupTitle);

            tv_popupTitle.setText("SELECT PRODUCT (उत्पादने)");

            tv_cancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    dialogProductList.dismiss();
                }
            });

            tv_ok.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        String item = "";
                        sparseBooleanArrayProduct = recyclerViewAdapterProduct.getSparseBooleanArrayselectedItems();
                        for (int i = 0; i < sparseBooleanArrayProduct.size(); i++)
                        {
                            int key = sparseBooleanArrayProduct.keyAt(i);
                            if (key < 0)
                            {
                                sparseBooleanArrayProduct.delete(key);
                            } else
                            {
                                String Product_name = arrayListProductDetails.get(key).getFld_product_name();
                                String Product_id = arrayListProductDetails.get(key).getFld_product_id();
                                // For example, checked products named P and Q with ids 4 and 9
                                // give the text "P, Q" and selectedProductId "4,9".
                                if (i == 0)
                                {
                                    selectedProductId = Product_id;
                                    item = Product_name;
                                }
                                else
                                {
                                    item = item + ", " + Product_name;
                                    selectedProductId = selectedProductId + "," + Product_id;
                                }
                            }
                        }

                        try
                        {
                            if (sparseBooleanArrayProduct.size() > 0)
                            {
                                titleTextView.setText(item);
                            }
                            else
                            {
                                sparseBooleanArrayProduct.clear();
                                titleTextView.setText("Select Suggested Product (उत्पादने) *");
                            }
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }

                        dialogProductList.dismiss();

                    } catch (Exception e)
                    {
                        e.printStackTrace();
                        dialogProductList.dismiss();
                    }
                }
            });

            if (arrayListProductDetails.size() > 0)
            {
                try
                {
                    rv_product_list.setLayoutManager(new LinearLayoutManager(getActivity()));
                    rv_product_list.setItemAnimator(new DefaultItemAnimator());
                    rv_product_list.setAdapter(recyclerViewAdapterProduct);
                    recyclerViewAdapterProduct.notifyDataSetChanged();

                    if (isUpdate)
                        setProductSelected(fld_product_id);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialogProductList.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogProductList.show();
            dialogProductList.getWindow().setAttributes(lp);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Shows a blocking dialog while the location is fetched and schedules the fallback on a
     * Handler tied to the calling thread's looper. The receiver cancels this fallback when a real
     * broadcast arrives first.
     */
    private void showDialog()
    {
        final Context mContext = getActivity();

        dialog = new ProgressDialog(mContext);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Getting your current location..!");
        dialog.setCancelable(false);
        dialog.show();

        // If no location arrives in time, broadcast the best known location instead
        progressRunnable = new Runnable()
        {
            // Runs only while the dialog is still showing, meaning the receiver has not already
            // handled a broadcast. It refreshes the best known position through getLocation and
            // passes it to utilities.broadcastLocation.
            @Override
            public void run()
            {
                try
                {
                    if (dialog != null && dialog.isShowing())
                    {
                        dialog.dismiss();
                        getLocation();
                        utilities.broadcastLocation(mContext, latitude, longitude);
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        };
        pdCanceller = new Handler();
        // The delay is in milliseconds: a locationTryTimeout of 30 gives 30000 ms.
        pdCanceller.postDelayed(progressRunnable, 1000 * locationTryTimeout);

    }

    /**
     * Both are replaced on every showDialog call. The receiver cancels the most recent runnable
     * through the most recent handler.
     */
    private Runnable progressRunnable;
    private Handler pdCanceller;

    /**
     * Marks the products whose ids appear in the comma-separated productIds, then rebuilds
     * tvProduct and selectedProductId from the adapter's selection array. For example, "4,9"
     * against list ids [2,4,7,9] checks positions 1 and 3. recyclerViewAdapterProduct must already
     * exist, and both callers create it first. A null productIds does nothing.
     */
    public void setProductSelected(String productIds)
    {
        if (productIds!=null)
        {
            String arr[]=productIds.split(",");
            for(int l=0;l<arr.length;l++)
            {
                for (int m=0;m<arrayListProductDetails.size();m++)
                {
                    if(arrayListProductDetails.get(m).getFld_product_id().equals(arr[l]))
                    {
                        sparseBooleanArrayProduct.put(m, true);
                    }
                }
            }
            
            try
            {
                String item = "";
                sparseBooleanArrayProduct = recyclerViewAdapterProduct.getSparseBooleanArrayselectedItems();
                for (int i = 0; i < sparseBooleanArrayProduct.size(); i++)
                {
                    int key = sparseBooleanArrayProduct.keyAt(i);
                    if (key < 0)
                    {
                        sparseBooleanArrayProduct.delete(key);
                    } else
                    {
                        String Product_name = arrayListProductDetails.get(key).getFld_product_name();
                        String Product_id = arrayListProductDetails.get(key).getFld_product_id();
                        if (i == 0)
                        {
                            selectedProductId = Product_id;
                            item = Product_name;
                        }
                        else
                        {
                            item = item + ", " + Product_name;
                            selectedProductId = selectedProductId + "," + Product_id;
                        }
                    }
                }

                try
                {
                    if (sparseBooleanArrayProduct.size() > 0)
                    {
                        tvProduct.setText(item);
                    }
                    else
                    {
                        sparseBooleanArrayProduct.clear();
                        tvProduct.setText("Select Suggested Product (उत्पादने) *");
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Restores saved crops from three parallel lists split on ", " (comma and space). Entry j of
     * each list belongs to the same crop, so "7, 9" with "3, 1.5" and "1, 2" gives crop 7 three
     * acres of irrigation 1 and crop 9 1.5 acres of irrigation 2. If acer or irrigationId is null
     * or has fewer parts than cropId, the exception is caught and the method returns after the
     * rows already handled. Summary and strings are then not rebuilt.
     */
    public void setCropSelected(String cropId, String acer, String irrigationId)
    {
        if (cropId!=null)
        {
            try
            {
                String arrayCropId[]=cropId.split(", ");
                String arrayAcer[]=acer.split(", ");
                String arrayIrrigation[]=irrigationId.split(", ");

                for(int j=0;j<arrayCropId.length;j++)
                {
                    for (int k=0;k<arrayListCropDetailsLand.size();k++)
                    {
                        if(arrayListCropDetailsLand.get(k).getFld_crop_id().equals(arrayCropId[j]))
                        {
                            sparseBooleanArrayLand.put(k, true);
                            arrayListCropDetailsLand.get(k).setAcer(arrayAcer[j]);
                            arrayListCropDetailsLand.get(k).setFld_irrigation_id(arrayIrrigation[j]);
                        }
                    }
                }
            } catch (Exception e)
            {
                e.printStackTrace();
                return;
            }

            try
            {
                String item = "";
                // The selected crop strings are rebuilt from every checked row, not only from the
                // saved ids. Rows the user checked earlier are included too.
                sparseBooleanArrayLand = recyclerViewAdapterLand.getSparseBooleanArrayselectedItems();
                for (int i = 0; i < sparseBooleanArrayLand.size(); i++)
                {
                    int key = sparseBooleanArrayLand.keyAt(i);
                    if (key < 0)
                    {
                        sparseBooleanArrayLand.delete(key);
                    }
                    else
                    {
                        String crop_name = arrayListCropDetailsLand.get(key).getFld_crop_name();
                        String crop_id = arrayListCropDetailsLand.get(key).getFld_crop_id();
                        acer = arrayListCropDetailsLand.get(key).getAcer();
                        irrigationId = arrayListCropDetailsLand.get(key).getFld_irrigation_id();

                        acer = (acer != null) ? acer.trim() : "";

                        // A checked row with a blank acre stops the rebuild with a toast, leaving
                        // the strings partly built from the rows before it.
                        if (acer.isEmpty())
                        {
                            Toast.makeText(getActivity(), "Please Enter Valid Acer Count ..!", Toast.LENGTH_LONG).show();
                            return;
                        }

                        if (i == 0)
                        {
                            item = crop_name + " (" + acer + ")";
                            selectedCropId = crop_id;
                            selectedAcers = acer;
                            selectedIrrigationId = irrigationId;
                        }
                        else
                        {
                            item = item + ", " + crop_name + " (" + acer + ")";
                            selectedCropId = selectedCropId + "," + crop_id;
                            selectedAcers = selectedAcers + "," + acer;
                            selectedIrrigationId = selectedIrrigationId + "," + irrigationId;
                        }
                    }
                }


                try
                {
                    if (sparseBooleanArrayLand.size() > 0)
                    {
                        tvCrop.setText(item);
                    }
                    else
                    {
                        sparseBooleanArrayLand.clear();
                        tvCrop.setText("Select Crop *");
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Cattle version of setCropSelected: ids and counts are split on ", " and matched by index.
     * Matching rows are checked and their count is written into the acer field, then tvCattle,
     * selectedCattleId and selectedCattleCount are rebuilt from the checked rows.
     */
    public void setCattleSelected(String cropId, String acer)
    {
        if (cropId!=null)
        {
            try
            {
                String arrayCropId[]=cropId.split(", ");
                String arrayAcer[]=acer.split(", ");

                for(int j=0;j<arrayCropId.length;j++)
                {
                    for (int k=0;k<arrayListCropDetailsCattle.size();k++)
                    {
                        if(arrayListCropDetailsCattle.get(k).getFld_crop_id().equals(arrayCropId[j]))
                        {
                            sparseBooleanArrayCattle.put(k, true);
                            arrayListCropDetailsCattle.get(k).setAcer(arrayAcer[j]);
                        }
                    }
                }
            } catch (Exception e)
            {
                e.printStackTrace();
                return;
            }

            try
            {
                String item = "";
                sparseBooleanArrayCattle = recyclerViewAdapterCattle.getSparseBooleanArrayselectedItems();
                for (int i = 0; i < sparseBooleanArrayCattle.size(); i++)
                {
                    int key = sparseBooleanArrayCattle.keyAt(i);
                    if (key < 0)
                    {
                        sparseBooleanArrayCattle.delete(key);
                    }
                    else
                    {
                        String crop_name = arrayListCropDetailsCattle.get(key).getFld_crop_name();
                        String crop_id = arrayListCropDetailsCattle.get(key).getFld_crop_id();
                        acer = arrayListCropDetailsCattle.get(key).getAcer();

                        acer = (acer != null) ? acer.trim() : "";

                        if (acer.isEmpty())
                        {
                            Toast.makeText(getActivity(), "Please Enter Valid Count ..!", Toast.LENGTH_LONG).show();
                            return;
                        }

                        if (i == 0)
                        {
                            item = crop_name + " (" + acer + ")";
                            selectedCattleId = crop_id;
                            selectedCattleCount = acer;
                        }
                        else
                        {
                            item = item + ", " + crop_name + " (" + acer + ")";
                            selectedCattleId = selectedCattleId + "," + crop_id;
                            selectedCattleCount = selectedCattleCount + "," + acer;
                        }
                    }
                }

                try
                {
                    if (sparseBooleanArrayCattle.size() > 0)
                    {
                        tvCattle.setText(item);
                    }
                    else
                    {
                        sparseBooleanArrayCattle.clear();
                        tvCattle.setText("Select Cattle Details *");
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }

            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Selects the first category whose id equals the given one, skipping the move if the spinner's
     * adapter has fewer rows than that index. The false argument sets the position without an
     * animation. category must be non-null because equals is called on it.
     */
    public void setSpecialCategorySelected(String category)
    {
        for (int i=0;i<categoryArrayList.size();i++)
        {
            if (category.equals(categoryArrayList.get(i).getFld_category_id()))
            {
                if (spinnerSpecialPersonCategory.getAdapter().getCount()>i)
                {
                    spinnerSpecialPersonCategory.setSelection(i, false);
                    break;
                }
            }
        }
    }

    /**
     * Selects the saved state by id. A real state changes the selection and fires the state
     * listener, which starts the district download.
     */
    public void setStateSelected(String state)
    {
        for(int i=0; i< spinner_state_name.getAdapter().getCount(); i++)
        {
            Model_Spinner_State model_spinner_state = (Model_Spinner_State) spinner_state_name.getAdapter().getItem(i);
            if (model_spinner_state.getState_id().equals(state))
            {
                selectedStatePosition = i;
                break;
            }
        }
        spinner_state_name.setSelection(selectedStatePosition, false);
    }

    /**
     * Searches districtList directly instead of going through the adapter. Only positions the
     * attached adapter can show are selected, and the selection fires the district listener, which
     * loads and selects the taluka.
     */
    public void setDistrictSelected(String district)
    {
        for ( int i = 0; i < districtList.size(); i++)
        {
            Model_Spinner_District model_spinner_District = districtList.get(i);
            String districtId = model_spinner_District.getDistrict_id();
            if (district.equals(districtId))
            {
                if (spinner_dist_name.getAdapter().getCount()>i) {
                    spinner_dist_name.setSelection(i, false);
                    break;
                }
            }
        }
    }

    /**
     * Resets to 0 first, so an id missing from the current taluka list selects the placeholder
     * instead of a position left over from another district.
     */
    public void setTalukaSelected(String taluka)
    {
        selectedTalukaPosition = 0;
        for(int i=0; i< spinner_taluka_name.getAdapter().getCount(); i++)
        {
            Model_Spinner_Taluka model_spinner_taluka = (Model_Spinner_Taluka) spinner_taluka_name.getAdapter().getItem(i);
            if (model_spinner_taluka.getTaluka_id().equals(taluka))
            {
                selectedTalukaPosition = i;
                break;
            }
        }
        spinner_taluka_name.setSelection(selectedTalukaPosition, false);
    }

    /**
     * Linear search over the shared irrigation adapter. With ids ["0","5","8"], "8" returns 2,
     * while an unknown id such as "99" returns 0, the "Select Type" placeholder.
     */
    public int getIrrigationSelectionPosition(String irrigationId)
    {
        for(int i = 0; i< arrayAdapterIrrigationDetails.getCount(); i++)
        {
            IrrigationDetails irrigationDetails = arrayAdapterIrrigationDetails.getItem(i);
            if (irrigationDetails.getFld_id().equals(irrigationId))
            {
                return i;
            }
        }
        return 0;
    }

    /**
     * Product rows: the text view shows the name and the checkbox mirrors the shared selection
     * array. Tapping anywhere on the row toggles the selection.
     */
    class RecyclerViewAdapterProduct extends RecyclerView.Adapter<Fragment_Farmer_Registration.RecyclerViewHolderProduct>
    {

        private SparseBooleanArray sparseBooleanArrayselectedItems;

        ArrayList<ProductDetails> arrayListproductDetails;

        private Context context;

        RecyclerViewAdapterProduct(Context context, ArrayList<ProductDetails> arrayListproductDetails, SparseBooleanArray sparseBooleanArrayselectedItems)
        {
            this.arrayListproductDetails = arrayListproductDetails;
            this.sparseBooleanArrayselectedItems = sparseBooleanArrayselectedItems;
            this.context = context;
        }


        SparseBooleanArray getSparseBooleanArrayselectedItems()
        {
            return sparseBooleanArrayselectedItems;
        }


        @Override
        public int getItemCount()
        {
            return arrayListproductDetails != null ? arrayListproductDetails.size() : 0;
        }


        @Override
        public void onBindViewHolder(final Fragment_Farmer_Registration.RecyclerViewHolderProduct holder,final int position)
        {
            holder.alertTextView.setText(arrayListproductDetails.get(position).getFld_product_name());

            // Sets the checkbox on every bind from the shared array, so the box reflects the
            // stored selection rather than a previous state of the view.
            if (sparseBooleanArrayselectedItems.get(position, false))
                holder.alertCheckbox.setChecked(true);
            else
                holder.alertCheckbox.setChecked(false);

            holder.rl_select_row.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        // An uncheck deletes the key instead of storing false, so the array's size
                        // counts only checked rows.
                        if (sparseBooleanArrayselectedItems.get(position, false))
                        {
                            sparseBooleanArrayselectedItems.delete(position);
                            holder.alertCheckbox.setChecked(false);
                        } else
                        {
                            sparseBooleanArrayselectedItems.put(position, true);
                            holder.alertCheckbox.setChecked(true);
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
            });
        }

        @Override
        public Fragment_Farmer_Registration.RecyclerViewHolderProduct onCreateViewHolder(ViewGroup viewGroup, int viewType)
        {
            View alertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_multiple_spinner, viewGroup, false);

            return new Fragment_Farmer_Registration.RecyclerViewHolderProduct(alertView);
        }

        /**
         * Giving every position its own view type stops RecyclerView from recycling a holder
         * across positions. The listeners bound to a position therefore always act on that
         * position's row.
         */
        @Override
        public int getItemViewType(int position) {
            return position;
        }

    }

    /**
     * Uses the shared multi-select row layout but hides the acre field and irrigation row, which
     * products do not have.
     */
    class RecyclerViewHolderProduct extends RecyclerView.ViewHolder
    {

        TextView alertTextView;
        CheckBox alertCheckbox;
        RelativeLayout rl_select_row;


        RecyclerViewHolderProduct(View itemView)
        {
            super(itemView);
            alertTextView = itemView.findViewById(R.id.alertTextView);
            alertCheckbox = itemView.findViewById(R.id.alertCheckbox);
            rl_select_row = itemView.findViewById(R.id.rl_select_row);
            EditText etAcer = itemView.findViewById(R.id.etAcer);
            TableRow trIrrigationType = itemView.findViewById(R.id.trIrrigationType);
            trIrrigationType.setVisibility(View.GONE);
            etAcer.setVisibility(View.GONE);
        }
    }

    /**
     * Crop rows: a checkbox for selection, an acre field and an irrigation spinner. Typed values
     * and spinner choices are written straight into the CropDetails objects, which later feed the
     * dialog's OK handler and setCropSelected.
     */
    class RecyclerViewAdapterCrop extends RecyclerView.Adapter<Fragment_Farmer_Registration.RecyclerViewHolderCrop>
    {

        private SparseBooleanArray sparseBooleanArrayselectedItems;

        ArrayList<CropDetails> arrayListCropDetails;
        ArrayList<IrrigationDetails> arrayListIrrigationDetails;

        private Context context;

        RecyclerViewAdapterCrop(Context context,
                                ArrayList<CropDetails> arrayListCropDetails,
                                SparseBooleanArray sparseBooleanArrayselectedItems,
                                ArrayList<IrrigationDetails> arrayListIrrigationDetails)
        {
            this.arrayListCropDetails = arrayListCropDetails;
            this.sparseBooleanArrayselectedItems = sparseBooleanArrayselectedItems;
            this.arrayListIrrigationDetails = arrayListIrrigationDetails;
            this.context = context;
        }


        SparseBooleanArray getSparseBooleanArrayselectedItems()
        {
            return sparseBooleanArrayselectedItems;
        }


        @Override
        public int getItemCount()
        {
            return arrayListCropDetails != null ? arrayListCropDetails.size() : 0;
        }


        @Override
        public void onBindViewHolder(final Fragment_Farmer_Registration.RecyclerViewHolderCrop holder,final int position)
        {
            holder.alertTextView.setText(arrayListCropDetails.get(position).getFld_crop_name());

            // Refills the acre field from the model so a value typed in an earlier opening is
            // shown again.
            if (arrayListCropDetails.get(position).getAcer()!=null)
            {
                holder.etAcer.setText(arrayListCropDetails.get(position).getAcer());
            }

            if (sparseBooleanArrayselectedItems.get(position, false))
                holder.alertCheckbox.setChecked(true);
            else
                holder.alertCheckbox.setChecked(false);

            // Copies the acre field into the row's model on every change, so OK can read the
            // latest text without reading the view.
            holder.etAcer.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    arrayListCropDetails.get(position).setAcer(holder.etAcer.getText().toString());
                }
            });

            // Here only the checkbox toggles selection, unlike the product adapter. The row's text
            // fields and spinner stay free for input.
            holder.alertCheckbox.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        if (sparseBooleanArrayselectedItems.get(position, false))
                        {
                            sparseBooleanArrayselectedItems.delete(position);
                            holder.alertCheckbox.setChecked(false);
                        } else
                        {
                            sparseBooleanArrayselectedItems.put(position, true);
                            holder.alertCheckbox.setChecked(true);
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
            });

            // Every row's spinner shares the fragment's irrigation adapter and starts on the row's
            // stored irrigation id. When the row has no stored id yet, it shows whatever position
            // the spinner starts at.
            holder.spinnerIrrigationType.setAdapter(arrayAdapterIrrigationDetails);
            String irrigationTypeId = arrayListCropDetails.get(position).getFld_irrigation_id();
            if (irrigationTypeId!=null)
            {
                int selectionPosition = getIrrigationSelectionPosition(irrigationTypeId);
                holder.spinnerIrrigationType.setSelection(selectionPosition);
            }
            // Stores the chosen irrigation id on the row. The initial selection that Android
            // reports after layout is stored too, so a row left on the placeholder holds "0" and
            // is rejected on OK.
            holder.spinnerIrrigationType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int positionSelected, long id) {

                    IrrigationDetails irrigationDetails = (IrrigationDetails) holder.spinnerIrrigationType.getSelectedItem();
                    arrayListCropDetails.get(position).setFld_irrigation_id(irrigationDetails.getFld_id());

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        @Override
        public Fragment_Farmer_Registration.RecyclerViewHolderCrop onCreateViewHolder(ViewGroup viewGroup, int viewType)
        {
            View alertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_multiple_spinner, viewGroup, false);

            return new Fragment_Farmer_Registration.RecyclerViewHolderCrop(alertView);
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

    }

    /**
     * Unlike the product holder, it shows the acre field with the hint "Acer" and the irrigation
     * row, and keeps references to both.
     */
    class RecyclerViewHolderCrop extends RecyclerView.ViewHolder
    {

        TextView alertTextView;
        CheckBox alertCheckbox;
        RelativeLayout rl_select_row;
        EditText etAcer;
        Spinner spinnerIrrigationType;


        RecyclerViewHolderCrop(View itemView)
        {
            super(itemView);
            alertTextView = itemView.findViewById(R.id.alertTextView);
            alertCheckbox = itemView.findViewById(R.id.alertCheckbox);
            rl_select_row = itemView.findViewById(R.id.rl_select_row);
            etAcer = itemView.findViewById(R.id.etAcer);
            spinnerIrrigationType = itemView.findViewById(R.id.spinnerIrrigationType);
            TableRow trIrrigationType = itemView.findViewById(R.id.trIrrigationType);
            trIrrigationType.setVisibility(View.VISIBLE);
            etAcer.setVisibility(View.VISIBLE);
            etAcer.setHint("Acer");
        }
    }

    /**
     * Cattle rows: a checkbox and a count field whose text is written into the model's acer field.
     * The dialog's OK handler reads it as the head count.
     */
    class RecyclerViewAdapterCattle extends RecyclerView.Adapter<Fragment_Farmer_Registration.RecyclerViewHolderCattle>
    {

        private SparseBooleanArray sparseBooleanArrayselectedItems;

        ArrayList<CropDetails> arrayListCropDetails;

        private Context context;

        RecyclerViewAdapterCattle(Context context,
                                ArrayList<CropDetails> arrayListCropDetails,
                                SparseBooleanArray sparseBooleanArrayselectedItems)
        {
            this.arrayListCropDetails = arrayListCropDetails;
            this.sparseBooleanArrayselectedItems = sparseBooleanArrayselectedItems;
            this.context = context;
        }


        SparseBooleanArray getSparseBooleanArrayselectedItems()
        {
            return sparseBooleanArrayselectedItems;
        }


        @Override
        public int getItemCount()
        {
            return arrayListCropDetails != null ? arrayListCropDetails.size() : 0;
        }


        @Override
        public void onBindViewHolder(final Fragment_Farmer_Registration.RecyclerViewHolderCattle holder,final int position)
        {
            holder.alertTextView.setText(arrayListCropDetails.get(position).getFld_crop_name());

            if (arrayListCropDetails.get(position).getAcer()!=null)
            {
                holder.etAcer.setText(arrayListCropDetails.get(position).getAcer());
            }

            if (sparseBooleanArrayselectedItems.get(position, false))
                holder.alertCheckbox.setChecked(true);
            else
                holder.alertCheckbox.setChecked(false);

            // Copies the count field into the row's model on every change, as the crop adapter
            // does for acres.
            holder.etAcer.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s)
                {
                    arrayListCropDetails.get(position).setAcer(holder.etAcer.getText().toString());
                }
            });

            holder.alertCheckbox.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        if (sparseBooleanArrayselectedItems.get(position, false))
                        {
                            sparseBooleanArrayselectedItems.delete(position);
                            holder.alertCheckbox.setChecked(false);
                        } else
                        {
                            sparseBooleanArrayselectedItems.put(position, true);
                            holder.alertCheckbox.setChecked(true);
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
            });

        }

        @Override
        public Fragment_Farmer_Registration.RecyclerViewHolderCattle onCreateViewHolder(ViewGroup viewGroup, int viewType)
        {
            View alertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_multiple_spinner, viewGroup, false);

            return new Fragment_Farmer_Registration.RecyclerViewHolderCattle(alertView);
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

    }

    /**
     * Shows the text field with the hint "Count" and hides the irrigation row, which has no
     * meaning for cattle.
     */
    class RecyclerViewHolderCattle extends RecyclerView.ViewHolder
    {

        TextView alertTextView;
        CheckBox alertCheckbox;
        RelativeLayout rl_select_row;
        EditText etAcer;


        RecyclerViewHolderCattle(View itemView)
        {
            super(itemView);
            alertTextView = itemView.findViewById(R.id.alertTextView);
            alertCheckbox = itemView.findViewById(R.id.alertCheckbox);
            rl_select_row = itemView.findViewById(R.id.rl_select_row);
            etAcer = itemView.findViewById(R.id.etAcer);
            TableRow trIrrigationType = itemView.findViewById(R.id.trIrrigationType);
            trIrrigationType.setVisibility(View.GONE);
            etAcer.setVisibility(View.VISIBLE);
            etAcer.setHint("Count");
        }
    }
}
