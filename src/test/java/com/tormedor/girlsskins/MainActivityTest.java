/*
 * Checks the main screen's navigation. Drawer items swap the list fragment and the toolbar title,
 * help opens the FAQ, and the options menu starts the share, more-apps, rate and privacy screens.
 * Back closes an open drawer first and otherwise asks before leaving. Each test starts from a main
 * screen with the age given and the first page loaded. Started screens are read from the shadow's
 * record of started intents.
 */
package com.tormedor.girlsskins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.tormedor.girlsskins.activity_faq.FaqActivity;
import com.tormedor.girlsskins.activity_main.MainActivity;
import com.tormedor.girlsskins.activity_main.fragment.FavoriteFragment;
import com.tormedor.girlsskins.activity_main.fragment.HomeFragment;
import com.tormedor.girlsskins.activity_main.fragment.RandomFragment;
import com.tormedor.girlsskins.privacy.PrivacyActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's drawer, menu and back key. */
public class MainActivityTest extends AppTest {
    private MainActivity activity;

    @Before
    public void start() {
        ageGiven(30);
        activity = launchMain().get();
    }

    /**
     * Acts on a drawer item as a tap would, then settles so the fragment swap commits.
     */
    private void choose(int drawerItem) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(drawerItem, 0);
        settle();
    }

    @Test
    public void drawerSwapsTheListsWithTheirTitles() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        choose(R.id.nav_my_favorite);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof FavoriteFragment);
        assertEquals("Favorites", toolbar.getTitle().toString());
        choose(R.id.nav_random);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof RandomFragment);
        assertEquals("Random", toolbar.getTitle().toString());
        choose(R.id.nav_home);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof HomeFragment);
        assertEquals("Home", toolbar.getTitle().toString());
    }

    @Test
    public void helpOpensTheFaqAndBackReturns() {
        choose(R.id.nav_help);
        // Takes the started intent from the shadow's record. The FAQ is then launched by hand with
        // that intent.
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(FaqActivity.class.getName(), help.getComponent().getClassName());
        FaqActivity faq = launch(FaqActivity.class, help);
        assertTrue(shows(faq.getWindow().getDecorView(), "How do I use a skin in the game?"));
        // The toolbar's up button finishes the FAQ screen.
        shadowOf(faq).clickMenuItem(android.R.id.home);
        assertTrue(faq.isFinishing());
    }

    @Test
    public void menuStartsShareMoreAppsRateAndPrivacy() {
        shadowOf(activity).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent is wrapped in a chooser, and the inner intent's text ends with this
        // app's store id.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.tormedor.girlsskins"));

        shadowOf(activity).clickMenuItem(R.id.action_more_apps);
        assertEquals(activity.getString(R.string.play_more_apps), shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(R.id.action_rate);
        // Rate opens the store page for this package.
        assertEquals("market://details?id=com.tormedor.girlsskins", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(R.id.action_privacy);
        assertEquals(PrivacyActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backClosesTheDrawerElseAsksToExit() {
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // false opens the drawer at once, without animation.
        drawer.openDrawer(Gravity.START, false);
        // The close animation never ends under Robolectric: that it starts is what is seen.
        boolean[] closing = {false};
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int state) {
                // Records whether the drawer ever entered settling, i.e. started to close.
                closing[0] |= state == DrawerLayout.STATE_SETTLING;
            }
        });
        activity.onBackPressed();
        settle();
        assertTrue(closing[0]);
        // With the drawer open, back shows no exit dialog.
        assertEquals(null, ShadowDialog.getLatestDialog());

        // Closed without animation, so the next back reaches the exit dialog.
        drawer.closeDrawer(Gravity.START, false);
        activity.onBackPressed();
        settle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Confirming the exit dialog finishes the activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(activity.isFinishing());
    }
}
