package com.torridor.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Singleton Shared Preferences used for store and retrieve data from shared preferences . Not like normal shared preferences where
 * we call it form other classes only once. But here we call it every-time form all classes.
 * We only call save and get.
 */

public class SharedPreferencesGlobal {

    private static SharedPreferencesGlobal sharedPreferencesGlobal = new SharedPreferencesGlobal();
    private static SharedPreferences.Editor e;
    private static SharedPreferences mMyPreferences;

    private static final String ABOUT_US_DATA = "aboutUsData";
    private static final String CONTACT_US_DATA = "contactUsData";
    private static final String HOME_DATA = "homeData";

    /**
     * Constructor
     */
    private SharedPreferencesGlobal() {
    }

    /**
     * @param context current activity context
     *
     * @return instance of {@link SharedPreferencesGlobal}
     */
    public static SharedPreferencesGlobal getInstance(Context context) {

        if (mMyPreferences == null) {
            mMyPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            e = mMyPreferences.edit();
        }
        return sharedPreferencesGlobal;


    }

    /**
     * Method is used to save about us data in shared preferences
     * @param aboutUs about us data string
     */
    public void saveAboutUsData(String aboutUs){
        // All saves share one static editor. commit() writes synchronously and its result is
        // ignored.
        e.putString(ABOUT_US_DATA, aboutUs);
        e.commit();
    }

    /**
     * Method is used to get aboutus data from shared preferences
     * @return {@link String}
     */
    public String getAboutUsData(){
        // Returns null until a value has been saved.
        return mMyPreferences.getString(ABOUT_US_DATA, null);
    }


    /**
     * Method is used to save contact us data in shared preferences
     * @param contactUs contactus data string
     */
    public void saveContactUsData(String contactUs){
        e.putString(CONTACT_US_DATA, contactUs);
        e.commit();
    }

    /**
     * Method is used to get ContactUs data from shared preferences
     * @return {@link String}
     */
    public String getContactUsData(){
        return mMyPreferences.getString(CONTACT_US_DATA, null);
    }


    /**
     * Method is used to savehome data in shared preferences
     * @param homeData home data string
     */
    public void saveHomeData(String homeData){
        e.putString(HOME_DATA, homeData);
        e.commit();
    }

    /**
     * Method is used to get homedata from shared preferences
     * @return {@link String}
     */
    public String getHomeData(){
        return mMyPreferences.getString(HOME_DATA, null);
    }





}
