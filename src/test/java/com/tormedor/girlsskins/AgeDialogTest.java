package com.tormedor.girlsskins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.tormedor.girlsskins.activity_main.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The age dialog: asked on first start and from the menu; the age sets the ads' rating. */
public class AgeDialogTest extends AppTest {

    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        return activity;
    }

    private static AlertDialog dialog(MainActivity activity) {
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogAge");
        return fragment == null ? null : (AlertDialog) fragment.getDialog();
    }

    private static void answer(AlertDialog dialog, String age) {
        ((EditText) dialog.findViewById(R.id.ageInput)).setText(age);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static void assertRating(String rating, int childDirected, int underAgeOfConsent) {
        RequestConfiguration configuration = MobileAds.getRequestConfiguration();
        assertEquals(rating, configuration.getMaxAdContentRating());
        assertEquals(childDirected, configuration.getTagForChildDirectedTreatment());
        assertEquals(underAgeOfConsent, configuration.getTagForUnderAgeOfConsent());
    }

    @Test
    public void firstStartAsksAndRefusesAnEmptyOrNonNumberAge() {
        MainActivity activity = start();
        AlertDialog dialog = dialog(activity);
        assertTrue(dialog.isShowing());
        answer(dialog, "");
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ageError).getVisibility());
        answer(dialog, "abc");
        assertTrue(dialog.isShowing());
        assertEquals(0, App.ageConsent);
    }

    @Test
    public void ageSetsTheRatingIsReportedAndIsNotAskedAgainAfterARestart() {
        MainActivity activity = start();
        answer(dialog(activity), "14");
        assertNull(dialog(activity));
        assertRating("T", 0, 1);
        assertEquals(14, PreferenceManager.getDefaultSharedPreferences(context()).getInt("age", 0));
        assertTrue(await(() -> App.ageChecked));
        assertTrue(requestsContaining("/set_data?age=14") > 0);

        ((App) context()).onCreate();
        assertEquals(14, App.ageConsent);
        assertNull(dialog(start()));

        shadowOf(activity).clickMenuItem(R.id.action_consent);
        settle();
        answer(dialog(activity), "30");
        assertRating("MA", 0, 0);
    }

    @Test
    public void anAgeThatNeverReachedTheServerIsSentAgainOnStart() {
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putInt("age", 20).putBoolean("age_checked", false).commit();
        ((App) context()).onCreate();
        assertTrue(await(() -> App.ageChecked));
        assertTrue(requestsContaining("/set_data?age=20") > 0);
        assertNull(dialog(start()));
    }

    @Test
    public void appIdOneGivesGWithBothTagsAtAnyAge() {
        server.config.put("id", "1");
        try {
            refetchConfig();
            MainActivity activity = start();
            answer(dialog(activity), "30");
            assertRating("G", 1, 1);
        } finally {
            server.config.put("id", "2");
        }
    }
}
