/*
 * Static helpers shared across the app, most of them reading or writing a single private
 * SharedPreferences file. getPrefs falls back to the application instance when the context is
 * null, which the banner helpers rely on. The user, departures and dependants are stored as Gson
 * JSON, while the notification flags default to on until they are switched off. The public static
 * flags are mutable state shared between screens; Select_Seat_Activity reads two of them in
 * onResume.
 */
package com.valreza.ticketing.utils;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Patterns;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valreza.ticketing.AppController;
import com.valreza.ticketing.model.Bus_Departure_And_Arrival;
import com.valreza.ticketing.model.User;
import com.valreza.ticketing.responses.Dependant;
import com.valreza.ticketing.responses.UserDependantsResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

// Java: callers use GET_USER_FROM_SHARED_PREFS both as User? and as User, and pass nullable contexts
public class Utils {
    /**
     * Every helper below uses this one file, opened in MODE_PRIVATE.
     */
    public static final String PREFS_NAME = "ticketing_prefs";
    public static final String KEY_USER = "user";
    public static final String KEY_DEPARTURES = "departures";
    public static final String KEY_DEPENDANTS = "dependants";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_TOKEN_SENT = "token_sent";
    public static final String KEY_SUB_SCREEN_BANNERS = "sub_screen_banners";
    public static final String KEY_FULL_SCREEN_BANNER_NAME = "full_screen_banner_name";

    /**
     * Global mutable flags. When either of the first two is true on a return from checkout,
     * Select_Seat_Activity closes itself.
     */
    public static boolean _IS_PAY_CLICK = false;
    public static boolean _IS_SEAT_BOOK = false;
    public static boolean _IS_LOGIN_OR_NOT = false;
    public static boolean _ON_HOME_PAGE = false;

    public static SharedPreferences getPrefs(Context ctx) {
        // The application context is used in both cases, so every caller gets the same preferences
        // file.
        Context c = ctx != null ? ctx : AppController.getInstance();
        return c.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    // ---- user ----
    public static void SAVE_USER_TO_SHAREDPREFS(Context ctx, User user) {
        // Storing null for a null user is the same as removing the key in SharedPreferences.
        getPrefs(ctx).edit().putString(KEY_USER, user == null ? null : new Gson().toJson(user)).apply();
    }

    /**
     * Returns null both when nothing is stored and when the stored JSON cannot be parsed.
     */
    public static User GET_USER_FROM_SHARED_PREFS(Context ctx) {
        String json = getPrefs(ctx).getString(KEY_USER, null);
        if (json == null) return null;
        try {
            return new Gson().fromJson(json, User.class);
        } catch (Exception e) {
            return null;
        }
    }

    public static void SAVE_DEPARTURE_TO_SHAREDPREFS(Context ctx, Bus_Departure_And_Arrival departures) {
        getPrefs(ctx).edit().putString(KEY_DEPARTURES, departures == null ? null : new Gson().toJson(departures)).apply();
    }

    // ---- dependants ----
    public static UserDependantsResponse getLocalDependants(Context ctx) {
        // Unlike the user lookup, a parse error here is thrown to the caller.
        String json = getPrefs(ctx).getString(KEY_DEPENDANTS, null);
        if (json == null) return null;
        return new Gson().fromJson(json, UserDependantsResponse.class);
    }

    public static void saveDependantsToLocal(Context ctx, UserDependantsResponse response) {
        getPrefs(ctx).edit().putString(KEY_DEPENDANTS, response == null ? null : new Gson().toJson(response)).apply();
    }

    public static void saveDependantsToLocal(Context ctx, ArrayList<Dependant> list) {
        // Wraps the list in a response object so that both overloads store the same format.
        saveDependantsToLocal(ctx, new UserDependantsResponse(list));
    }

    // ---- banners (no Context: stored through the application) ----
    public static String getFullScreenBannerName() {
        // Returns "" when no name has been stored.
        return getPrefs(null).getString(KEY_FULL_SCREEN_BANNER_NAME, "");
    }

    public static void setFullScreenBannerName(String name) {
        getPrefs(null).edit().putString(KEY_FULL_SCREEN_BANNER_NAME, name).apply();
    }

    public static String getFullScreenBannerUrl(String name) {
        // Each banner gets its own keys built from its name, so a null name reads the key
        // "banner_url_null".
        return getPrefs(null).getString("banner_url_" + name, "");
    }

    public static void setFullScreenBannerUrl(String name, String url) {
        getPrefs(null).edit().putString("banner_url_" + name, url).apply();
    }

    public static boolean isFullScreenBanner(String name) {
        // A banner that was never set counts as off.
        return getPrefs(null).getBoolean("banner_status_" + name, false);
    }

    public static void setFullScreenBanner(String name, boolean status) {
        getPrefs(null).edit().putBoolean("banner_status_" + name, status).apply();
    }

    public static void saveSubScreenBanners(String json) {
        getPrefs(null).edit().putString(KEY_SUB_SCREEN_BANNERS, json).apply();
    }

    // ---- settings lists ----
    public static void saveArrayList(ArrayList<String> list, String key, Context ctx) {
        // The caller picks the key; the list is stored as a JSON array.
        getPrefs(ctx).edit().putString(key, new Gson().toJson(list)).apply();
    }

    // ---- notification flags (on unless switched off) ----
    public static void setAllNotificationSetting(Context ctx, boolean value) {
        getPrefs(ctx).edit().putBoolean("notification_all", value).apply();
    }

    public static boolean getAllNotificationSetting(Context ctx) {
        // Defaults to true, so notifications are on until the user turns them off.
        return getPrefs(ctx).getBoolean("notification_all", true);
    }

    public static void setBusNotificationSetting(Context ctx, boolean value) {
        getPrefs(ctx).edit().putBoolean("notification_bus", value).apply();
    }

    public static boolean getBusNotificationSetting(Context ctx) {
        return getPrefs(ctx).getBoolean("notification_bus", true);
    }

    public static void setTimeNotificationSetting(Context ctx, boolean value) {
        getPrefs(ctx).edit().putBoolean("notification_time", value).apply();
    }

    public static boolean getTimeNotificationSetting(Context ctx) {
        return getPrefs(ctx).getBoolean("notification_time", true);
    }

    public static void setPushNotificationSetting(Context ctx, boolean value) {
        getPrefs(ctx).edit().putBoolean("notification_push", value).apply();
    }

    public static boolean getPushNotificationSetting(Context ctx) {
        return getPrefs(ctx).getBoolean("notification_push", true);
    }

    // ---- push token ----
    public static String GetUserToken(Context ctx) {
        // Returns "" when no token has been stored.
        return getPrefs(ctx).getString(KEY_TOKEN, "");
    }

    public static boolean isTokenSendToServer(Context ctx) {
        return getPrefs(ctx).getBoolean(KEY_TOKEN_SENT, false);
    }

    // The push service is a device service: the token is kept and marked as sent
    public static void sendRegistrationToServer(String token, Context ctx) {
        // The token and the sent flag are written in one apply, so they are saved together; no
        // network call is made.
        getPrefs(ctx).edit().putString(KEY_TOKEN, token).putBoolean(KEY_TOKEN_SENT, true).apply();
    }

    // ---- connectivity ----
    public static boolean DETECT_INTERNET_CONNECTION(Context ctx) {
        // A null context counts as offline.
        if (ctx == null) return false;
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        // False when there is no active network or when the active network is not connected.
        return info != null && info.isConnected();
    }

    // ---- toasts and dialogs ----
    public static void TOAST_ERROR_RESPONSE(Context ctx, String msg) {
        showToast(ctx, msg);
    }

    public static void TOAST_ERROR(Context ctx, String msg) {
        showToast(ctx, msg);
    }

    public static void TOAST_NO_INTERNET_CONNECTION(Context ctx, String msg) {
        showToast(ctx, msg);
    }

    /**
     * A null context skips the toast silently. All three public toast helpers end here with
     * LENGTH_LONG.
     */
    private static void showToast(Context ctx, String msg) {
        if (ctx == null) return;
        Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
    }

    public static void _Show_Ok_Dialog(Context ctx, String title, String message) {
        // A null context shows nothing.
        if (ctx == null) return;
        new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", (dialog, which) -> dialog.dismiss())
                .show();
    }

    public static void GotoPlayStore(Context ctx) {
        // Unlike the other helpers, this one needs a non-null context.
        String pkg = ctx.getPackageName();
        try {
            // Tries the store app's market scheme first; if no app handles it, the store's web
            // page is opened.
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException e) {
            ctx.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
        }
    }

    // ---- validation ----
    public static boolean IS_EMAIL_VALID(String email) {
        // Uses the platform's email pattern; null gives false.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isStringContainsNumber(String s) {
        // True when a digit appears anywhere in the text.
        return s != null && s.matches(".*\\d.*");
    }

    /**
     * Null, empty and out-of-range input all throw and give false: "3000000000" is false, while
     * "-12" and "+5" are true.
     */
    public static boolean isStringInteger(String s) {
        try {
            Integer.parseInt(s);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // ---- dates: server dates are "yyyy-MM-dd" (a time part after it is ignored) ----
    private static Date parseServerDate(String date) throws ParseException {
        // Input longer than ten characters is cut to its first ten, which drops any time part
        // before parsing.
        String d = date.length() > 10 ? date.substring(0, 10) : date;
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(d);
    }

    // "2024-03-12" -> "12 Mar 2024"
    public static String getFormattedDateForUpdatedRefund(String date) {
        // Null is returned unchanged.
        if (date == null) return null;
        try {
            return new SimpleDateFormat("dd MMM yyyy", Locale.US).format(parseServerDate(date));
        } catch (ParseException e) {
            // Text that cannot be parsed is returned as it was given.
            return date;
        }
    }

    // "2024-03-12" -> "12-03-2024"
    public static String getFormattedDateForRefund(String date) {
        // Null is returned unchanged, and text that cannot be parsed is returned as it was given.
        if (date == null) return null;
        try {
            return new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(parseServerDate(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
