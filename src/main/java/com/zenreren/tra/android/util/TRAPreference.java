package com.zenreren.tra.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The second app's settings, kept in SharedPreferences.
 */
public class TRAPreference {

    private static final String PREF_NAME = "TRAPreference";

    private final Context mContext;

    /**
     * The preferences are opened on each call, not here: PreActivity creates this in its
     * constructor, before the activity has a base context.
     */
    public TRAPreference(Context context) {
        mContext = context;
    }

    private SharedPreferences getPref() {
        return mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        getPref().edit().putString(key, value).apply();
    }

    public void put(String key, boolean value) {
        getPref().edit().putBoolean(key, value).apply();
    }

    public String getValue(String key, String defValue) {
        return getPref().getString(key, defValue);
    }

    public boolean getValue(String key, boolean defValue) {
        return getPref().getBoolean(key, defValue);
    }
}
