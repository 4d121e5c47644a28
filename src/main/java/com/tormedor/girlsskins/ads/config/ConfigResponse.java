/*
 * Parses the configuration reply into plain values; all six keys are required. Each value is read
 * as a string and then converted, so numbers and booleans sent as JSON strings are accepted as
 * well.
 */
package com.tormedor.girlsskins.ads.config;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigResponse {

    private int id, adCount, adShowAt, natChangeAt, maxVideos;
    private boolean vidInFavs;

    /**
     * A missing or mistyped key throws, so that no half-filled config is used.
     */
    public ConfigResponse(JSONObject obj) throws JSONException {
        try {
            // getString also turns a JSON number into its text, so both 5 and "5" parse to 5.
            id = Integer.parseInt(obj.getString("id"));
            adCount = Integer.parseInt(obj.getString("adCount"));
            adShowAt = Integer.parseInt(obj.getString("adShowAt"));
            natChangeAt = Integer.parseInt(obj.getString("natChangeAt"));
            maxVideos = Integer.parseInt(obj.getString("maxVideos"));
            // parseBoolean yields true only for "true", ignoring case; any other text gives false.
            vidInFavs = Boolean.parseBoolean(obj.getString("vidInFavs"));
        } catch (JSONException e) {
            e.printStackTrace();
            throw e;
        }
    }

    public int getAdCount() {
        return adCount;
    }

    public int getAdShowAt() {
        return adShowAt;
    }

    public int getId() {
        return id;
    }

    public int getMaxVideos() {
        return maxVideos;
    }

    public int getNatChangeAt() {
        return natChangeAt;
    }

    public boolean isVidInFavs() {
        return vidInFavs;
    }
}
