/*
 * Checks two things the app gets from the test server: the privacy screen and the remote config.
 * The privacy screen shows the server's page as HTML data that uses a font from the app's assets,
 * and once the server is stopped it falls back to the bundled asset page. The remote config's
 * values are written to the default shared preferences and the RemoteConfig statics, and an
 * offline fetch reads the saved values back. Both tests stop or change the server, so each ends in
 * a finally block that calls ListsTest.restart, keeping the state that later tests see out of
 * their results.
 */
package com.tormedor.girlsskins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;

import com.tormedor.girlsskins.ads.RemoteConfig;
import com.tormedor.girlsskins.privacy.PrivacyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.InputStream;

/** The privacy page and the remote config. */
public class ServerPagesTest extends AppTest {

    @Test
    public void privacyShowsTheServersPageElseTheBundledOne() throws Exception {
        PrivacyActivity online = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        View card = online.findViewById(R.id.privacyCard);
        // The card's visibility is the signal that loading has ended, so the page is read only
        // after await reports the card visible.
        assertTrue(await(() -> card.getVisibility() == View.VISIBLE));
        // The server's page reaches the WebView through loadDataWithBaseURL, so the shadow's last
        // data holds the server's HTML.
        String page = shadowOf((WebView) online.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(page.contains("server's privacy policy"));
        assertTrue(page.contains("file:///android_asset/myfonts/Roboto-Regular.ttf"));
        // Opening the font proves that the asset path named in the page exists and is not empty.
        try (InputStream font = online.getAssets().open("myfonts/Roboto-Regular.ttf")) {
            assertTrue(font.available() > 0);
        }

        // With the server stopped the activity must take its fallback branch.
        server.stop();
        try {
            PrivacyActivity offline = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
            assertTrue(await(() -> offline.findViewById(R.id.privacyCard).getVisibility() == View.VISIBLE));
            // Offline the page is loaded by URL from the assets, not passed in as data, so
            // getLastLoadedUrl is the check here.
            assertEquals("file:///android_asset/privacy.html", shadowOf((WebView) offline.findViewById(R.id.webView)).getLastLoadedUrl());
            try (InputStream bundled = offline.getAssets().open("privacy.html")) {
                assertTrue(new String(bundled.readAllBytes()).contains("Privacy policy"));
            }
        } finally {
            // Runs in finally, so later tests get the state from ListsTest.restart even when an
            // assertion above fails.
            ListsTest.restart();
        }
    }

    @Test
    public void theRemoteConfigIsSavedAndUsed() {
        // The server's keys differ from the saved ones: adShowAt is saved as AD_SHOW_AT,
        // natChangeAt as NAT_CHANGE and vidInFavs as REWARD_IN_FAVS.
        server.config.put("id", "3");
        server.config.put("adShowAt", "4");
        server.config.put("natChangeAt", "6");
        server.config.put("maxVideos", "2");
        server.config.put("vidInFavs", "true");
        try {
            refetchConfig();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context());
            assertEquals(3, prefs.getInt("ID", 0));
            assertEquals(4, prefs.getInt("AD_SHOW_AT", 0));
            assertEquals(6, prefs.getInt("NAT_CHANGE", 0));
            assertEquals(2, prefs.getInt("MAX_VIDEOS", 0));
            assertTrue(prefs.getBoolean("REWARD_IN_FAVS", false));
            assertEquals(6, RemoteConfig.natChangeAt);
            assertEquals(2, RemoteConfig.maxVideos);
            assertTrue(RemoteConfig.rewardInFavs);

            // Offline the saved values are used.
            server.stop();
            // Setting 5 before the offline fetch shows that the fetch restores the saved 2, rather
            // than leaving the field unchanged.
            RemoteConfig.maxVideos = 5;
            RemoteConfig.fetchConfig(context());
            settle();
            assertEquals(2, RemoteConfig.maxVideos);
            // App id 3 forces the MA rating whatever the age.
            assertEquals("MA", com.tormedor.girlsskins.util.AdConsentHelper.buildRequestConfiguration(10).getMaxAdContentRating());
        } finally {
            // Overwrites all five keys with id 2, 3, 3, 3 and false before the restart, so this
            // test's values never reach later tests.
            server.config.put("id", "2");
            server.config.put("adShowAt", "3");
            server.config.put("natChangeAt", "3");
            server.config.put("maxVideos", "3");
            server.config.put("vidInFavs", "false");
            ListsTest.restart();
        }
    }
}
