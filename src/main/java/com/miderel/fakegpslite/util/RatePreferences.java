/*
 * Stores a "rate" flag as true in a private preferences file of its own, separate from the default
 * preferences that Prefs reads.
 */
package com.miderel.fakegpslite.util;

import android.content.Context;
import android.content.SharedPreferences;

public class RatePreferences {

    public static void markRated(Context activity) {
        SharedPreferences.Editor editor = getPreferences(activity).edit();
        editor.putBoolean("rate", true);
        // apply writes to disk in the background, while later reads in this process already see
        // the new value.
        editor.apply();
    }

    private static SharedPreferences getPreferences(Context activity) {
        return activity.getSharedPreferences("m_preferences", Context.MODE_PRIVATE);
    }
}
