/*
 * Drives one Activity's rewarded video ad and interstitial ad. showRewardedAd records the reward
 * key and callback, then shows the video if it is loaded. Otherwise it shows a snackbar and starts
 * a load that shows the video on arrival. Listener events settle the outcome: onRewarded marks the
 * view as earned, and on close either updateVideoCount or a failure result reaches the callback.
 * registerListener must be called first, or none of these events reach this object. Watched videos
 * are counted in App fields and persisted, with a 24-hour lock once RemoteConfig.maxVideos is
 * reached. maybeShowInterstitial paces interstitials using the shared RemoteConfig counters.
 */
package com.tormedor.girlsskins.ads;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.material.snackbar.Snackbar;
import com.tormedor.girlsskins.App;
import com.tormedor.girlsskins.R;

import java.util.HashMap;

public class RewardedAdController implements RewardedVideoAdListener {
    private String rewardKey;
    private boolean rewarded;
    private InterstitialAd interstitialAd;
    private RewardedVideoAd rewardedVideoAd;
    private AdCallback callback;
    private SharedPreferences prefs;
    private Activity activity;
    private boolean showWhenLoaded;

    public RewardedAdController(Activity activity) {
        rewarded = false;
        showWhenLoaded = false;
        this.activity = activity;
        prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(activity);
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        // Reloading as soon as an interstitial closes keeps one ready for the next
        // maybeShowInterstitial threshold.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitial();
            }
        });
    }

    /**
     * callback is assigned only in showRewardedAd, so this must run after that call.
     */
    private void notifyCallback(boolean success) {
        callback.onResult(success);
    }


    /**
     * With maxVideos 5 and a count starting at 0, the first four videos raise the count to 1–4 and
     * record the reward key. The fifth raises it to 5, which fails the check, so the count becomes
     * -1, the next session is set a day ahead, and all rewarded items are cleared. The callback
     * receives true in both branches.
     */
    private void updateVideoCount() {
        SharedPreferences.Editor editor = prefs.edit();
        App.videoAdCount += 1;
        if(App.videoAdCount < RemoteConfig.maxVideos) App.rewardedItems.put(rewardKey, null);
        else {
            // Daily limit reached: lock videos for the next 24 hours
            App.videoAdCount = -1;
            App.nextVideoSession = System.currentTimeMillis() + DateUtils.DAY_IN_MILLIS;
            editor.putLong("next_video_session", App.nextVideoSession).apply();
            App.rewardedItems = new HashMap<>();
        }
        // Rewarded items and the count are saved in both branches, so the lock and the reset
        // survive a restart.
        App.saveRewardedItems(activity);
        editor.putInt("video_ad_count", App.videoAdCount).apply();
        notifyCallback(true);
    }

    private void loadRewardedVideo() {
        AdRequest adRequest = new AdRequest.Builder().build();
        rewardedVideoAd.loadAd("YOUR_REWARDED_AD_UNIT_ID", adRequest);
    }

    public void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    public void destroy(Activity activity) {
        rewardedVideoAd.destroy(activity);
    }

    /**
     * Each call replaces the previous reward key and callback, so only the latest request receives
     * a result.
     */
    public void showRewardedAd(View coordinatorLayout, String reward, AdCallback callback) {
        rewardKey = reward;
        this.callback = callback;
    if (rewardedVideoAd.isLoaded()) {
        rewardedVideoAd.show();
    } else {
        Snackbar snack = Snackbar.make(coordinatorLayout, R.string.loading_video, Snackbar.LENGTH_LONG);
        snack.setAction("Action", null);
        snack.show();
        // onRewardedVideoAdLoaded reads this flag and clears it, so only a load started here is
        // shown automatically.
        showWhenLoaded = true;
        loadRewardedVideo();
    }
    }

    public void registerListener() {
        rewardedVideoAd.setRewardedVideoAdListener(this);
    }

    public void pause(Activity activity) {
        rewardedVideoAd.pause(activity);
    }

    /**
     * Starting from a config value of 3 with adShowAt 5, the second call reaches 5. If an ad is
     * loaded it is shown and the counter resets to 0. If not, the counter stays at or above the
     * threshold, so every later call tries again and starts another load.
     */
    public void maybeShowInterstitial() {
        RemoteConfig.adCount++;
        if (RemoteConfig.adCount >= RemoteConfig.adShowAt) {
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                RemoteConfig.adCount = 0;
            }
            loadInterstitial();
        }
    }

    public void resume(Activity activity) {
        rewardedVideoAd.resume(activity);
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        rewarded = true;
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // rewarded is cleared after each close, so the next video starts unearned.
        if(rewarded) updateVideoCount();
        else notifyCallback(false);
        rewarded = false;
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        Toast.makeText(activity, R.string.video_load_fail, Toast.LENGTH_LONG).show();
        // A failed load is treated like a finished video: it counts toward the limit and the
        // callback receives true.
        updateVideoCount();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        // Loads that showRewardedAd did not ask for are kept ready, not shown.
        if(showWhenLoaded) rewardedVideoAd.show();
        showWhenLoaded = false;
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    /**
     * Receives true when a reward was granted or counted, and false when the video closed
     * unearned.
     */
    public interface AdCallback {
        void onResult(boolean success);
    }
}
