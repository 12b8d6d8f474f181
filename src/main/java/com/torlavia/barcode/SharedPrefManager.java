/*
 * Stores the device's push token under a fixed key in a private preferences file, through a single
 * process-wide instance.
 */
package com.torlavia.barcode;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the push token in the app's SharedPreferences.
 */
public class SharedPrefManager {

    static final String SHARED_PREF_NAME = "qronda";
    static final String KEY_ACCESS_TOKEN = "token";

    private static SharedPrefManager mInstance;
    private final Context mCtx;

    private SharedPrefManager(Context context) {
        mCtx = context;
    }

    public static synchronized SharedPrefManager getInstance(Context context) {
        if (mInstance == null) {
            // Only the application context is kept, so the singleton never holds on to an activity
            // that a caller passed in.
            mInstance = new SharedPrefManager(context.getApplicationContext());
        }
        return mInstance;
    }

    public boolean saveDeviceToken(String token) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // commit writes synchronously and returns whether the write succeeded.
        return sharedPreferences.edit().putString(KEY_ACCESS_TOKEN, token).commit();
    }
}
