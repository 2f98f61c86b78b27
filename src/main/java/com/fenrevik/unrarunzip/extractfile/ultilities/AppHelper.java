package com.fenrevik.unrarunzip.extractfile.ultilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

import com.fenrevik.unrarunzip.extractfile.R;

/**
 * One store of settings over the default SharedPreferences. init may be called any number of
 * times and from any thread; it keeps only the application context's preferences.
 */
public enum AppHelper {
    INSTANCE;

    private volatile SharedPreferences preferences;

    public void init(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /** A dialog builder in the dark or light dialog style, as pref_theme says. */
    public AlertDialog.Builder createDialogBuilder(Context context) {
        init(context);
        int style = getInt("pref_theme", 0) == 1 ? R.style.Theme_AppCompat_Dialog_Alert
                : R.style.Theme_AppCompat_Light_Dialog_Alert;
        return new AlertDialog.Builder(context, style);
    }
}
