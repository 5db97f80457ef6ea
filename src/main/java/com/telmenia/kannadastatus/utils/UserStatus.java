/*
 * Reads the share prefix from the default SharedPreferences of the given context.
 */
package com.telmenia.kannadastatus.utils;

import android.content.Context;
import android.preference.PreferenceManager;

import com.telmenia.kannadastatus.R;

/**
 * The app's settings, kept in its default SharedPreferences.
 */
public class UserStatus {

    private final Context context;

    private UserStatus(Context context) {
        this.context = context;
    }

    /**
     * Each call returns a fresh wrapper and nothing is cached, so every read sees the value stored
     * last.
     */
    public static UserStatus getConfig(Context context) {
        return new UserStatus(context);
    }

    /**
     * The text put before the category in every share; the app's name when none is stored.
     */
    public String getSharestring() {
        // The tests store this under the key sharestring and see Kanmani when it is unset.
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString("sharestring", context.getString(R.string.kanmani));
    }
}
