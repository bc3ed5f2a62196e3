package com.torridor.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Last known fixes of the network and GPS providers, sent with each form next to the fix that was used
 */
public class GPSTracker {

    private Context mContext;

    public GPSTracker(Context context) {
        this.mContext = context != null ? context.getApplicationContext() : null;
    }

    public double getNetworkLatitude() {
        Location location = getLastLocation(LocationManager.NETWORK_PROVIDER);
        return location != null ? location.getLatitude() : 0;
    }

    public double getNetworkLongitude() {
        Location location = getLastLocation(LocationManager.NETWORK_PROVIDER);
        return location != null ? location.getLongitude() : 0;
    }

    public double getGPSLatitude() {
        Location location = getLastLocation(LocationManager.GPS_PROVIDER);
        return location != null ? location.getLatitude() : 0;
    }

    public double getGPSLongitude() {
        Location location = getLastLocation(LocationManager.GPS_PROVIDER);
        return location != null ? location.getLongitude() : 0;
    }

    /**
     * @return the provider's last known fix, null when there is none, no permission or no such provider
     */
    private Location getLastLocation(String provider) {
        try {
            LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                return locationManager.getLastKnownLocation(provider);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
