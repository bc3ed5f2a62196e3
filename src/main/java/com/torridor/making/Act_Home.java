/*
 * Runs the app's home screen: it reads the session and punch state from the "Torridor"
 * preferences, shows either the customer or the employee home and the matching drawer rows, and
 * sends every tile or drawer tap to a fragment in content_frame through replaceFragment or an
 * equivalent transaction. The punch-in/out flow goes from a confirmation dialog to
 * refreshLocation, which registers localBroadcastReceiver, shows a progress dialog with a timeout
 * fallback and starts location updates. The first location broadcast then triggers
 * add_in_out_details, which posts to the server and, on success, flips the stored punch state and
 * restarts the activity. The dialog, pdCanceller/progressRunnable and callAddInOutFunction fields
 * are shared by these steps, and onPostCreate reuses the same handler fields for a delayed
 * device-info upload.
 */
package com.torridor.making;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.torridor.Class_Global;
import com.torridor.R;
import com.torridor.utils.App;
import com.torridor.utils.CheckUpdate;
import com.torridor.utils.Class_ConnectionDetector;
import com.torridor.utils.GPSTracker;
import com.torridor.utils.GetLocationUsingGoogleApi;
import com.torridor.utils.SharedPreferencesGlobal;
import com.torridor.utils.UpdateMobileInfo;
import com.torridor.utils.Utilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Act_Home extends AppCompatActivity {

    /**
     * Request code for the single batched permission request made by allowPermissions.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    /**
     * Request code that both dealer entries pass to openPinLocationFragment, which hands it to
     * enableGps when GPS is off.
     */
    public static final int REQUEST_ID = 111;

    /**
     * Static, so every Act_Home instance shares one helper. onCreate replaces it, and getLocation
     * may rebuild it, so the object seen here can change between calls.
     */
    public static GetLocationUsingGoogleApi getLocationUsingGoogleApi;
    /**
     * Read only inside add_in_out_details' getParams, which sends its network and GPS coordinates
     * alongside the coordinates from the broadcast.
     */
    public static GPSTracker gpsTracker;

    private DrawerLayout drawer;
    FrameLayout frAboutUs, frGallery;
    FrameLayout frProducts, frContactUs, frDealerVisits, frAddExpense, frFarmerVisits, frExpenseList;
    LinearLayout llCustomerHome, llEmployeeHome;

    Class_ConnectionDetector cd;
    String user_id, is_login, user_type, user_name;
    Utilities utilities;
    private ProgressDialog dialog;
    private Handler pdCanceller;
    private Runnable progressRunnable;
    /**
     * Seconds to wait for a location broadcast before showDialog's fallback fires. It is read from
     * preferences with a default of 30 and multiplied by 1000 when posted.
     */
    int locationTryTimeout;

    TableRow tr_home, tr_contactus, tr_in_out, tr_login, tr_products, tr_notifications;
    TableRow tr_dealer_enquiry, tr_farmer, tr_expenses_master, tr_about_us, tr_gallery, tr_expenses_list;
    String attend_date;
    /**
     * isAttend caches the stored punch state and picks the "In"/"Out" wording and the
     * in_out_status sent to the server. Each location-driven click handler re-reads it from
     * preferences before use.
     */
    boolean isAttend, isFarmer;
    View view_home, view_dealer_enquiry, view_farmer, view_expenses_master, view_contactus, view_in_out, view_notifications, view_about_us, view_expenses_list;
    TextView tv_login, tv_in_out, tv_logo;
    LinearLayout ll_menu;
    AppBarLayout ll_appbar;
    double latitude, longitude;
    /**
     * Set true at the end of refreshLocation and cleared by localBroadcastReceiver after the first
     * broadcast it handles, so any later broadcasts do not post a second punch.
     */
    boolean callAddInOutFunction = false;
    /**
     * Filled by getMobileInfo. A piece whose step throws keeps its initial value.
     */
    private String mobileInfo = "";
    private String model = "";
    private String apkVersion = "";
    private String apiVersion = "";
    private String sdkVersion = "";
    private String firebaseToken = "";

    /**
     * Receives the location result of a punch flow. It runs on the main thread, like the click
     * handlers, so reads of the flag and dialog fields do not race with refreshLocation.
     */
    BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Cancels the pending timeout runnable first, so showDialog's fallback cannot fire
                // after a real location has arrived and broadcast a second time.
                if (progressRunnable != null && pdCanceller != null) {
                    pdCanceller.removeCallbacks(progressRunnable);
                }
                if (callAddInOutFunction) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                    // Missing extras default to 0.0, and that value is then sent to the server as
                    // is.
                    double latitude = intent.getDoubleExtra("latitude", 0D);
                    double longitude = intent.getDoubleExtra("longitude", 0D);

                    add_in_out_details(latitude, longitude);
                    // add_in_out_details only enqueues a request, so the flag is cleared at once.
                    // Broadcasts arriving while the request is in flight fall into the else
                    // branch.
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
     * Opens the notifications screen when a broadcast carries fromNotifications=true. Any other
     * broadcast is ignored.
     */
    BroadcastReceiver notificationBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            boolean isNotification = bundle.getBoolean("fromNotifications", false);
            if (isNotification) {
                replaceFragment(new Fragment_Notifications());
            }
        }
    };
    TableRow trEnquiry, trSalesOrder;
    View viewSalesOrder;

    ImageView imgShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xml_home);

        cd = new Class_ConnectionDetector(this);
        // Runs before any view lookup. It only touches Build, the package manager and Firebase, so
        // it does not depend on the layout.
        getMobileInfo();


        frAboutUs = findViewById(R.id.frAboutUs);
        frGallery = findViewById(R.id.frGallery);
        frProducts = findViewById(R.id.frProducts);
        frContactUs = findViewById(R.id.frContactUs);
        frDealerVisits = findViewById(R.id.frDealerVisits);
        frAddExpense = findViewById(R.id.frAddExpense);
        frFarmerVisits = findViewById(R.id.frFarmerVisits);
        frExpenseList = findViewById(R.id.frExpenseList);
        llCustomerHome = findViewById(R.id.llCustomerHome);
        llEmployeeHome = findViewById(R.id.llEmployeeHome);
        ImageView ivlogo = findViewById(R.id.ivlogo);
        ivlogo.setVisibility(View.GONE);

        // Both home layouts start hidden and one is made visible later by the is_login check, so
        // neither flashes before the login state is known.
        llCustomerHome.setVisibility(View.GONE);
        llEmployeeHome.setVisibility(View.GONE);

        // After every back stack change, the fragment now in content_frame is passed to
        // updateActionBarTitle. An empty container leaves the title as it was.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);

                if (currentFragment != null) {
                    updateActionBarTitle(currentFragment);
                }
            }
        });

        drawer = findViewById(R.id.drawer_layout);

        // Every key used by this activity lives in this one preference file, and logout clears all
        // of it.
        SharedPreferences sharedPreferences = getSharedPreferences("Torridor", MODE_PRIVATE);

        user_id = sharedPreferences.getString("user_id", "");
        user_name = sharedPreferences.getString("user_name", "");
        is_login = sharedPreferences.getString("is_login", "");
        user_type = sharedPreferences.getString("user_type", "");

        isAttend = sharedPreferences.getBoolean("isAttend", false);
        attend_date = sharedPreferences.getString("attend_date", "");
        // With nothing stored, the fallback in showDialog waits 30 * 1000 = 30000 ms.
        locationTryTimeout = sharedPreferences.getInt("locationTryTimeout", 30);

        // The helpers are created before getLocation runs, because getLocation reads the static
        // helper. On this path the first branch is tried with a fresh helper.
        getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(Act_Home.this, this);
        gpsTracker = new GPSTracker(this);
        utilities = new Utilities(this);
        getLocation();

        ll_menu = findViewById(R.id.ll_menu);
        tv_logo = findViewById(R.id.tv_logo);
        ll_menu.setVisibility(View.VISIBLE);
        // Flagged as not exported, so broadcasts from other apps are not delivered to this
        // receiver. onDestroy unregisters it directly, since this line always registers it.
        ContextCompat.registerReceiver(this, notificationBroadcastReceiver, new IntentFilter(""), ContextCompat.RECEIVER_NOT_EXPORTED);
        // The menu icon opens the left drawer or closes it if it is already open.
        ll_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (drawer.isDrawerOpen(Gravity.LEFT)) {
                    drawer.closeDrawer(Gravity.LEFT);
                } else {
                    drawer.openDrawer(Gravity.LEFT);
                }
            }
        });
        ll_appbar = findViewById(R.id.ll_appbar);
        // setElevation exists only from API 21, hence the version guard. It flattens the app bar's
        // shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ll_appbar.setElevation(0);
        }
        NavigationView navigationView = findViewById(R.id.nav_view);
        TextView tv_navUserName = navigationView.findViewById(R.id.tv_navUserName);
        TextView tvVersion = navigationView.findViewById(R.id.tvVersion);

        PackageManager manager = this.getPackageManager();
        PackageInfo info = null;
        try {
            // On NameNotFoundException the version label keeps whatever text the layout gives it.
            info = manager.getPackageInfo(this.getPackageName(), 0);
            tvVersion.setText("V " + info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        // A blank or whitespace-only stored name leaves the drawer's default name text in place.
        if (user_name != null && user_name.trim().length() > 0) {
            tv_navUserName.setText(user_name);
        }

        tr_home = navigationView.findViewById(R.id.tr_home);
        tr_products = navigationView.findViewById(R.id.tr_products);
        tr_dealer_enquiry = navigationView.findViewById(R.id.tr_dealer_enquiry);
        tr_farmer = navigationView.findViewById(R.id.tr_farmer);
        tr_expenses_master = navigationView.findViewById(R.id.tr_expenses_master);
        tr_login = navigationView.findViewById(R.id.tr_login);
        tr_contactus = navigationView.findViewById(R.id.tr_contactus);
        tr_in_out = navigationView.findViewById(R.id.tr_in_out);
        tr_notifications = navigationView.findViewById(R.id.tr_notifications);
        tr_about_us = navigationView.findViewById(R.id.tr_about_us);
        tr_gallery = navigationView.findViewById(R.id.tr_gallery);
        tr_expenses_list = navigationView.findViewById(R.id.tr_expenses_list);
        trEnquiry = navigationView.findViewById(R.id.trEnquiry);
        trSalesOrder = navigationView.findViewById(R.id.trSalesOrder);

        view_home = navigationView.findViewById(R.id.view_home);
        view_dealer_enquiry = navigationView.findViewById(R.id.view_dealer_enquiry);
        view_farmer = navigationView.findViewById(R.id.view_farmer);
        view_expenses_master = navigationView.findViewById(R.id.view_expenses_master);
        view_contactus = navigationView.findViewById(R.id.view_contact_us);
        view_in_out = navigationView.findViewById(R.id.view_in_out);
        view_notifications = navigationView.findViewById(R.id.view_notification);
        view_about_us = navigationView.findViewById(R.id.view_about_us);
        view_expenses_list = navigationView.findViewById(R.id.view_expenses_list);

        tv_login = navigationView.findViewById(R.id.tv_login);
        tv_in_out = navigationView.findViewById(R.id.tv_in_out);

        viewSalesOrder = navigationView.findViewById(R.id.viewSalesOrder);

        Calendar calendar = Calendar.getInstance();
        // Same "dd-MM-yyyy" pattern that add_in_out_details uses when it saves attend_date, so the
        // two strings compare equal on the day of a punch-in.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        String currentDate = dateFormat.format(calendar.getTime());

        // A punch-in counts only for the day it was made. For example, isAttend=true with
        // attend_date from yesterday takes the else branch, which shows IN PUNCH and persists
        // isAttend=false, so the next punch is sent as "In".
        if (isAttend && currentDate.equals(attend_date)) {
            tv_in_out.setText("OUT PUNCH");
        } else {
            tv_in_out.setText("IN PUNCH");
            isAttend = false;
            SharedPreferences.Editor editor = getSharedPreferences("Torridor", MODE_PRIVATE).edit();
            editor.putBoolean("isAttend", false);
            editor.commit();
        }

        // Plain navigation rows and tiles each hand a new fragment to replaceFragment, which
        // closes the drawer and leaves only that fragment on the back stack.
        trSalesOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                replaceFragment(new Fragment_PlaceOrderAddProducts());
            }
        });



        tr_expenses_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                replaceFragment(new Fragment_ExpenseList());
            }
        });

        trEnquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                replaceFragment(new Fragment_Enquiry());
            }
        });

        tr_products.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                replaceFragment(new Fragment_Category_Product());
            }
        });

        // Toggles the drawer and then restarts this activity. The new instance re-reads
        // preferences and starts with an empty back stack, so the toggle itself has no lasting
        // effect.
        tr_home.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (drawer.isDrawerOpen(Gravity.LEFT)) {
                    drawer.closeDrawer(Gravity.LEFT);
                } else {
                    drawer.openDrawer(Gravity.LEFT);
                }
                ll_menu.setVisibility(View.VISIBLE);
                Intent intent = new Intent(Act_Home.this, Act_Home.class);
                startActivity(intent);
                finish();
            }
        });


        frAboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(new Fragment_About_US());
            }
        });

        frGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(new Fragment_Gallery());
            }
        });

        frProducts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(new Fragment_Category_Product());
            }
        });

        frContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(new Fragment_Contact_Us());
            }
        });

        // Without a user_type the dealer registration screen is opened directly. Otherwise the
        // pin-location screen goes through openPinLocationFragment, which needs GPS on and a
        // location permission first. Both receive type=Dealer.
        frDealerVisits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bd = new Bundle();
                bd.putString("type", "Dealer");



                if (user_type.equals("")) {
                    // No user type - open dealer registration
                    Fragment_Dealer_Registration dealerRegistrationFragment = new Fragment_Dealer_Registration();
                    dealerRegistrationFragment.setArguments(bd);

                    FragmentManager fragmentManager = getSupportFragmentManager();
                    // Same transaction as replaceFragment except that the drawer is not closed: it
                    // clears the whole back stack, then adds one entry.
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, dealerRegistrationFragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();

                } else {
                    Fragment_Pin_Location pinLocationFragment = new Fragment_Pin_Location();
                    pinLocationFragment.setArguments(bd);
                    openPinLocationFragment(pinLocationFragment, REQUEST_ID);
                }


            }
        });

        frAddExpense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(new Fragment_Expense_Master());
            }
        });




        // Same flow as the drawer's tr_farmer row: GPS and permission checks, then either the
        // farmer edit screen or a prompt to punch in first.
        frFarmerVisits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedPreferences = getSharedPreferences("Torridor", MODE_PRIVATE);
                // Re-read because a punch made since onCreate may have changed the stored value.
                isAttend = sharedPreferences.getBoolean("isAttend", false);
                drawer.closeDrawer(Gravity.LEFT);

                try {
                    LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    // The GPS provider is checked before permissions. When it is off, no
                    // permission check or fragment change happens on this tap.
                    boolean gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    if (gpsEnabled) {

                        // The dialog appears only when both fine and coarse location are denied.
                        // Holding either one is enough to continue.
                        if (ContextCompat.checkSelfPermission(Act_Home.this,
                                Manifest.permission.ACCESS_FINE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission(Act_Home.this,
                                Manifest.permission.ACCESS_COARSE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {

                            new AlertDialog.Builder(Act_Home.this)
                                    .setMessage("Please allow location permission from setting and try again..!")
                                    .setCancelable(false)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                        }
                                    })
                                    .show();
                        } else {
                            // currentDate was captured once in onCreate and is not recomputed per
                            // click, so the comparison uses the activity's creation date.
                            if (isAttend && currentDate.equals(attend_date)) {
                                replaceFragment(new Fragment_Edit_Farmer());
                            } else {
                                // Only the positive button acts: it marks the flow as a farmer
                                // punch and starts refreshLocation, which punches in. "Close"
                                // matches no case and just dismisses.
                                final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                isFarmer = true;
                                                refreshLocation();
                                                break;
                                        }
                                    }
                                };
                                AlertDialog dialog = new AlertDialog.Builder(Act_Home.this)
                                        .setMessage("Currently you don't have done IN Punch, Do it Now?")
                                        .setPositiveButton("IN", dialogClickListener)
                                        .setNegativeButton("Close", dialogClickListener)
                                        .setCancelable(true)
                                        .setTitle("Exit")
                                        .show();


                            }
                        }

                    } else {
                        // When enableGps returns true nothing else happens here. When it returns
                        // false, a dialog offers the system location settings instead.
                        if (getLocationUsingGoogleApi.enableGps(Act_Home.this, 999)) {
                            // do nothing
                        } else {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(Act_Home.this);
                            builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                                    .setCancelable(false)
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int id) {
                                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                        }
                                    })
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int id) {
                                            dialog.cancel();
                                        }
                                    });
                            final AlertDialog alert = builder.create();
                            alert.show();
                        }

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


            }
        });

        frExpenseList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceFragment(new Fragment_ExpenseList());
            }
        });

        // Same dealer branching as the frDealerVisits tile, but the drawer is closed first because
        // this row lives inside it.
        tr_dealer_enquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawer(Gravity.LEFT);
                Bundle bd = new Bundle();
                bd.putString("type", "Dealer");



                if (user_type.equals("")) {
                    // No user type - open dealer registration
                    Fragment_Dealer_Registration dealerRegistrationFragment = new Fragment_Dealer_Registration();
                    dealerRegistrationFragment.setArguments(bd);

                    FragmentManager fragmentManager = getSupportFragmentManager();
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, dealerRegistrationFragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();

                } else {
                    Fragment_Pin_Location pinLocationFragment = new Fragment_Pin_Location();
                    pinLocationFragment.setArguments(bd);
                    openPinLocationFragment(pinLocationFragment, REQUEST_ID);
                }
            }
        });

        // Drawer counterpart of frFarmerVisits with identical checks and dialogs.
        tr_farmer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences sharedPreferences = getSharedPreferences("Torridor", MODE_PRIVATE);
                isAttend = sharedPreferences.getBoolean("isAttend", false);
                drawer.closeDrawer(Gravity.LEFT);

                try {
                    LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    boolean gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    if (gpsEnabled) {

                        if (ContextCompat.checkSelfPermission(Act_Home.this,
                                Manifest.permission.ACCESS_FINE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission(Act_Home.this,
                                Manifest.permission.ACCESS_COARSE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {

                            new AlertDialog.Builder(Act_Home.this)
                                    .setMessage("Please allow location permission from setting and try again..!")
                                    .setCancelable(false)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                        }
                                    })
                                    .show();
                        } else {
                            if (isAttend && currentDate.equals(attend_date)) {
                                replaceFragment(new Fragment_Edit_Farmer());
                            } else {
                                final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                isFarmer = true;
                                                refreshLocation();
                                                break;
                                        }
                                    }
                                };
                                AlertDialog dialog = new AlertDialog.Builder(Act_Home.this)
                                        .setMessage("Currently you don't have done IN Punch, Do it Now?")
                                        .setPositiveButton("IN", dialogClickListener)
                                        .setNegativeButton("Close", dialogClickListener)
                                        .setCancelable(true)
                                        .setTitle("Exit")
                                        .show();


                            }
                        }

                    } else {
                        if (getLocationUsingGoogleApi.enableGps(Act_Home.this, 999)) {
                            // do nothing
                        } else {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(Act_Home.this);
                            builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                                    .setCancelable(false)
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int id) {
                                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                        }
                                    })
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int id) {
                                            dialog.cancel();
                                        }
                                    });
                            final AlertDialog alert = builder.create();
                            alert.show();
                        }

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


            }
        });

        tr_expenses_master.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                replaceFragment(new Fragment_Expense_Master());
            }
        });

        tr_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When logged in the row acts as logout behind a confirmation. When logged out it
                // opens the login screen.
                if (is_login.equals("yes")) {
                    final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    SharedPreferences.Editor editor = getSharedPreferences("Torridor", MODE_PRIVATE).edit();
                                    // Clears every key in the file, including the punch state and
                                    // last coordinates. The restarted activity then reads empty
                                    // values and shows the logged-out layout.
                                    editor.clear();
                                    editor.commit();
                                    Intent intent = new Intent(Act_Home.this, Act_Home.class);
                                    startActivity(intent);
                                    finish();
                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    break;
                            }
                        }
                    };
                    AlertDialog dialog = new AlertDialog.Builder(Act_Home.this)
                            .setMessage("Are you sure to logout?")
                            .setPositiveButton("Yes", dialogClickListener)
                            .setNegativeButton("No", dialogClickListener)
                            .setCancelable(false)
                            .setTitle("Exit")
                            .show();
                } else {
                    replaceFragment(new Fragment_Login());
                }
            }
        });

        tr_contactus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                replaceFragment(new Fragment_Contact_Us());
            }
        });

        tr_about_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                replaceFragment(new Fragment_About_US());
            }
        });

        tr_notifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                replaceFragment(new Fragment_Notifications());
            }
        });
        // Punch in/out entry. It uses the same GPS and permission gate as the farmer rows but asks
        // for confirmation in both states.
        tr_in_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences sharedPreferences = getSharedPreferences("Torridor", MODE_PRIVATE);
                isAttend = sharedPreferences.getBoolean("isAttend", false);
                drawer.closeDrawer(Gravity.LEFT);
                try {
                    LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    boolean gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    if (gpsEnabled) {

                        if (ContextCompat.checkSelfPermission(Act_Home.this,
                                Manifest.permission.ACCESS_FINE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED
                                && ContextCompat.checkSelfPermission(Act_Home.this,
                                Manifest.permission.ACCESS_COARSE_LOCATION)
                                != PackageManager.PERMISSION_GRANTED) {

                            new AlertDialog.Builder(Act_Home.this)
                                    .setMessage("Please allow location permission from setting and try again..!")
                                    .setCancelable(false)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                        }
                                    })
                                    .show();
                        } else {
                            // The wording follows the re-read isAttend: false gives "Are you sure
                            // you want to In?", true gives "...to Out?".
                            String in_out = "In";
                            if (isAttend) {
                                in_out = "Out";
                            }

                            final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            // Marks this as a plain punch before refreshLocation
                                            // starts the location request.
                                            isFarmer = false;
                                            refreshLocation();
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            break;
                                    }
                                }
                            };
                            AlertDialog dialog = new AlertDialog.Builder(Act_Home.this)
                                    .setMessage("Are you sure you want to " + in_out + "?")
                                    .setPositiveButton("Yes", dialogClickListener)
                                    .setNegativeButton("No", dialogClickListener)
                                    .setCancelable(false)
                                    .setTitle("Exit")
                                    .show();
                        }
                    } else {
                        if (getLocationUsingGoogleApi.enableGps(Act_Home.this, 999)) {
                            // do nothing
                        } else {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(Act_Home.this);
                            builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                                    .setCancelable(false)
                                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int id) {
                                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                        }
                                    })
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog, final int id) {
                                            dialog.cancel();
                                        }
                                    });
                            final AlertDialog alert = builder.create();
                            alert.show();
                        }

                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        tr_gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                replaceFragment(new Fragment_Gallery());
            }
        });



        // Logged-in users (is_login "yes") get the employee home and the farmer, expense, punch,
        // dealer and expense-list rows. Anything else, including the empty default, shows the
        // customer home with those rows hidden.
        if (is_login.equals("yes")) {
            tv_login.setText("LOGOUT");
            tr_farmer.setVisibility(View.VISIBLE);
            view_farmer.setVisibility(View.VISIBLE);
            tr_expenses_master.setVisibility(View.VISIBLE);
            view_expenses_master.setVisibility(View.VISIBLE);
            tr_in_out.setVisibility(View.VISIBLE);
            view_in_out.setVisibility(View.VISIBLE);
            tr_dealer_enquiry.setVisibility(View.VISIBLE);
            view_dealer_enquiry.setVisibility(View.VISIBLE);
            tr_expenses_list.setVisibility(View.VISIBLE);
            view_expenses_list.setVisibility(View.VISIBLE);
            llCustomerHome.setVisibility(View.GONE);
            llEmployeeHome.setVisibility(View.VISIBLE);
        } else {
            tv_login.setText("LOGIN");
            tr_farmer.setVisibility(View.GONE);
            view_farmer.setVisibility(View.GONE);
            tr_expenses_master.setVisibility(View.GONE);
            view_expenses_master.setVisibility(View.GONE);
            tr_in_out.setVisibility(View.GONE);
            view_in_out.setVisibility(View.GONE);
            tr_dealer_enquiry.setVisibility(View.GONE);
            view_dealer_enquiry.setVisibility(View.GONE);
            tr_expenses_list.setVisibility(View.GONE);
            view_expenses_list.setVisibility(View.GONE);
            // The sales order row is hidden only in this branch. When logged in, it keeps the
            // visibility the layout gives it.
            trSalesOrder.setVisibility(View.GONE);
            viewSalesOrder.setVisibility(View.GONE);

            llCustomerHome.setVisibility(View.VISIBLE);
            llEmployeeHome.setVisibility(View.GONE);
        }
        // Runs after the UI is built, so the permission prompt appears over a complete screen.
        allowPermissions();

        if (getIntent().getExtras() != null) {
            // A launch intent with fromNotifications=true opens the notifications screen straight
            // away.
            if (getIntent().getExtras().getBoolean("fromNotifications", false)) {
                replaceFragment(new Fragment_Notifications());
            }
        }

    }

    /**
     * Builds a device description from Build fields and the package version. Each step sits in its
     * own try, so one failure leaves only that piece at its initial value while the others are
     * still filled.
     */
    public void getMobileInfo() {

        try {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            // Avoids repeating the maker. For example, manufacturer "Maker" with model "Maker Z"
            // gives "MODEL_Maker Z", while model "Z" gives "MODEL_Maker Z" as well.
            if (model.startsWith(manufacturer)) {
                this.model = "MODEL_" + model;
            } else {
                this.model = "MODEL_" + manufacturer + " " + model;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.apkVersion = "#APK_" + this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            this.apiVersion = "#API_" + String.valueOf(Build.VERSION.SDK_INT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The token is kept in its own field and is not part of mobileInfo.
            firebaseToken = FirebaseInstanceId.getInstance().getToken();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            this.sdkVersion = "#OS_" + android.os.Build.VERSION.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The result has the shape "MODEL_…#APK_…#API_…#OS_…", in that order.
            this.mobileInfo = this.model + this.apkVersion + this.apiVersion + this.sdkVersion;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Two receivers to release. The local one may never have been registered, so it goes through
     * the exception-catching wrapper.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
        unregisterReceiver(notificationBroadcastReceiver);
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException. That
     * happens whenever no punch flow ran or the receiver was already removed by
     * add_in_out_details' listeners, so the exception is caught and logged.
     */
    public void unregisterReceiver() {
        try {
            unregisterReceiver(localBroadcastReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Shows the given fragment only when GPS is on and at least one location permission is
     * granted. Otherwise it shows the permission dialog or triggers enableGps with the given
     * request code, falling back to a settings dialog.
     */
    public void openPinLocationFragment(Fragment fragment, int id) {
        try {
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (gpsEnabled) {
                if (ContextCompat.checkSelfPermission(Act_Home.this,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(Act_Home.this,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {

                    new AlertDialog.Builder(Act_Home.this)
                            .setMessage("Please allow location permission from setting and try again..!")
                            .setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                }
                            })
                            .show();

                } else {

                    FragmentManager fragmentManager = getSupportFragmentManager();
                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.content_frame, fragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            } else {
                if (getLocationUsingGoogleApi.enableGps(Act_Home.this, id)) {
                    // do nothing
                } else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(Act_Home.this);
                    builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                            .setCancelable(false)
                            .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                }
                            })
                            .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, final int id) {
                                    dialog.cancel();
                                }
                            });
                    final AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Collects only the permissions among the six checked that are not yet granted, so
     * already-granted ones are not asked for again.
     */
    private void allowPermissions() {

        int CALL_PHONE = ContextCompat.checkSelfPermission(Act_Home.this, Manifest.permission.CALL_PHONE);
        int READ_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(Act_Home.this, Manifest.permission.READ_EXTERNAL_STORAGE);
        int WRITE_EXTERNAL_STORAGE = ContextCompat.checkSelfPermission(Act_Home.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int ACCESS_FINE_LOCATION = ContextCompat.checkSelfPermission(Act_Home.this, Manifest.permission.ACCESS_FINE_LOCATION);
        int ACCESS_COARSE_LOCATION = ContextCompat.checkSelfPermission(Act_Home.this, Manifest.permission.ACCESS_COARSE_LOCATION);
        int READ_PHONE_STATE = ContextCompat.checkSelfPermission(Act_Home.this, Manifest.permission.READ_PHONE_STATE);
        List<String> listPermissionsNeeded = new ArrayList<>();


        if (READ_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (WRITE_EXTERNAL_STORAGE != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (CALL_PHONE != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CALL_PHONE);
        }
        if (ACCESS_FINE_LOCATION != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (ACCESS_COARSE_LOCATION != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        if (READ_PHONE_STATE != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }

        // One request carries all missing permissions. With everything granted, no request is
        // made.
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
        }
    }


    /**
     * Runs after onCreate has finished. It starts an update check, refreshes the coordinates and
     * schedules a device-info upload 200 ms later.
     */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Only constructed here. The object is not kept.
        CheckUpdate checkUpdateObj = new CheckUpdate(this, Act_Home.this);
        SharedPreferences prefs = getSharedPreferences("Torridor", MODE_PRIVATE);
        // Re-read so the upload below uses the stored id even if it changed after onCreate.
        user_id = prefs.getString("user_id", "");

        getLocation();
        // The runnable reads the latitude and longitude fields when it runs, not when it is
        // created, so a location obtained in the 200 ms gap is included.
        progressRunnable = new Runnable() {

            @Override
            public void run() {
                try {
                    UpdateMobileInfo updateMobileInfo = new UpdateMobileInfo(Act_Home.this, user_id, latitude, longitude);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // These are the same fields showDialog uses. A punch flow started later replaces them, and
        // localBroadcastReceiver removes whichever runnable is current.
        pdCanceller = new Handler();
        pdCanceller.postDelayed(progressRunnable, 200);
    }

    /**
     * Copies the helper's location into the latitude and longitude fields when one is available.
     * Otherwise it replaces the static helper with a new one and leaves the fields unchanged.
     */
    public void getLocation() {
        if (getLocationUsingGoogleApi != null && getLocationUsingGoogleApi.canGetLocation() && getLocationUsingGoogleApi.getLocation() != null) {
            latitude = getLocationUsingGoogleApi.getLocation().getLatitude();
            longitude = getLocationUsingGoogleApi.getLocation().getLongitude();
        } else {
            getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(Act_Home.this, Act_Home.this);
        }
        // Second attempt when either coordinate is exactly 0, such as the field default before any
        // fix. If the first branch already built a new helper, this checks that helper right away.
        if (latitude == 0 || longitude == 0) {
            if (getLocationUsingGoogleApi != null && getLocationUsingGoogleApi.canGetLocation() && getLocationUsingGoogleApi.getLocation() != null) {
                latitude = getLocationUsingGoogleApi.getLocation().getLatitude();
                longitude = getLocationUsingGoogleApi.getLocation().getLongitude();
            } else {
                getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(Act_Home.this, Act_Home.this);

            }
        }
    }


    @Override
    public void onBackPressed() {
        onBack();
    }

    /**
     * Back handling: close the drawer if it is open, confirm exit at the root, restart the
     * activity when one entry remains, and otherwise pop and re-show the app bar.
     */
    public void onBack() {
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return;
        }
        // After replaceFragment alone the count is 1, so back from such a screen restarts the
        // activity instead of popping to an empty content frame.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count == 0) {
            final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // Closes this activity and all activities below it in the same task.
                            finishAffinity();
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                }
            };
            AlertDialog dialog = new AlertDialog.Builder(Act_Home.this)
                    .setMessage("Are you sure to exit?")
                    .setPositiveButton("Yes", dialogClickListener)
                    .setNegativeButton("No", dialogClickListener)
                    .setCancelable(false)
                    .setTitle("Exit")
                    .show();
        } else {
            if (count == 1) {
                Intent intent = new Intent(Act_Home.this, Act_Home.class);
                startActivity(intent);
                finish();
            } else {
                AppBarLayout appBarLayout = findViewById(R.id.ll_appbar);
                // The app bar is made visible again before popping, since a deeper fragment may
                // have hidden it.
                appBarLayout.setVisibility(View.VISIBLE);
                getSupportFragmentManager().popBackStack();
            }
        }
    }


    /**
     * Posts a punch to add_in_out_details_new with the given coordinates behind a non-cancelable
     * progress dialog. On success it flips the stored punch state and restarts the activity.
     * Failures only show a toast.
     */
    private void add_in_out_details(double latitude, double longitude) {
        dialog = new ProgressDialog(Act_Home.this);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.setCancelable(false);
        dialog.show();

        StringRequest request = new StringRequest(Request.Method.POST, Class_Global.Base_Url + "add_in_out_details_new",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Both the success and error listeners dismiss the dialog and release
                        // localBroadcastReceiver, so the punch flow's receiver is removed whatever
                        // the outcome.
                        dialog.dismiss();
                        unregisterReceiver();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String status = jsonObject.getString("status");
                            String message = jsonObject.getString("message");

                            if (status.equals("success")) {
                                // Local data is cleared only after the server has accepted the
                                // punch.
                                utilities.truncateDatabase();
                                String msg = "";
                                // A message of "1" is reported as a punch-in. Any other message is
                                // reported as a punch-out.
                                if (message.equals("1")) {
                                    msg = "You are punched in successfully...!";
                                } else {
                                    msg = "You are punched out successfully...!";
                                }

                                Toast.makeText(Act_Home.this, msg, Toast.LENGTH_SHORT).show();

                                try {
                                    Calendar calendar = Calendar.getInstance();
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                                    String currentDate = dateFormat.format(calendar.getTime());

                                    SharedPreferences.Editor editor = getSharedPreferences("Torridor", MODE_PRIVATE).edit();
                                    // Stores the opposite of the state that was sent, together
                                    // with today's date, so onCreate of the restarted activity
                                    // shows the other punch label.
                                    editor.putBoolean("isAttend", !isAttend);
                                    editor.putString("attend_date", currentDate);
                                    // Saved as float, so the value read back in getParams is the
                                    // float-rounded coordinate.
                                    editor.putFloat("lastLatitude", (float) latitude);
                                    editor.putFloat("lastLongitude", (float) longitude);
                                    editor.commit();

                                    Intent intent = new Intent(Act_Home.this, Act_Home.class);
                                    startActivity(intent);
                                    finish();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            } else {

                                // A status other than "success" or "error" dismisses the dialog
                                // without any message.
                                if (status.equals("error")) {

                                    Toast.makeText(Act_Home.this, "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_SHORT).show();
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(Act_Home.this, "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        unregisterReceiver();
                        Toast.makeText(Act_Home.this, "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_SHORT).show();
                    }
                }) {
            // Volley calls this when it builds the request body, so isAttend and the stored last
            // coordinates are read at send time.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // Maps the current state to the request: not punched in (false) sends "1", punched
                // in (true) sends "2".
                String in_out_status = isAttend ? "2" : "1";

                Location lastLocation = new Location("");
                Location currentLocation = new Location("");
                // latitude and longitude here are the method's parameters, captured by the
                // anonymous class, not the activity fields.
                currentLocation.setLatitude(latitude);
                currentLocation.setLongitude(longitude);

                SharedPreferences sharedPreferences = getSharedPreferences("Torridor", MODE_PRIVATE);
                double lastLatitude = sharedPreferences.getFloat("lastLatitude", 0f);
                double lastLongitude = sharedPreferences.getFloat("lastLongitude", 0f);

                lastLocation.setLatitude(lastLatitude);
                lastLocation.setLongitude(lastLongitude);

                double differenceByAndroid = 0;

                // With no stored last position, the 0.0 default skips the distance and sends
                // "0.0". Otherwise Location.distanceTo gives the distance in meters from the last
                // punch.
                if (lastLocation.getLatitude() != 0D) {
                    differenceByAndroid = lastLocation.distanceTo(currentLocation);
                }

                String locationRouteHistory = utilities.getLocationRouteHistory();

                params.put("user_id", user_id);
                params.put("in_out_status", in_out_status);
                params.put("latitude", String.valueOf(latitude));
                params.put("longitude", String.valueOf(longitude));
                params.put("networkLatitude", String.valueOf(gpsTracker.getNetworkLatitude()));
                params.put("networkLongitude", String.valueOf(gpsTracker.getNetworkLongitude()));
                params.put("gpsLatitude", String.valueOf(gpsTracker.getGPSLatitude()));
                params.put("gpsLongitude", String.valueOf(gpsTracker.getGPSLongitude()));
                params.put("differenceByAndroid", String.valueOf(differenceByAndroid));
                params.put("locationHistoryString", locationRouteHistory);
                // The address for the received coordinates is computed while the request body is
                // built.
                params.put("geoAddress", Class_Global.getGeoAddress(Act_Home.this, latitude, longitude));

                return params;
            }
        };
        // Allows 60000 ms per attempt with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Uses the application-wide queue from App, so the request is not tied to this activity
        // instance.
        RequestQueue requestQueue = ((App) getApplicationContext()).getRequestQueue();
        requestQueue.add(request);
    }

    /**
     * Shows a non-cancelable "getting location" dialog and arms the timeout fallback. The dialog
     * is dismissed either by the receiver on a real broadcast or by the fallback.
     */
    private void showDialog() {
        dialog = new ProgressDialog(Act_Home.this);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Getting your current location..!");
        dialog.setCancelable(false);
        dialog.show();
        final Act_Home mContext = this;

        // If no location broadcast arrives before the timeout, broadcast the last known location instead
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // The fallback acts only while the dialog is still showing. Once the receiver
                    // has dismissed it, this run does nothing.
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
        // For example, the default locationTryTimeout of 30 posts the fallback after 30000 ms.
        pdCanceller.postDelayed(progressRunnable, locationTryTimeout * 1000);
    }

    /**
     * Keeps link navigation inside the WebView. A URL containing "continue_reading" instead opens
     * the About Us fragment.
     */
    public class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.contains("continue_reading")) {
                replaceFragment(new Fragment_About_US());
            } else {
                view.loadUrl(url);
            }
            // Returning true tells the WebView the URL was handled here, so it does not load it a
            // second time itself.
            return true;
        }
    }

    /**
     * Starts one punch attempt. The order matters: register the receiver, show the dialog and arm
     * the timeout, reset the helper's counters, request updates, then arm callAddInOutFunction.
     */
    private void refreshLocation() {
        try {
            // Registered before updates are requested so a broadcast sent by the location request
            // is not missed. If it is already registered, the exception is logged and the flow
            // continues.
            ContextCompat.registerReceiver(this, localBroadcastReceiver, new IntentFilter(Class_Global.BROADCAST_NAME), ContextCompat.RECEIVER_NOT_EXPORTED);

        } catch (Exception e) {
            e.printStackTrace();
        }
        showDialog();

        // Static counters on the helper class are reset so this attempt starts counting from zero.
        GetLocationUsingGoogleApi.locationCallCount = 0;
        GetLocationUsingGoogleApi.locationRequestCount = 0;
        GetLocationUsingGoogleApi.checkLocationForCount = true;

        getLocationUsingGoogleApi.mRequestLocationUpdates();
        // Setting the flag after the update request is safe because broadcasts are delivered on
        // the main thread only after this method returns.
        callAddInOutFunction = true;
    }

    /**
     * Fetches organization details and caches them. The home, contact and about texts go to
     * SharedPreferencesGlobal, and the name, address, email, contact and coordinates go to the
     * "Torridor" file.
     */
    private void getOrganizationDetails() {
        try {
            StringRequest request = new StringRequest(Request.Method.POST, Class_Global.Base_Url + "getOrganizationDetails",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // All keys are read before anything is saved, so a missing key
                                // throws and is logged with nothing stored.
                                String organizationName = jsonObject.get("organizationName").toString();
                                String organizationAddress = jsonObject.get("organizationAddress").toString();
                                String organizationEmail = jsonObject.get("organizationEmail").toString();
                                String organizationContact = jsonObject.get("organizationContact").toString();
                                String organizationLat = jsonObject.get("organizationLat").toString();
                                String organizationLang = jsonObject.get("organizationLang").toString();
                                String organizationHome = jsonObject.get("organizationHome").toString();
                                String organizationContactUs = jsonObject.get("organizationContactUs").toString();
                                String organizationAboutUs = jsonObject.get("organizationAboutUs").toString();

                                SharedPreferencesGlobal.getInstance(getApplicationContext()).saveAboutUsData(organizationAboutUs);
                                SharedPreferencesGlobal.getInstance(getApplicationContext()).saveContactUsData(organizationContactUs);
                                SharedPreferencesGlobal.getInstance(getApplicationContext()).saveHomeData(organizationHome);

                                SharedPreferences.Editor editor = getSharedPreferences("Torridor", MODE_PRIVATE).edit();
                                editor.putString("organizationName", organizationName);
                                editor.putString("organizationAddress", organizationAddress);
                                editor.putString("organizationEmail", organizationEmail);
                                editor.putString("organizationContact", organizationContact);
                                editor.putString("organizationLat", organizationLat);
                                editor.putString("organizationLang", organizationLang);
                                editor.commit();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("VolleyError", error.toString());
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    // The request carries no form parameters.
                    Map<String, String> params = new HashMap<String, String>();
                    return params;
                }
            };
            request.setRetryPolicy(new DefaultRetryPolicy(
                    60000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            RequestQueue requestQueue = ((App) getApplicationContext()).getRequestQueue();
            requestQueue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Sets the header text for the farmer and pin-location screens. Any other fragment leaves the
     * title unchanged.
     */
    private void updateActionBarTitle(Fragment fragment) {
        String fragmentName = fragment.getClass().getName();

        if (fragmentName.equals(Fragment_Edit_Farmer.class.getName())) {
            tv_logo.setText("FARMER DETAILS");
        } else if (fragmentName.equals(Fragment_Pin_Location.class.getName())) {
            tv_logo.setText("DEALER DETAILS");
        }
    }

    /**
     * Standard navigation: close the drawer, clear the back stack, then show the fragment as the
     * stack's only entry.
     */
    private void replaceFragment(Fragment fragment) {
        if (drawer != null) {
            drawer.closeDrawer(Gravity.LEFT);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, so the back stack never
        // grows beyond the one entry added below.
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

}
