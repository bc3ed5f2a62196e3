/*
 * Reports whether the device has a connected active network by asking the ConnectivityManager of
 * the context given to the constructor; a missing service or any exception gives false.
 */
package com.torridor.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Class_ConnectionDetector {

    private Context mContext;

    public Class_ConnectionDetector(Context context) {
        this.mContext = context;
    }

    /**
     * @return true when the active network is connected
     */
    public boolean isConnectingToInternet() {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                // A null NetworkInfo means there is no active network, so it counts as not
                // connected.
                return info != null && info.isConnected();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
