/*
 * Reads boolean settings from the default shared preferences, using keys taken from string
 * resources. Every flag is false until it has been stored. Each call fetches the preferences
 * again, so a changed value is seen on the next call.
 */
package com.miderel.fakegpslite.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.miderel.fakegpslite.R;

public class Prefs {

    public static boolean isHideIconEnabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Changing a key's string resource makes every reader look up a different stored value, so
        // earlier saved choices fall back to false.
        return prefs.getBoolean(context.getString(R.string.pref_hide_icon), false);
    }

    public static boolean isShakeStopEnabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(context.getString(R.string.pref_shake_stop), false);
    }

    public static boolean isOpenMapOnStart(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(context.getString(R.string.pref_open_maps), false);
    }

    public static boolean isNoGpsModeEnabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(context.getString(R.string.pref_no_gps_mode), false);
    }

    public static boolean isStartOnBootEnabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(context.getString(R.string.pref_start_boot), false);
    }

    public static boolean isMockCheckSkipped(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(context.getString(R.string.pref_mock_check_skip), false);
    }
}
