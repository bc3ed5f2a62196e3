package com.torridor.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.torridor.greendaodb.TblLocationMaster;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The user's location, from the platform LocationManager (GPS and network providers). It keeps the name of the
 * Google Play services version it replaces, which cannot run here.
 * <p>
 * Once {@link #mRequestLocationUpdates()} has been called every fix is stored as a {@link TblLocationMaster} row
 * (the route history that {@link Utilities} sends with the next form and then truncates) and counted. A screen
 * that needs a fix resets the counters, sets {@link #checkLocationForCount} and waits for {@link com.torridor.Class_Global#BROADCAST_NAME}:
 * the first fix whose accuracy radius is at most {@link #MIN_LOCATION_RADIUS} metres, or else, once
 * {@link #MIN_LOCATION_CHECK_COUNT} fixes have come, the most accurate of them, is sent through
 * {@link Utilities#broadcastLocation(Context, double, double)}, which ends the check.
 */
public class GetLocationUsingGoogleApi {

    /**
     * Fixes received since the counters were last reset
     */
    public static int locationCallCount = 0;

    /**
     * Location update requests made since the counters were last reset
     */
    public static int locationRequestCount = 0;

    /**
     * Set while a screen waits for a fix; cleared by Utilities.broadcastLocation
     */
    public static boolean checkLocationForCount = false;

    /**
     * Accuracy radius in metres at or below which a fix is good enough at once (from the login reply)
     */
    public static int MIN_LOCATION_RADIUS = 50;

    /**
     * Number of fixes after which the most accurate one is taken (from the login reply)
     */
    public static int MIN_LOCATION_CHECK_COUNT = 3;

    private static final long UPDATE_INTERVAL = 5000;
    private static final long NEWER_FIX_MILLIS = 2 * 60 * 1000;

    /**
     * The listener registered with the LocationManager, whichever instance registered it: one at a time, so that
     * a fix is stored and counted once
     */
    private static LocationListener registeredListener;

    /**
     * Most accurate fix of the current check
     */
    private static Location bestLocation;

    private Context mContext;
    private LocationManager locationManager;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onNewLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * @param activity not used: Play services needed it to show its "turn on location" dialog
     */
    public GetLocationUsingGoogleApi(Context context, Activity activity) {
        mContext = context.getApplicationContext();
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

        // the limits the login reply set, kept for later runs of the app
        SharedPreferences prefs = mContext.getSharedPreferences("Torridor", Context.MODE_PRIVATE);
        MIN_LOCATION_RADIUS = prefs.getInt("minLocationRadius", MIN_LOCATION_RADIUS);
        MIN_LOCATION_CHECK_COUNT = prefs.getInt("minLocationCheckCount", MIN_LOCATION_CHECK_COUNT);
    }

    /**
     * @return true when location permission is granted and the GPS or the network provider is on
     */
    public boolean canGetLocation() {
        try {
            return hasLocationPermission()
                    && locationManager != null
                    && (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * @return the better of the GPS and network providers' last fixes (a much newer one, else the more accurate one),
     * null when there is none
     */
    public Location getLocation() {
        Location gpsLocation = getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location networkLocation = getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        if (gpsLocation == null) {
            return networkLocation;
        }
        if (networkLocation == null) {
            return gpsLocation;
        }
        long timeDelta = gpsLocation.getTime() - networkLocation.getTime();
        if (timeDelta > NEWER_FIX_MILLIS) {
            return gpsLocation;
        }
        if (timeDelta < -NEWER_FIX_MILLIS) {
            return networkLocation;
        }
        return accuracyOf(gpsLocation) <= accuracyOf(networkLocation) ? gpsLocation : networkLocation;
    }

    /**
     * Play services could turn location on from inside the app; the platform cannot, so this is always false and the
     * caller asks the user to turn it on in the settings.
     */
    public boolean enableGps(Activity activity, int requestCode) {
        return false;
    }

    /**
     * Starts (or restarts) location updates from the GPS and network providers, delivered on the main thread
     */
    public void mRequestLocationUpdates() {
        try {
            if (locationManager == null || !hasLocationPermission()) {
                return;
            }
            if (registeredListener != null) {
                locationManager.removeUpdates(registeredListener);
            }
            registeredListener = locationListener;

            if (hasFineLocationPermission()) {
                requestUpdates(LocationManager.GPS_PROVIDER);
            }
            requestUpdates(LocationManager.NETWORK_PROVIDER);
            locationRequestCount++;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void requestUpdates(String provider) {
        try {
            locationManager.requestLocationUpdates(provider, UPDATE_INTERVAL, 0, locationListener, Looper.getMainLooper());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onNewLocation(Location location) {
        if (location == null) {
            return;
        }
        locationCallCount++;
        saveLocation(location);

        if (!checkLocationForCount) {
            return;
        }
        if (locationCallCount == 1 || bestLocation == null || accuracyOf(location) < accuracyOf(bestLocation)) {
            bestLocation = location;
        }
        boolean withinRadius = location.hasAccuracy() && location.getAccuracy() <= MIN_LOCATION_RADIUS;
        if (withinRadius || locationCallCount >= MIN_LOCATION_CHECK_COUNT) {
            Location fix = withinRadius ? location : bestLocation;
            bestLocation = null;
            new Utilities(mContext).broadcastLocation(mContext, fix.getLatitude(), fix.getLongitude());
        }
    }

    private void saveLocation(Location location) {
        try {
            long time = location.getTime() > 0 ? location.getTime() : System.currentTimeMillis();
            String dateTime = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.ENGLISH).format(new Date(time));

            TblLocationMaster tblLocationMaster = new TblLocationMaster(null, location.getLatitude(),
                    location.getLongitude(), location.getAccuracy(), location.getProvider(), dateTime);
            ((App) mContext).getDaoSession().getTblLocationMasterDao().insert(tblLocationMaster);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Location getLastKnownLocation(String provider) {
        try {
            if (locationManager != null) {
                return locationManager.getLastKnownLocation(provider);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private float accuracyOf(Location location) {
        return location.hasAccuracy() ? location.getAccuracy() : Float.MAX_VALUE;
    }

    /**
     * @return true with either location permission: the network provider needs one of them
     */
    private boolean hasLocationPermission() {
        return hasFineLocationPermission()
                || ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * @return true with the fine location permission, which the GPS provider needs
     */
    private boolean hasFineLocationPermission() {
        return ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
