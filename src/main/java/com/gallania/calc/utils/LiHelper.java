package com.gallania.calc.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Remembers when the licence was last validated against the server.
 */
public final class LiHelper {

    private static final String PREF_LAST_LICENCE_VALIDATION = "pref_last_licence_validation";
    /** A validation younger than this is recent: one week. */
    private static final long RECENT_PERIOD_MS = 7L * 24 * 60 * 60 * 1000;

    private LiHelper() {
        //utility class, no instances
    }

    public static boolean isRecentSuccessfulLicencedCheck(Context context) {
        long lastValidation = getPref(context).getLong(PREF_LAST_LICENCE_VALIDATION, 0);
        return System.currentTimeMillis() - lastValidation < RECENT_PERIOD_MS;
    }

    public static void recordLicenceValidation(Context context) {
        getPref(context).edit().putLong(PREF_LAST_LICENCE_VALIDATION, System.currentTimeMillis()).commit();
    }

    private static SharedPreferences getPref(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
