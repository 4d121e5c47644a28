/*
 * Starts MainActivity under Robolectric and answers the age dialog through AppTest helpers. It
 * then checks the global MobileAds request configuration, the stored age and the server request. A
 * restart is done by calling App.onCreate again, which reloads the statics from preferences.
 */
package com.tormedor.girlsskins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.tormedor.girlsskins.activity_main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The age dialog: asked on first start and from the menu; the age sets the ads' rating. */
public class AgeDialogTest extends AppTest {

    /**
     * settle lets the first-start age dialog appear before the activity is returned.
     */
    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    private static void assertRating(String rating, int childDirected, int underAgeOfConsent) {
        // MobileAds keeps one process-wide configuration, so this sees what the last confirmed age
        // set.
        RequestConfiguration configuration = MobileAds.getRequestConfiguration();
        assertEquals(rating, configuration.getMaxAdContentRating());
        assertEquals(childDirected, configuration.getTagForChildDirectedTreatment());
        assertEquals(underAgeOfConsent, configuration.getTagForUnderAgeOfConsent());
    }

    @Test
    public void firstStartAsksAndRefusesAnEmptyOrNonNumberAge() {
        MainActivity activity = start();
        AlertDialog dialog = ageDialog(activity);
        assertTrue(dialog.isShowing());
        answer(dialog, "");
        // An empty entry keeps the dialog open and shows the error, and "abc" does the same.
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ageError).getVisibility());
        answer(dialog, "abc");
        assertTrue(dialog.isShowing());
        // A refused entry stores nothing.
        assertEquals(0, App.ageConsent);

        // The menu's age dialog, confirmed before the ads have started.
        shadowOf(activity).clickMenuItem(R.id.action_consent);
        settle();
        answer(ageDialog(activity), "30");
        // 30 gives MA with neither tag set.
        assertRating("MA", 0, 0);
    }

    @Test
    public void ageSetsTheRatingIsReportedAndIsNotAskedAgainAfterARestart() {
        MainActivity activity = start();
        answer(ageDialog(activity), "14");
        // Null once answered, so the same activity does not ask again.
        assertNull(ageDialog(activity));
        // 14 gives T with the under-age tag set but not the child-directed one.
        assertRating("T", 0, 1);
        assertEquals(14, PreferenceManager.getDefaultSharedPreferences(context()).getInt("age", 0));
        // The report is asynchronous, so the test waits for ageChecked.
        assertTrue(await(() -> App.ageChecked));
        assertTrue(requestsContaining("/set_data?age=14") > 0);

        ((App) context()).onCreate();
        assertEquals(14, App.ageConsent);
        assertNull(ageDialog(start()));

        shadowOf(activity).clickMenuItem(R.id.action_consent);
        settle();
        answer(ageDialog(activity), "30");
        assertRating("MA", 0, 0);
    }

    @Test
    public void anAgeThatNeverReachedTheServerIsSentAgainOnStart() {
        // commit writes synchronously, so onCreate reads the age at once.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putInt("age", 20).putBoolean("age_checked", false).commit();
        ((App) context()).onCreate();
        // The resend from onCreate reaches the server.
        assertTrue(await(() -> App.ageChecked));
        assertTrue(requestsContaining("/set_data?age=20") > 0);
        assertNull(ageDialog(start()));
    }

    @Test
    public void appIdOneGivesGWithBothTagsAtAnyAge() {
        // With config id 1 the rating is G and both tags are set even at age 30; the finally block
        // restores id 2.
        server.config.put("id", "1");
        try {
            refetchConfig();
            MainActivity activity = start();
            answer(ageDialog(activity), "30");
            assertRating("G", 1, 1);
        } finally {
            server.config.put("id", "2");
        }
    }
}
