/*
 * Stores response strings in a private preferences file keyed by the full URL, so a later put for
 * the same URL replaces the earlier one.
 */
package com.tormedor.girlsskins.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The last good server response for each URL, kept on the device.
 */
public class SkinCache {
    private final SharedPreferences store;

    public SkinCache(Context context) {
        store = context.getSharedPreferences("skin_cache", Context.MODE_PRIVATE);
    }

    public void put(String url, String response) {
        // apply writes asynchronously, but get reads the new value at once.
        store.edit().putString(url, response).apply();
    }

    /** Null when nothing is cached for the URL. */
    public String get(String url) {
        return store.getString(url, null);
    }
}
