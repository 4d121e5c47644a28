/*
 * Holds one skin's data along with the static network calls that load skins from, and report
 * events to, the remote API. Every request is a POST sent through App's shared request queue, with
 * a key parameter in its body. The fetch methods cache each raw answer that parses in SkinCache
 * and, on a network error, parse the cached copy instead. Results reach callers only through the
 * callback, which the parse helpers invoke themselves. The increment methods send their request
 * and ignore the outcome, and instances travel between components as Parcelables whose write and
 * read orders must match.
 */
package com.tormedor.girlsskins.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.tormedor.girlsskins.App;
import com.tormedor.girlsskins.util.SkinCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Skin implements Parcelable {

    /**
     * Set from the JSON "id". The fragment looks up favorites and recorded downloads by this
     * value.
     */
    private String skinId;
    private int videoAdFlag;
    private String modelName;
    private String modelPath;
    private String previewUrl;
    /**
     * Not read from JSON, so it stays 0 unless set, but it is carried through the Parcel.
     */
    private int sortOrder;
    /**
     * The counts are kept as the strings the JSON gave, so they can be set on text views directly.
     */
    private String views;
    private String uploads;
    private String favorite;

    public Skin(){}

    public Skin(JSONObject skinObject) {

        try {
            // Keys are read in this order, and the first missing or mistyped one throws. That
            // field and every later one keep null or 0, and because the exception is only printed,
            // a partial skin is still returned. Worked example: an object without "views" gets its
            // id, videoAd and model set, while views, uploads, favorite, modelPath and previewUrl
            // stay null.
            this.setSkinId(skinObject.getString("id"));
            this.setVideoAdFlag(skinObject.getInt("videoAd"));
            this.setModelName(skinObject.getString("model"));
            this.setViews(skinObject.getString("views"));
            this.setUploads(skinObject.getString("uploads"));
            this.setFavorite(skinObject.getString("favorite"));
            this.setModelPath(skinObject.getString("modelPath"));
            this.setPreviewUrl(skinObject.getString("imgPreview"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one order without
     * the other scrambles every field after the change.
     */
    private Skin(Parcel in) {
        this.skinId = in.readString();
       this.videoAdFlag = in.readInt();
        this.modelName =  in.readString();
        this.views = in.readString();
        this.uploads = in.readString();
        this.favorite = in.readString();
        this.modelPath =  in.readString();
        this.previewUrl =  in.readString();
        this.sortOrder = in.readInt();
    }



    //CREATOR field that generates instances of your Parcelable class from a Parcel
    public static final Creator<Skin> CREATOR = new Creator<Skin>() {
        // Used by the platform when a Skin is read back from a Parcel, for example the fragment's
        // "skinObj" argument.
        public Skin createFromParcel(Parcel parcelIn) {
            return new Skin(parcelIn);
        }

        public Skin[] newArray(int size) {
            return new Skin[size];
        }
    };


    /**
     * The response and any error are both ignored. The request goes through the app's one queue.
     */
    public static void incrementDownloads(Context context, String skinId) {

        // The id is appended to the query string as is, while the key travels in the POST body
        // through getParams.
        RequestQueue queue = App.getRequestQueue(context);
        String url = "https://skins.example/api_girls?incr_downloads&id=" + skinId;

        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
        // Both listeners are empty, so the caller learns nothing about success or failure.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, responseListener, errorListener) {

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("key", "YOUR_API_KEY");
                return params;
            }

        };

        queue.add(stringRequest);
    }

    /**
     * A raw response that parses is cached under the request URL. On a network error the cached
     * copy for that URL is parsed instead. Only when no copy exists does the callback get a null
     * skin with the error.
     */
    public static void fetchSkin(Context context, String skinId, final SkinLoadCallback callback) {

        RequestQueue queue = App.getRequestQueue(context);
        // The full URL, id included, is also the cache key, so each skin id has its own cached
        // answer.
        final String url = "https://skins.example/api_girls?skin_id=" + skinId;

        final SkinCache cache = new SkinCache(context);

        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                // Only a response that parses is cached, so the next network failure replays the
                // last good one.
                if (parseSkin(response, callback)) {
                    // The write comes after the callback, because parseSkin delivers the skin
                    // before it returns true.
                    cache.put(url, response);
                }

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                String cachedResponse = cache.get(url);

                if ( cachedResponse != null ) {
                    // If this cached copy fails to parse, the callback receives a ParseError
                    // rather than the original network error.
                    parseSkin(cachedResponse, callback);
                }   else {
                    // Skin is null - network failed and no cache
                    callback.onSkinLoaded(null, error);
                }

            }
        };
        // Volley calls getParams to build the form body of this POST; the key is its only
        // parameter.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, responseListener, errorListener) {

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("key", "YOUR_API_KEY");
                return params;
            }

        };

        queue.add(stringRequest);


        }

    /**
     * Only the first element of SKIN_DATA is used. An answer that can't be read, such as an empty
     * array, gives the callback a null skin with a ParseError. Returns whether it was read.
     */
    private static boolean parseSkin(String response, SkinLoadCallback callback){
        try {
            // Each of these steps throws JSONException on bad input: text that is not a JSON
            // object, no SKIN_DATA array, or no object at index 0. All three cases land in the
            // catch.
            JSONObject jsonObjectMain = new JSONObject(response);

            JSONArray skinsArray = jsonObjectMain.getJSONArray("SKIN_DATA");

            JSONObject skinObject = skinsArray.getJSONObject(0);

            // The skin may be partial or lack an id without any exception. That still counts as
            // read, so the answer is cached.
            Skin skin = new Skin(skinObject);

            callback.onSkinLoaded(skin, null);
            return true;

        } catch (JSONException e) {

            e.printStackTrace();
            // The callback runs once per parse, either here or in the try block.
            callback.onSkinLoaded(null, new ParseError(e));
            return false;

        }
    }

    /**
     * Follows the same cache-then-fallback flow as fetchSkin, with the caller's URL serving as
     * both the request and the cache key. Different list URLs therefore keep separate cached
     * answers.
     */
    public static void fetchSkins(Context context, String url, final SkinListCallback callback) {

        RequestQueue queue = App.getRequestQueue(context);

        final SkinCache cache = new SkinCache(context);

        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (parseSkins(response, callback)) {
                    // The write comes after parseSkins has already delivered the list.
                    cache.put(url, response);
                }

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                String cachedResponse = cache.get(url);

                if ( cachedResponse != null ) {
                    parseSkins(cachedResponse, callback);
                }   else {
                    // Skin is null - network failed and no cache
                    callback.onSkinsLoaded(null, error);
                }

            }
        };

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, responseListener, errorListener) {

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("key", "YOUR_API_KEY");
                return params;
            }

        };

        queue.add(stringRequest);

    }

    /**
     * The ids go in the POST body and, after the URL, in the cache key, so each set of ids has its
     * own cached answer.
     */
    public static void fetchSkinsByIds(Context context, String url, String csvIds, final SkinListCallback callback) {

        RequestQueue queue = App.getRequestQueue(context);

        final SkinCache cache = new SkinCache(context);
        // Worked example: url "u" with ids "3,7" gives the cache key "u&ids=3,7", while the
        // request itself still goes to "u" with the ids in its body.
        final String cacheKey = url + "&ids=" + csvIds;

        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                if (parseSkins(response, callback)) {
                    cache.put(cacheKey, response);
                }

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                String cachedResponse = cache.get(cacheKey);

                if ( cachedResponse != null ) {
                    parseSkins(cachedResponse, callback);
                }   else {
                    // Skin is null - network failed and no cache
                    callback.onSkinsLoaded(null, error);
                }

            }
        };

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, responseListener, errorListener) {

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("key", "YOUR_API_KEY");
                // csvIds is the method argument captured by this request; the body carries both
                // key and ids.
                params.put("ids", csvIds);
                return params;
            }

        };

        queue.add(stringRequest);

    }

    /**
     * An answer that can't be read, or one element that is not an object, gives the callback a
     * null list with a ParseError. An empty SKIN_DATA yields an empty list with no error. Returns
     * whether it was read.
     */
    private static boolean parseSkins(String response, SkinListCallback callback){
        try {

            JSONObject jsonObjectMain = new JSONObject(response);

            JSONArray skins = jsonObjectMain.getJSONArray("SKIN_DATA");

            // Parse JSON array into skin list

            List<Skin> skinItemList = new ArrayList<>();

            // Each object becomes a Skin even when some of its fields are missing, so the list can
            // hold partial skins in array order.
            for (int i = 0; i < skins.length(); i++) {

                // An element that is not an object throws here and aborts the whole list, dropping
                // the skins parsed before it.
                JSONObject obj = skins.getJSONObject(i);

                Skin skin = new Skin(obj);

                skinItemList.add(skin);

            }

            callback.onSkinsLoaded(skinItemList,null);
            return true;

        } catch (JSONException e) {

            e.printStackTrace();
            callback.onSkinsLoaded(null, new ParseError(e));
            return false;

        }
    }

    /**
     * Same send-and-ignore POST as incrementDownloads, for one id's view count.
     */
    public static void incrementViews(Context context, String skinId) {

        RequestQueue queue = App.getRequestQueue(context);
        String url = "https://skins.example/api_girls?incr_view&id=" + skinId;

        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, responseListener, errorListener) {

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("key", "YOUR_API_KEY");
                return params;
            }

        };

        queue.add(stringRequest);
    }

    /**
     * Interface that alerts listener when remote data fetching is complete
     */
    public interface SkinListCallback {
        /**
         * skins is null exactly when error is set; an empty list comes with a null error.
         */
        void onSkinsLoaded(List<Skin> skins, VolleyError error);
    }

    /**
     * Called either with a skin and a null error, or with a null skin and the network or parse
     * error.
     */
    public interface SkinLoadCallback {
        void onSkinLoaded(Skin skin, VolleyError error);
    }

    /**
     * The fragment calls this when a skin is added to favorites; removing a favorite sends
     * nothing.
     */
    public static void incrementFavorite(Context context, String skinId) {
        RequestQueue queue = App.getRequestQueue(context);
        String url = "https://skins.example/api_girls?incr_favorite&id=" + skinId;

        Response.Listener<String> responseListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        };
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, responseListener, errorListener) {

            @Override
            protected Map<String, String> getParams() {
                HashMap<String, String> params = new HashMap<>();
                params.put("key", "YOUR_API_KEY");
                return params;
            }

        };

        queue.add(stringRequest);
    }


    /**
     * The Parcel holds only strings and ints, no file descriptors, so no content flags are set.
     */
    public int describeContents() {
        return 0;
    }

    /**
     * A method that's responsible for object serialization into Parcel
     *
     * @param dest A destination Parcel object
     * @param flags An additional flags for object serialization
     */
    public void writeToParcel(Parcel dest, int flags) {
        // This order defines the Parcel layout that Skin(Parcel) reads back; adding a field means
        // adding it to both at the same position.
        dest.writeString(this.skinId);
        dest.writeInt(this.videoAdFlag);
        dest.writeString(this.modelName);
        dest.writeString(this.views);
        dest.writeString(this.uploads);
        dest.writeString(this.favorite);
        dest.writeString(this.modelPath);
        dest.writeString(this.previewUrl);
        dest.writeInt(this.sortOrder);
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getSortOrder(){
        return this.sortOrder;
    }

    public void setFavorite(String favorite) {
        this.favorite = favorite;
    }

    public String getFavorite() {
        return this.favorite;
    }

    public void setVideoAdFlag(int videoAdFlag) {
        this.videoAdFlag = videoAdFlag;
    }

    public int getVideoAdFlag() {
        return this.videoAdFlag;
    }

    public void setSkinId(String skinId) {
        this.skinId = skinId;
    }

    public String getSkinId() {
        return this.skinId;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getModelName() { return this.modelName; }

    public void setModelPath(String modelPath) {
        this.modelPath = modelPath;
    }

    public String getModelPath() { return this.modelPath; }

    public void setPreviewUrl(String previewUrl) {
        this.previewUrl = previewUrl;
    }

    public String getPreviewUrl() { return this.previewUrl; }


    public void setViews(String views) {
        this.views = views;
    }

    public String getViews() { return this.views; }

    public void setUploads(String uploads) {
        this.uploads = uploads;
    }

    public String getUploads() { return this.uploads; }

}
