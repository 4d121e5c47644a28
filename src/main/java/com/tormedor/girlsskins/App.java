/*
 * Loads the age, the ad rating, the video-limit state and the rewarded ids from the default
 * preferences into static fields when the process starts. It then starts the config fetch and the
 * rating prompt, and resends the age if needed. Activities and dialogs read and change these
 * statics directly. getRequestQueue hands every caller the one Volley queue stored on the App
 * instance, and saveRewardedItems writes the rewarded ids back.
 */
package com.tormedor.girlsskins;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.github.stkent.amplify.tracking.Amplify;
import com.tormedor.girlsskins.ads.RemoteConfig;
import com.tormedor.girlsskins.feedback.FeedbackReporter;
import com.tormedor.girlsskins.util.AdConsentHelper;
import com.tormedor.girlsskins.util.FavoriteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's shared state, loaded from the default preferences on start.
 */
public class App extends Application {

    /** The age the user confirmed in the age dialog; 0 until it has been asked. */
    public static int ageConsent;
    /** The ad content rating (G, PG, T or MA) that the age gave. */
    public static String contentRating = "G";
    /** True once the server has received the age. */
    public static boolean ageChecked;
    /** 0 latest, 1 views, 2 favorites. */
    public static int sortMode;
    /** Rewarded videos watched today, or -1 while videos are locked until nextVideoSession. */
    public static int videoAdCount;
    /**
     * Epoch milliseconds, which the tests compare with System.currentTimeMillis(); it is 0 with
     * fresh preferences.
     */
    public static long nextVideoSession;
    /** Ids of the skins unlocked by a rewarded video, as keys. */
    public static HashMap<String, String> rewardedItems = new HashMap<>();
    /** Ids of the skins stored as favorites, as keys. */
    public static HashMap<String, String> favoriteIds = new HashMap<>();
    /** Ids whose download was already counted on the server. */
    public static ArrayList<String> downloadedSkinIds = new ArrayList<>();

    /**
     * Null until the first getRequestQueue call.
     */
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        ageConsent = prefs.getInt("age", 0);
        contentRating = prefs.getString("content_rating", "G");
        ageChecked = prefs.getBoolean("age_checked", false);
        videoAdCount = prefs.getInt("video_ad_count", 0);
        nextVideoSession = prefs.getLong("next_video_session", 0);
        // These are new maps rather than cleared ones, so rerunning onCreate, as the tests do,
        // starts from stored state only; the values are null because only the keys are read.
        rewardedItems = new HashMap<>();
        for (String id : prefs.getStringSet("rewarded_items", new HashSet<String>())) {
            rewardedItems.put(id, null);
        }
        favoriteIds = new HashMap<>();
        // favoriteIds is emptied just before FavoriteDatabase.cacheAllIds runs.
        new FavoriteDatabase(this).cacheAllIds();

        RemoteConfig.fetchConfig(this);
        Amplify.initSharedInstance(this)
                .setCriticalFeedbackCollectors(new FeedbackReporter(getString(R.string.feedback_email)));

        // An age that never reached the server is sent again.
        if (ageConsent != 0 && !ageChecked) {
            AdConsentHelper.reportAge(this, ageConsent);
        }
    }

    /** The app's one Volley queue, started on first use; every request goes through it. */
    public static synchronized RequestQueue getRequestQueue(Context context) {
        App app = (App) context.getApplicationContext();
        if (app.requestQueue == null) {
            app.requestQueue = Volley.newRequestQueue(app);
        }
        return app.requestQueue;
    }

    public static void saveRewardedItems(Context context) {
        // The keys are copied into a new set before the write; the values are dropped, and
        // onCreate restores them as null.
        Set<String> ids = new HashSet<>(rewardedItems.keySet());
        PreferenceManager.getDefaultSharedPreferences(context).edit().putStringSet("rewarded_items", ids).apply();
    }
}
