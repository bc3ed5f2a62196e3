/*
 * Shows the signed-in user's farmers in a searchable list and opens screens to register a farmer,
 * edit one or add a remark. On creation it reads the user id and punch-in flag from shared
 * preferences and takes a location fix from the home activity's shared location helper. It then
 * posts the user id and coordinates to the farmer-list endpoint and shows the result through the
 * inner adapter. Typing in the name box filters the loaded list after a short delay, and the
 * refresh icon repeats the location read and the fetch. Add, edit and remark are allowed only when
 * the stored punch-in flag is true; otherwise a dialog asks the user to punch in.
 */
package com.torridor.making;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torridor.R;
import com.torridor.model.FarmerDetails;
import com.torridor.model.GlobalRetroResponse;
import com.torridor.utils.Class_ConnectionDetector;
import com.torridor.utils.GetLocationUsingGoogleApi;
import com.torridor.utils.MyRetrofit;
import com.torridor.utils.My_AutoCompleteTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Fragment_Edit_Farmer extends Fragment {

    /**
     * Root view inflated in onCreateView; init finds all list widgets inside it.
     */
    private View myview;

    RecyclerView recyclerView;
    RecycleFarmerAdapter farmerAdapter;
    Class_ConnectionDetector cd;
    String user_id, user_name, is_login;
    SharedPreferences prefs;
    Button btnAddFarmer;
    /**
     * Request code handed to the location helper's enableGps when GPS is off, so the host can
     * match the result.
     */
    public static final int REQUEST_ID = 222;
    /**
     * Last read coordinates, 0 until a fix is read; getLocation treats 0 as missing, and the
     * remark action refuses to open while either one is 0.
     */
    double latitude, longitude;
    /**
     * Punch-in flag read once from preferences at view creation; it gates the add, edit and remark
     * actions and is not re-read while this view lives.
     */
    boolean isAttend;
    /**
     * Full list from the server. It is replaced by the response's list on each successful fetch,
     * so an adapter built earlier keeps a reference to the previous list.
     */
    private ArrayList<FarmerDetails> arrayListFarmer = new ArrayList<>();
    boolean callAddInOutFunction = false;
    My_AutoCompleteTextView atv_farmer_name;
    ImageView imgRefresh;
    /**
     * Search result buffer that performSearch clears and refills in place rather than
     * reallocating.
     */
    ArrayList<FarmerDetails> arrayListFarmerFiltered = new ArrayList<>();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myview = inflater.inflate(R.layout.xml_edti_farmer, container, false);
        // Session values stored under this preferences file; missing keys fall back to empty
        // strings and false.
        prefs = getActivity().getSharedPreferences("Torridor", Context.MODE_PRIVATE);
        user_id = prefs.getString("user_id", "");
        user_name = prefs.getString("user_name", "");
        is_login = prefs.getString("is_login", "");

        isAttend = prefs.getBoolean("isAttend", false);
        // Reads a fix before init so the first fetch can send coordinates; init reads again just
        // before that fetch.
        getLocation();

        init();
        return myview;
    }


    public void init() {
        // These widgets belong to the host activity's layout, not to this fragment's view, so they
        // are found through getActivity().
        TextView tvLogo = getActivity().findViewById(R.id.tv_logo);
        tvLogo.setVisibility(View.VISIBLE);
        tvLogo.setText("FARMER DETAILS");

        cd = new Class_ConnectionDetector(getActivity());
        btnAddFarmer = myview.findViewById(R.id.btnAddFarmer);
        atv_farmer_name = myview.findViewById(R.id.atv_dealer_name);
        imgRefresh = myview.findViewById(R.id.imgRefresh);
        recyclerView = myview.findViewById(R.id.recycleFarmer);
        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        ImageView imageView = getActivity().findViewById(R.id.ivlogo);
        imageView.setVisibility(View.GONE);

        // Installs an adapter over the still-empty list so farmerAdapter is non-null before
        // getFarmerList's response calls notifyDataSetChanged on it.
        addAdapter(arrayListFarmer);
        btnAddFarmer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Punched in: registration opens, subject to the GPS and permission checks in
                // openPinLocationFragment.
                if (isAttend) {
                    callAddInOutFunction = false;
                    openPinLocationFragment(new Fragment_Farmer_Registration(), REQUEST_ID);
                } else {
                    // The dialog's positive button only sets callAddInOutFunction; it does not
                    // open registration.
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                callAddInOutFunction = true;
                            }
                        }
                    };
                    new AlertDialog.Builder(getActivity()).setMessage("Currently you don't have done IN Punch, Do it Now?").setPositiveButton("IN", dialogClickListener).setNegativeButton("Later", dialogClickListener).setCancelable(true).setTitle("Exit").show();
                }
            }
        });

        // Debounced search: filter the list shortly after typing stops
        atv_farmer_name.addTextChangedListener(new TextWatcher() {
            // Holds the one pending search; each edit replaces it with a fresh Timer because a
            // cancelled Timer cannot schedule again.
            private Timer timer = new Timer();
            // Milliseconds to wait after the last edit before filtering.
            private final long DELAY = 50;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                try {
                    final String strSearchText = atv_farmer_name.getText().toString().trim();
                    // Cancelling drops the search scheduled by the previous keystroke, so typing
                    // "ram" quickly runs one search for "ram" instead of three.
                    timer.cancel();
                    timer = new Timer();
                    // Captured so the task cancels the Timer that ran it, ending that Timer's
                    // thread, even if a newer keystroke has since replaced the field.
                    final Timer searchTimer = timer;
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            searchTimer.cancel();
                            try {
                                // A TimerTask runs on the Timer's background thread, so the list
                                // is changed on the UI thread. If the fragment has been detached,
                                // getActivity() returns null and the exception is caught below.
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (strSearchText.length() > 0) {
                                            performSearch(strSearchText.trim().toLowerCase());
                                        } else {
                                            // Cleared box: the full list is shown again with a new
                                            // adapter over arrayListFarmer.
                                            farmerAdapter = new RecycleFarmerAdapter(getActivity(), arrayListFarmer);
                                            recyclerView.setAdapter(farmerAdapter);
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, DELAY);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        imgRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refresh does nothing offline, and no message is shown.
                if (cd.isConnectingToInternet()) {
                    getLocation();
                    getFarmerList();
                }
            }
        });

        // The first load runs only when connected; otherwise the list stays empty until refresh.
        if (cd.isConnectingToInternet()) {
            getLocation();
            getFarmerList();
        }
    }


    /**
     * Shows a non-cancelable progress dialog and posts the user id and current coordinates to the
     * farmer-list endpoint asynchronously. On reply it swaps in the returned list or shows a
     * toast. Coordinates go as text, for example "0.0" when no fix was read.
     */
    public void getFarmerList() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage("Loading please wait..");
        progressDialog.setCancelable(false);
        progressDialog.show();
        HashMap<String, String> map = new HashMap<>();
        map.put("user_id", user_id);
        map.put("latitude", String.valueOf(latitude));
        map.put("longitude", String.valueOf(longitude));

        Call<GlobalRetroResponse<FarmerDetails>> call = MyRetrofit.getRetrofitAPI().getFarmerList(map);
        call.enqueue(new Callback<GlobalRetroResponse<FarmerDetails>>() {
            @Override
            public void onResponse(Call<GlobalRetroResponse<FarmerDetails>> call, Response<GlobalRetroResponse<FarmerDetails>> response) {
                // Dismissed before the detach check so the dialog closes even when the fragment is
                // gone.
                progressDialog.dismiss();
                if (getActivity() == null) return;
                // Both lists are cleared in place, so whichever adapter is showing, full or
                // filtered, becomes empty before the new data is applied.
                arrayListFarmer.clear();
                arrayListFarmerFiltered.clear();
                farmerAdapter.notifyDataSetChanged();
                try {
                    GlobalRetroResponse<FarmerDetails> retroResponse = response.body();
                    // Success needs a body, a true response flag and at least one farmer;
                    // otherwise the toast appears and the list stays empty.
                    if (retroResponse != null && retroResponse.isResponse() && retroResponse.getModelArrayList().size() > 0) {
                        // The response list becomes the new full list, and a new adapter is built
                        // over it.
                        arrayListFarmer = retroResponse.getModelArrayList();
                        addAdapter(arrayListFarmer);
                    } else {
                        Toast.makeText(getActivity(), "Farmer Not Available!", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any exception while reading the body is shown as its toString in a toast.
                    Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<GlobalRetroResponse<FarmerDetails>> call, Throwable t) {
                // Network or conversion failure: the dialog closes and a generic toast is shown,
                // and the lists keep their contents.
                progressDialog.dismiss();
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), "Internal Server Error.!Please Try Later.!", Toast.LENGTH_SHORT).show();

            }
        });
    }

    /**
     * The parameter shadows the field. The adapter keeps this exact list reference, so later
     * in-place changes to that list show after a notify.
     */
    public void addAdapter(ArrayList<FarmerDetails> arrayListFarmer) {
        farmerAdapter = new RecycleFarmerAdapter(getActivity(), arrayListFarmer);
        recyclerView.setAdapter(farmerAdapter);
        farmerAdapter.notifyDataSetChanged();
    }

    /**
     * Case-insensitive substring match on the farmer name, copying matches from the full list into
     * arrayListFarmerFiltered. For example, "ram" matches "Sitaram Patil". A null name counts as
     * an empty string and never matches the non-empty text the watcher passes in.
     */
    private void performSearch(String searchtext) {
        if (arrayListFarmer != null) {
            arrayListFarmerFiltered.clear();
            for (int i = 0; i < arrayListFarmer.size(); i++) {
                String strName = arrayListFarmer.get(i).getFld_farmer_name() != null ? arrayListFarmer.get(i).getFld_farmer_name().toLowerCase() : "";

                if (strName.contains(searchtext)) {
                    arrayListFarmerFiltered.add(arrayListFarmer.get(i));
                }
            }
        }
        // No match gives a toast and an adapter over the empty result, so the list shows nothing.
        // Both branches bind the filtered list.
        if (arrayListFarmerFiltered.size() == 0) {
            Toast.makeText(getActivity(), "No Farmer Found.!", Toast.LENGTH_SHORT).show();
            farmerAdapter = new RecycleFarmerAdapter(getActivity(), arrayListFarmerFiltered);
            recyclerView.setAdapter(farmerAdapter);
        } else {
            farmerAdapter = new RecycleFarmerAdapter(getActivity(), arrayListFarmerFiltered);
            recyclerView.setAdapter(farmerAdapter);
        }
    }


    /**
     * Opens the given fragment in content_frame, on the back stack, only when GPS is on and
     * location permission is held; otherwise a dialog explains what is missing. Any exception is
     * printed and the screen stays as it is.
     */
    public void openPinLocationFragment(Fragment com_fragment, int requestID) {
        try {

            LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

            if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                // The dialog shows only when both fine and coarse permissions are missing; holding
                // either one lets the transaction go ahead. The dialog's OK button only closes it.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder alert_box = new AlertDialog.Builder(getActivity());
                    alert_box.setMessage("Please allow location permission from setting and try again..!").setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
                    alert_box.show();
                } else {
                    FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.content_frame, com_fragment);
                    // Back returns to this list.
                    ft.addToBackStack(null);
                    ft.commit();
                }
            } else if (!Act_Home.getLocationUsingGoogleApi.enableGps(getActivity(), requestID)) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage("Your GPS seems to be disabled, do you want to enable it?").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        // Opens the system location settings; nothing here re-checks GPS after the
                        // user returns.
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
                final AlertDialog alert = builder.create();
                alert.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads coordinates from the home activity's static location helper into latitude and
     * longitude. When the helper is missing or has no location, a new helper replaces it and the
     * fields keep their old values. While either coordinate is still 0, the same check runs once
     * more, so a helper created by the first attempt is queried again.
     */
    public void getLocation() {

        if (Act_Home.getLocationUsingGoogleApi != null && Act_Home.getLocationUsingGoogleApi.canGetLocation() && Act_Home.getLocationUsingGoogleApi.getLocation() != null) {
            latitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLatitude();
            longitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLongitude();
        } else {
            // Replaces the shared static helper for every screen that reads
            // Act_Home.getLocationUsingGoogleApi.
            Act_Home.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
        }
        if (latitude == 0 || longitude == 0) {
            if (Act_Home.getLocationUsingGoogleApi != null && Act_Home.getLocationUsingGoogleApi.canGetLocation() && Act_Home.getLocationUsingGoogleApi.getLocation() != null) {
                latitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLatitude();
                longitude = Act_Home.getLocationUsingGoogleApi.getLocation().getLongitude();
            } else {
                Act_Home.getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(getActivity(), getActivity());
            }
        }
    }

    /**
     * Row views for one farmer: the name, plus the edit and remark areas that take clicks. It is
     * an inner class of the fragment.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imgPinLocation;
        TextView tvFarmerName;
        LinearLayout llFarmerEdit, ll_add_remark;

        ViewHolder(View itemView) {
            super(itemView);

            imgPinLocation = itemView.findViewById(R.id.imgPinLocation);
            tvFarmerName = itemView.findViewById(R.id.tv_name);
            llFarmerEdit = itemView.findViewById(R.id.ll_edit);
            ll_add_remark = itemView.findViewById(R.id.ll_add_remark);
        }
    }

    /**
     * Binds farmer rows from whichever list it is given, full or filtered. Its click handlers read
     * isAttend, latitude and longitude from the fragment at click time.
     */
    private class RecycleFarmerAdapter extends RecyclerView.Adapter<ViewHolder> {

        Context context;
        ArrayList<FarmerDetails> farmerDetailsList;

        RecycleFarmerAdapter(Context mContext, ArrayList<FarmerDetails> farmerDetailsList) {
            this.context = mContext;
            this.farmerDetailsList = farmerDetailsList;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.xml_edit_farmer_row, parent, false);
            return new ViewHolder(itemView);
        }


        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Each bind sets new click listeners that capture this position and look the farmer up
            // again in the list at click time.
            FarmerDetails farmerDetails = farmerDetailsList.get(position);
            holder.tvFarmerName.setText(farmerDetails.getFld_farmer_name());

            holder.llFarmerEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String strFarmerid = farmerDetailsList.get(position).getFarmerId();
                    String strFarmerName = farmerDetailsList.get(position).getFld_farmer_name();
                    String strAddress = farmerDetailsList.get(position).getFld_address();

                    String strFarmerMobile = farmerDetailsList.get(position).getFld_mobile_no();
                    String strFarmerEmail = farmerDetailsList.get(position).getFld_email();
                    String strfarmermobile2 = farmerDetailsList.get(position).getFld_mobile_no2();

                    String strStateId = farmerDetailsList.get(position).getState_id();
                    String strdistId = farmerDetailsList.get(position).getDist_id();
                    String strTalukaId = farmerDetailsList.get(position).getTaluka_id();
                    String strCity = farmerDetailsList.get(position).getVillage();

                    String strCropId = farmerDetailsList.get(position).getCrop_id();
                    String strAcre = farmerDetailsList.get(position).getAcre();
                    String strCurrentCrop = farmerDetailsList.get(position).getCurrent_product_used();
                    String strIrrigationId = farmerDetailsList.get(position).getIrrigation_id();
                    String strProductId = farmerDetailsList.get(position).getProduct_id();
                    String strcategoryid = farmerDetailsList.get(position).getFld_category_id();
                    String strContact_person = farmerDetailsList.get(position).getFld_contact_person_name();
                    String strMeeting_location = farmerDetailsList.get(position).getFld_meeting_location();
                    String strAadhaarNo = farmerDetailsList.get(position).getFld_aadhaar_no();
                    String strMarketNearBY = farmerDetailsList.get(position).getFld_market_nearby();
                    String strCattleId = farmerDetailsList.get(position).getFld_cattle_id();
                    String strCattleCount = farmerDetailsList.get(position).getFld_cattle_count();

                    // Every value comes from the clicked farmer record except is_update, which is
                    // always "yes".
                    Bundle bundle = new Bundle();
                    bundle.putString("fld_farmer_id", strFarmerid);
                    bundle.putString("fld_farmer_name", strFarmerName);
                    bundle.putString("fld_farmer_address", strAddress);
                    bundle.putString("fld_farmer_mobile", strFarmerMobile);
                    bundle.putString("fld_farmer_mobile2", strfarmermobile2);
                    bundle.putString("fld_farmer_email", strFarmerEmail);
                    bundle.putString("fld_farmer_state", strStateId);
                    bundle.putString("fld_farmer_district", strdistId);
                    bundle.putString("fld_farmer_taluka", strTalukaId);
                    bundle.putString("fld_farmer_city", strCity);
                    bundle.putString("fld_crop_id", strCropId);
                    bundle.putString("fld_acre", strAcre);
                    bundle.putString("fld_product_id", strProductId);
                    bundle.putString("fld_product_used", strCurrentCrop);
                    bundle.putString("fld_irrigation_id", strIrrigationId);
                    bundle.putString("fld_category_id", strcategoryid);
                    bundle.putString("fld_contact_person_name", strContact_person);
                    bundle.putString("fld_meeting_location", strMeeting_location);
                    bundle.putString("aadhaarNo", strAadhaarNo);
                    bundle.putString("marketNearby", strMarketNearBY);
                    bundle.putString("cattleId", strCattleId);
                    bundle.putString("cattleCount", strCattleCount);
                    bundle.putString("is_update", "yes");

                    // Editing skips the GPS and permission checks that openPinLocationFragment
                    // applies to adding.
                    if (isAttend) {
                        Fragment_Farmer_Registration fragment = new Fragment_Farmer_Registration();
                        fragment.setArguments(bundle);
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        transaction.replace(R.id.content_frame, fragment);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    } else {
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    callAddInOutFunction = true;
                                }
                            }
                        };
                        // Unlike the add button's dialog, this one cannot be dismissed by tapping
                        // outside it.
                        new AlertDialog.Builder(getActivity()).setMessage("Currently You don't have done IN Punch, Do it Now?").setPositiveButton("IN", dialogClickListener).setNegativeButton("Later", dialogClickListener).setCancelable(false).setTitle("Exit").show();
                    }
                }
            });

            holder.ll_add_remark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isAttend) {
                        // A remark needs a location fix; coordinates still at 0 after getLocation
                        // block it.
                        if (latitude != 0 && longitude != 0) {
                            String fId = farmerDetailsList.get(position).getFarmerId();
                            Bundle bundle = new Bundle();
                            bundle.putString("farmer_id", fId);
                            bundle.putDouble("latitude", latitude);
                            bundle.putDouble("longitude", longitude);
                            Fragment_Add_Remark_Farmer mFragment = new Fragment_Add_Remark_Farmer();
                            mFragment.setArguments(bundle);
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            // Added over the list instead of replacing it, so this fragment stays
                            // in place under the remark screen until back removes that screen.
                            transaction.add(R.id.content_frame, mFragment);
                            transaction.addToBackStack(null);
                            transaction.commit();
                        } else {
                            Toast.makeText(getActivity(), "Please check your GPS connection and try again..!", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    callAddInOutFunction = true;
                                }
                            }
                        };
                        new AlertDialog.Builder(getActivity()).setMessage("Currently You don't have done IN Punch, Do it Now?").setPositiveButton("IN", dialogClickListener).setNegativeButton("Later", dialogClickListener).setCancelable(false).setTitle("Exit").show();
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            // The size of the list given at construction, which may be the full list or the shared
            // filtered buffer.
            return farmerDetailsList.size();
        }
    }
}
