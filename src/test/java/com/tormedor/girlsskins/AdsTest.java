/*
 * Drives MainActivity against the stub server that AppTest provides. The tests check that the
 * banner waits for the age and that interstitials follow the tap cadence. They check that locked
 * skins need a video and stay unlocked in preferences, that the daily video limit locks and then
 * resets, and how favorites and config flags change the locks. They also check the rating card's
 * feedback email. Changes to server.config are undone in finally blocks.
 */
package com.tormedor.girlsskins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormedor.girlsskins.activity_main.MainActivity;
import com.tormedor.girlsskins.activity_skin_details.SkinDetailsActivity;
import com.tormedor.girlsskins.model.Skin;
import com.tormedor.girlsskins.util.FavoriteDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** Banner, interstitial cadence, locked skins and their videos, the rating prompt. */
@Config(qualifiers = "h2000dp")
public class AdsTest extends AppTest {

    /**
     * A VISIBLE badge marks a skin that still needs a video, as the tests below read it.
     */
    private static View badge(RecyclerView list, String id) {
        return card(list, id).findViewById(R.id.adLayout);
    }

    private static void tap(RecyclerView list, String id) {
        // Settling after the click puts the started activity and any dialog in place before the
        // asserts.
        card(list, id).findViewById(R.id.relativeLayout).performClick();
        settle();
    }

    private static RecyclerView list(ActivityController<MainActivity> controller) {
        return controller.get().findViewById(R.id.recycler_view);
    }

    /** Back from details: the list rebinds. */
    private static void comeBack(ActivityController<MainActivity> controller) {
        // Pause followed by resume is how these tests return from the details screen.
        controller.pause().resume();
        settle();
    }

    @Test
    public void afterTheAgeTheBannerLoadsAndInterstitialsFollowTheCadence() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        // An adult age, after which the banner is expected.
        answer(ageDialog(activity), "30");
        LinearLayout ads = activity.findViewById(R.id.adsContainer);
        assertTrue(shows(ads, "Ad: "));

        RecyclerView list = activity.findViewById(R.id.recycler_view);
        awaitPage(list);
        // Dialogs are compared by identity: a new latest dialog means an interstitial opened.
        Dialog before = ShadowDialog.getLatestDialog();
        tap(list, "130");
        tap(list, "130");
        // Two taps on skin 130, which is not locked, open no dialog; the third tap shows the
        // interstitial.
        assertEquals(before, ShadowDialog.getLatestDialog());
        tap(list, "130");
        Dialog interstitial = ShadowDialog.getLatestDialog();
        assertNotEquals(before, interstitial);
        assertTrue(interstitial.isShowing());
        assertTrue(shows(interstitial.getWindow().getDecorView(), "Interstitial ad"));
        // The details screen is still started along with the interstitial.
        assertEquals(SkinDetailsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLockedSkinOpensAfterItsVideoAndStaysUnlockedAfterARestart() {
        ageGiven(30);
        ActivityController<MainActivity> controller = launchMain();
        RecyclerView list = list(controller);
        // Skin 129 starts locked and skin 130 does not.
        assertEquals(View.VISIBLE, badge(list, "129").getVisibility());
        assertEquals(View.INVISIBLE, badge(list, "130").getVisibility());
        tap(list, "129");
        Intent details = shadowOf(controller.get()).getNextStartedActivity();
        // The details intent carries the list with the tapped skin first.
        ArrayList<Skin> skins = details.getParcelableArrayListExtra("listOfSkins");
        assertEquals("129", skins.get(0).getSkinId());
        comeBack(controller);
        assertEquals(View.INVISIBLE, badge(list, "129").getVisibility());

        // Clearing the map and rerunning onCreate shows that the unlock was read back from
        // preferences.
        App.rewardedItems.clear();
        ((App) context()).onCreate();
        assertEquals(View.INVISIBLE, badge(list(launchMain()), "129").getVisibility());
    }

    @Test
    public void afterTheDailyLimitTheBadgesGoUntilTheResetTime() {
        // A limit of one video a day, so the first video reaches it.
        server.config.put("maxVideos", "1");
        try {
            ageGiven(30);
            refetchConfig();
            ActivityController<MainActivity> controller = launchMain();
            RecyclerView list = list(controller);
            tap(list, "129");
            assertTrue(shadowOf(controller.get()).getNextStartedActivity() != null);
            comeBack(controller);
            // -1 marks the lock, and the reset time lies more than 23 hours ahead.
            assertEquals(-1, App.videoAdCount);
            assertTrue(App.nextVideoSession > System.currentTimeMillis() + 23 * 3600_000L);
            // While locked out, skin 125 shows no badge.
            assertEquals(View.INVISIBLE, badge(list, "125").getVisibility());

            // The reset time is moved into the past; the next tap, on the unlocked skin 130, sets
            // the count back to 0 and brings the badges back.
            App.nextVideoSession = System.currentTimeMillis() - 1;
            tap(list, "130");
            assertEquals(0, App.videoAdCount);
            assertEquals(View.VISIBLE, badge(list, "125").getVisibility());
        } finally {
            server.config.put("maxVideos", "3");
        }
    }

    @Test
    public void aFavoriteLockedSkinIsFreeUnlessTheConfigAsksForVideos() {
        ageGiven(30);
        // Skin 129 is stored as a favorite before the activity starts.
        new FavoriteDatabase(context()).addFavorite(ListsTest.skin(129));
        ActivityController<MainActivity> controller = launchMain();
        assertEquals(View.INVISIBLE, badge(list(controller), "129").getVisibility());
        assertEquals(View.VISIBLE, badge(list(controller), "125").getVisibility());
        // vidInFavs makes favorites need videos again; the refetch and a resume apply it.
        server.config.put("vidInFavs", "true");
        try {
            refetchConfig();
            comeBack(controller);
            assertEquals(View.VISIBLE, badge(list(controller), "129").getVisibility());
        } finally {
            server.config.put("vidInFavs", "false");
        }
    }

    @Test
    public void theRatingCardFollowsThePromptAndCriticismGoesByEmail() {
        ageGiven(30);
        MainActivity activity = launchMain().get();
        View card = activity.findViewById(R.id.appiraterCard);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertTrue(shows(card, "Enjoying"));
        View no = null;
        // The No button is found by its text among the card's touchable views.
        for (View v : card.getTouchables()) if (v instanceof TextView && ((TextView) v).getText().toString().equals("No")) no = v;
        // No hides the card and opens an email through the feedback collector that App gives
        // Amplify.
        no.performClick();
        assertEquals(View.GONE, card.getVisibility());
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("Girls Skins Android App Feedback", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(activity.getString(R.string.feedback_email), email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // A later launch does not show the card again.
        assertFalse(launchMain().get().findViewById(R.id.appiraterCard).getVisibility() == View.VISIBLE);
    }
}
