package com.torridor;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class Class_Global {

    /**
     * The app's server. Here a stand-in server listening on this machine's loopback (stubs/) answers at this
     * address: this is the setting that points the app at this machine. Both URLs end in "/".
     */
    public static final String Base_Url = "http://127.0.0.1:18080/api/";
    public static final String IMAGE_URL = "http://127.0.0.1:18080/images/";

    /**
     * Action of the broadcast that carries a location fix (extras "latitude", "longitude"), see Utilities.broadcastLocation
     */
    public static final String BROADCAST_NAME = "com.torridor.LOCATION";

    /**
     * Name of the greenDAO database
     */
    public static final String GREENDAO = "torridor_db";

    private static final String DATE_FORMAT = "dd-MM-yyyy";

    /**
     * @return the first address line the Geocoder finds for the point, "" when there is none or on error
     */
    public static String getGeoAddress(Context context, double latitude, double longitude) {
        String geoAddress = "";
        try {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                String addressLine = addresses.get(0).getAddressLine(0);
                if (addressLine != null) {
                    geoAddress = addressLine;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            geoAddress = "";
        }
        return geoAddress;
    }

    /**
     * @return value rounded half up to the given number of decimal places
     */
    public static double round(double value, int places) {
        return new BigDecimal(Double.toString(value)).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    public static void hideKeyboard(Activity activity) {
        try {
            if (activity == null) {
                return;
            }
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            View view = activity.getCurrentFocus();
            if (view == null) {
                view = new View(activity);
            }
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows a date picker starting at the date in the EditText (today when it holds none) and writes the chosen
     * date into it as dd-MM-yyyy
     */
    public static void selectDate(Activity activity, final EditText editText) {
        final Calendar calendar = Calendar.getInstance();
        final SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
        try {
            String text = editText.getText().toString().trim();
            if (text.length() > 0) {
                calendar.setTime(dateFormat.parse(text));
            }
        } catch (Exception e) {
            calendar.setTimeInMillis(System.currentTimeMillis());
        }

        DatePickerDialog dpd = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                editText.setText(dateFormat.format(calendar.getTime()));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dpd.setTitle("Select Date");
        dpd.show();
    }
}
