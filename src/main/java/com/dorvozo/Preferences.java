/*
 * Stores values as JSON strings under fixed keys in one private SharedPreferences file.
 * savePreference serializes any object with Gson and commits it. The two getPreference overloads
 * parse the string back, one by class and one by a full generic Type. A missing key gives a null
 * string and so a null result, and any exception while reading or parsing is caught and also
 * yields null.
 */
package com.dorvozo;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.io.Serializable;
import java.lang.reflect.Type;

public class Preferences {

    /**
     * One file holds every key, so clearPreferences removes all of them at once.
     */
    private static final String GLOBAL_PREFERENCE = "global_preference";
    public static final String INSTALLATION = "installation";
    public static final String BUDDY_LIST = "buddy_list";
    public static final String SETTINGS = "settings";

    public static <T extends Serializable> T getPreference(Context context, String key, Class<T> classType) {

        T result = null;

        try {
            String json = getPreference(context).getString(key, null);
            result = new Gson().fromJson(json, classType);

        } catch (Exception e) {
        }

        return result;
    }

    /**
     * For generic values such as ArrayList<Buddy> built from a TypeToken. The result is cast to T
     * without a check.
     */
    public static <T extends Serializable> T getPreference(Context context, String key, Type type) {

        T result = null;

        try {
            String json = getPreference(context).getString(key, null);
            result = new Gson().fromJson(json, type);
        } catch (Exception e) {
        }

        return result;
    }

    public static void savePreference(Context context, String key, Object value) {
        String json = new Gson().toJson(value);
        // commit writes synchronously before returning, and its boolean result is not used.
        getPreference(context).edit().putString(key, json).commit();
    }

    public static boolean exists(Context context, String key) {
        // Only checks that the key is present and does not parse the stored JSON.
        return getPreference(context).contains(key);
    }

    public static void clearPreferences(Context context) {
        getPreference(context).edit().clear().commit();
    }

    private static SharedPreferences getPreference(Context context) {
        return context.getSharedPreferences(GLOBAL_PREFERENCE, Context.MODE_PRIVATE);
    }
}
