/*
 * Works on the locally stored location table through the application's greenDAO session and
 * publishes new positions to the rest of the app. Route history is read out as a JSON array string
 * and the table can be emptied. A new position is saved in the "Torridor" preferences, broadcast
 * within this package, and the location helper's static counters are reset.
 */
package com.torridor.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torridor.Class_Global;
import com.torridor.greendaodb.TblLocationMaster;
import com.torridor.greendaodb.TblLocationMasterDao;

import java.util.List;

public class Utilities {

    Context mContext;
    TblLocationMasterDao tblLocationMasterDao;


    public Utilities() {
    }

    /**
     * Only this constructor sets the DAO; on an instance from the no-argument constructor both
     * database methods end in their catch blocks, and the history comes back as "".
     */
    public Utilities(Context mContext) {
        this.mContext = mContext;
        tblLocationMasterDao = ((App) mContext.getApplicationContext()).getDaoSession().getTblLocationMasterDao();
    }

    public String getLocationRouteHistory(){
        String locationRouteHistory = "";
        try{
            List<TblLocationMaster> tblLocationMasterList;
            tblLocationMasterList = tblLocationMasterDao.queryBuilder().list();

            // Every row is serialised; an empty table yields "[]", while any failure, including a
            // query error, yields "".
            locationRouteHistory = new Gson().toJsonTree(tblLocationMasterList, new TypeToken<List<TblLocationMaster>>() {}.getType()).getAsJsonArray().toString();

        }catch (Exception e){
            e.printStackTrace();
            locationRouteHistory = "";
        }

        return locationRouteHistory;
    }

    public void truncateDatabase(){
        try{
            tblLocationMasterDao.deleteAll();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void broadcastLocation(Context context, double latitude, double longitude) {

        try{
            // Committed before the broadcast, so a receiver that reads these preferences already
            // sees the new values.
            SharedPreferences.Editor e = context.getSharedPreferences("Torridor", Context.MODE_PRIVATE).edit();
            e.putString("currentLatitude", String.valueOf(latitude));
            e.putString("currentLongitude", String.valueOf(longitude));
            e.commit();
            Intent intent = new Intent();
            intent.setAction(Class_Global.BROADCAST_NAME);
            // Limits delivery to receivers inside this app.
            intent.setPackage(context.getPackageName());
            intent.putExtra("latitude", latitude);
            intent.putExtra("longitude", longitude);
            context.sendBroadcast(intent);
            // Zeroes the shared static counters and flag in GetLocationUsingGoogleApi once a
            // position has been published.
            GetLocationUsingGoogleApi.locationCallCount = 0;
            GetLocationUsingGoogleApi.locationRequestCount = 0;
            GetLocationUsingGoogleApi.checkLocationForCount = false;
        }catch (Exception e){
            e.printStackTrace();
        }

    }


}
