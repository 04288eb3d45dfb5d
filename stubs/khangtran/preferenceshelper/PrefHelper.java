package khangtran.preferenceshelper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Replacement for the unserved preferences-helper library: one process-wide SharedPreferences
 * file, opened by initHelper, read and written through static typed accessors. Values are
 * committed to the file, so they outlive the app's restart.
 */
public class PrefHelper {
    private static SharedPreferences preferences;

    public static void initHelper(Context context, String name) {
        preferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static int getIntVal(String key) {
        return getIntVal(key, 0);
    }

    public static int getIntVal(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public static long getLongVal(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public static String getStringVal(String key) {
        return getStringVal(key, "");
    }

    public static String getStringVal(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public static boolean getBooleanVal(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public static void setVal(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public static void setVal(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }

    public static void setVal(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public static void setVal(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }
}
