/*
 * Android Application that stores itself in a static field when created and hands out one Volley
 * request queue, built from the application context on first use and reused afterwards. Requests
 * go through addToRequestQueue, which stamps each one with TAG before queueing it. Its public
 * static fields carry app-wide state, such as meal box price, code and permission, that screens
 * read and assign directly.
 */
package com.valreza.ticketing;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.valreza.ticketing.model.AppSetting;

import java.util.ArrayList;

// Java: callers test `appSettings != null` and then use it without `?.` (platform type)
public class AppController extends Application {
    public static final String TAG = "AppController";

    /**
     * Null until onCreate has run.
     */
    private static AppController mInstance;
    private RequestQueue mRequestQueue;

    // App settings in the server's order; null until the home screen has loaded them
    public static ArrayList<AppSetting> appSettings;
    public static ArrayList<String> addonArrayList;
    public static String BoxPrice = "0";
    public static String BoxCode = "9";
    public static boolean BoxAllowed = false;
    public static String BOOKM_TERMINAL = "";
    public static String BOOKM_CODE = "";

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        return mRequestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }
}
