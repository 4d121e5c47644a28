/*
 * Loads the ad-pacing settings into static fields that other classes read and change directly; for
 * example, RewardedAdController increments adCount. Values stored in the default SharedPreferences
 * are applied first, so the last known settings take effect at once. A Volley POST then asks the
 * server for fresh values. On a reply that parses, the fields are replaced and written back to
 * preferences. On a network error or a parse failure, the stored values stay in use.
 */
package com.tormedor.girlsskins.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.tormedor.girlsskins.App;
import com.tormedor.girlsskins.ads.config.ConfigResponse;
import com.tormedor.girlsskins.util.AdConsentHelper;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteConfig implements Serializable {

    public static int appId = 1;
    static int adCount = 3;
    static int adShowAt = 5;
    public static int natChangeAt = 5;
    public static int maxVideos = 5;
    public static boolean rewardInFavs = false;

    public static void fetchConfig(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The fallbacks match the field initialisers, so the first run behaves as if nothing had
        // been fetched.
        appId = prefs.getInt("ID", 1);
        adCount = prefs.getInt("AD_COUNT", 3);
        adShowAt = prefs.getInt("AD_SHOW_AT", 5);
        natChangeAt = prefs.getInt("NAT_CHANGE", 5);
        maxVideos = prefs.getInt("MAX_VIDEOS", 5);
        rewardInFavs = prefs.getBoolean("REWARD_IN_FAVS", false);
        // The request is queued and answered later, so code that reads the fields right after this
        // call sees the stored values, not the fetched ones.
        App.getRequestQueue(context).add(new StringRequest(Request.Method.POST, "https://config.example/set_data?app=girls",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject obj = new JSONObject(response);
                            // If a key is missing this throws before any field is assigned, so the
                            // fields are never left half updated.
                            ConfigResponse config = new ConfigResponse(obj);
                            appId = config.getId();
                            adCount = config.getAdCount();
                            adShowAt = config.getAdShowAt();
                            natChangeAt = config.getNatChangeAt();
                            maxVideos = config.getMaxVideos();
                            rewardInFavs = config.isVidInFavs();
                            // A single editor is shared, so each apply() writes every change made
                            // so far, ending with all six keys saved.
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("ID", appId).apply();
                            editor.putInt("AD_COUNT", adCount).apply();
                            editor.putInt("AD_SHOW_AT", adShowAt).apply();
                            editor.putInt("NAT_CHANGE", natChangeAt).apply();
                            editor.putInt("MAX_VIDEOS", maxVideos).apply();
                            editor.putBoolean("REWARD_IN_FAVS", rewardInFavs).apply();
                            // This runs only after a successful parse, and only when
                            // App.ageConsent is positive.
                            if(App.ageConsent > 0) AdConsentHelper.applyContentRating(prefs, App.ageConsent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors are ignored; the stored values stay in use
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The POST body carries one form field, "key".
                params.put("key", "YOUR_API_KEY");
                return params;
            }
        });
    }
}
