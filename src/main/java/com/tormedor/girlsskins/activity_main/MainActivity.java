/*
 * Hosts the skin browsing screen: a navigation drawer swaps one of three grid fragments into a
 * single container, and the options menu forwards sort choices to whichever fragment is current. A
 * banner plus rewarded and interstitial ads run through a controller that exists only after Mobile
 * Ads initialization completes, so ad paths check it for null first. Ads are initialised only once
 * App.ageConsent is nonzero, either at creation or after the age dialog that onResume keeps
 * showing until the question is answered. The current fragment is always looked up by container id
 * and cast to BaseRecyclerFragment.
 */
package com.tormedor.girlsskins.activity_main;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.github.stkent.amplify.tracking.Amplify;
import com.github.stkent.amplify.tracking.PromptViewEvent;
import com.github.stkent.amplify.tracking.interfaces.IEvent;
import com.github.stkent.amplify.tracking.interfaces.IEventListener;

import com.github.stkent.amplify.prompt.DefaultLayoutPromptView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.tormedor.girlsskins.App;
import com.tormedor.girlsskins.R;
import com.tormedor.girlsskins.activity_faq.FaqActivity;
import com.tormedor.girlsskins.activity_main.fragment.FavoriteFragment;
import com.tormedor.girlsskins.activity_main.fragment.HomeFragment;
import com.tormedor.girlsskins.activity_main.fragment.RandomFragment;
import com.tormedor.girlsskins.dialogs.age.AgeDialog;
import com.tormedor.girlsskins.privacy.PrivacyActivity;
import com.tormedor.girlsskins.util.AdConsentHelper;
import com.tormedor.girlsskins.ads.RewardedAdController;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    Toolbar toolbar;


    /**
     * Stays null until the initialization callback in initAds creates it, so a null value means
     * ads are not running yet.
     */
    RewardedAdController adManager;

    NavigationView navigationView;

    /**
     * Replaced by a new banner on each handled configuration change, because the adaptive size
     * depends on the current screen width.
     */
    AdView adView;

    /**
     * Public so it can be handed to the rewarded ad controller as the view to show the ad over.
     */
    public LinearLayout mainLayout;
    LinearLayout adsContainer;


    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mainLayout = findViewById(R.id.mainLayout);
        adsContainer = findViewById(R.id.adsContainer);
        // The banner is built in code and placed in the container here, but no request is sent
        // until ads have initialised.
        adView = new AdView(this);
        adView.setAdUnitId("YOUR_AD_UNIT_ID");
        adsContainer.addView(adView);

        adView.setAdSize(buildAdSize());


        // Zero means the age question is still unanswered; in that case onResume shows the age
        // dialog, whose confirmation calls initAds instead.
        if (App.ageConsent != 0) {
            initAds();
        }

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The rating prompt is attempted only on a fresh start, not after recreation, and the card
        // around it is shown or hidden to follow the prompt's shown and dismissed events.
        if (savedInstanceState == null) {
            final LinearLayout appiraterCard = findViewById(R.id.appiraterCard);

            DefaultLayoutPromptView promptView = findViewById(R.id.prompt_view);
            promptView.addPromptEventListener(new IEventListener() {
                @Override
                public void notifyEventTriggered(IEvent promptState) {
                    if (promptState == PromptViewEvent.PROMPT_SHOWN) {
                        appiraterCard.setVisibility(View.VISIBLE);
                    } else if (promptState == PromptViewEvent.PROMPT_DISMISSED) {
                        appiraterCard.setVisibility(View.GONE);
                    }
                }
            });

            Amplify.getSharedInstance().promptIfReady(promptView);
        }

        // The toggle links the toolbar's drawer icon to the drawer; syncState sets the icon to
        // match the drawer's current open or closed state.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        // The first drawer item is marked checked to match the home fragment that is added below.
        navigationView.getMenu().getItem(0).setChecked(true);
        navigationView.setNavigationItemSelectedListener(this);

        // After recreation the fragment manager has already restored a fragment into the
        // container, so the home fragment is added only when it is empty, which avoids stacking a
        // duplicate.
        if (getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) == null) {
            // Begin the transaction
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

            ft.add(R.id.fragmentContainer, HomeFragment.newInstance(), "HomeFragment");

            // Complete the changes added above
            ft.commit();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // A non-null controller means ads were initialised, so the old banner is destroyed and a
        // new one sized for the new width is added and loaded; before that point the banner is
        // left untouched.
        if (adManager != null) {
            adsContainer.removeView(adView);
            adView.destroy();
            adView = new AdView(this);
            adView.setAdUnitId("YOUR_AD_UNIT_ID");
            adsContainer.addView(adView);
            adView.setAdSize(buildAdSize());
            loadAd();
        }

        if (toolbar != null) {
            // The height is looked up by resource name so the value for the new configuration's
            // qualifiers is used, then written into the toolbar's params because the view itself
            // is not inflated again.
            int actionBarHeight = (int) getResources().getDimension(getResources().getIdentifier("toolbar_height", "dimen", getPackageName()));

            AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) toolbar.getLayoutParams();
            params.height = actionBarHeight;
            toolbar.setLayoutParams(params);
            toolbar.requestLayout();

            // Every toolbar child is re-centred vertically so titles and icons stay aligned within
            // the changed height; the layout pass already requested above applies it.
            for (int i = 0; i < toolbar.getChildCount(); i++) {
                Toolbar.LayoutParams lp = (Toolbar.LayoutParams) toolbar.getChildAt(i).getLayoutParams();
                lp.gravity = Gravity.CENTER_VERTICAL;
            }
        }
    }

    /**
     * Converts the display width from pixels to dp and asks for an anchored adaptive banner of
     * that width in the current orientation; e.g. 1080 px at density 2.75 gives 392.7, truncated
     * to 392 dp.
     */
    private AdSize buildAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);


    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main, menu);

        // The sort item is hidden for the random and favorite fragments and shown for any other;
        // fragments invalidate the options menu when attached, so this re-runs after every switch.
        BaseRecyclerFragment fragment = (BaseRecyclerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainer);
        MenuItem sortItem = menu.findItem(R.id.action_sort);
        if (fragment instanceof RandomFragment || fragment instanceof FavoriteFragment) {
            sortItem.setVisible(false);
        } else {
            sortItem.setVisible(true);
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The banner is always created in onCreate, so it is destroyed unconditionally, while the
        // controller is released only if initialization got far enough to create it.
        adView.destroy();

        if (adManager != null) {
            adManager.destroy(this);
        }
    }

    /**
     * Initialization is asynchronous; only in its callback are the request configuration built
     * from the stored age consent, the controller created with its listener registered, and the
     * first banner and interstitial loads made.
     */
    private void initAds() {
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                MobileAds.setRequestConfiguration(AdConsentHelper.buildRequestConfiguration(App.ageConsent));
                adManager = new RewardedAdController(MainActivity.this);
                adManager.registerListener();
                loadAd();
            }
        });
    }

    /**
     * Requires a non-null controller; each caller either checks it or runs right after it is
     * assigned.
     */
    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adManager.loadInterstitial();

    }

    /**
     * Starts the given activity only when the rewarded ad reports it was shown; without a
     * controller or a network connection it shows a no-internet toast and starts nothing.
     */
    public void launchWithAd(final String placement, final Intent intent) {
        if (adManager == null || !AdConsentHelper.isNetworkConnected(this)) {
            Toast.makeText(this, getString(R.string.no_internet_title), Toast.LENGTH_SHORT).show();
            return;
        }

        // The placement string is passed straight to the controller; the skin grid uses the tapped
        // skin's id for it.
        adManager.showRewardedAd(mainLayout, placement, new RewardedAdController.AdCallback() {
            @Override
            public void onResult(boolean shown) {
                if (shown) {
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The whole switch, sort and non-sort items alike, runs only when a fragment is in the
        // container, and every path returns true so the selection counts as handled.
        BaseRecyclerFragment fragment = (BaseRecyclerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainer);
        if (fragment != null) {
            Intent intent;
            switch (item.getItemId()) {
                // Sort ids map to modes 0, 1 and 2, the same values onPrepareOptionsMenu reads
                // back from App.sortMode to re-check the item.
                case R.id.sort_latest:
                    item.setChecked(true);
                    fragment.setSortMode(0);
                    return true;
                case R.id.sort_views:
                    item.setChecked(true);
                    fragment.setSortMode(1);
                    return true;
                case R.id.sort_favorites:
                    item.setChecked(true);
                    fragment.setSortMode(2);
                    return true;
                case R.id.action_consent:
                    AgeDialog.newInstance(new AgeDialog.AgeConfirmListener() {
                        @Override
                        public void onConfirmed(boolean isAdult) {
                            // Before initialization completes, its callback does the first load.
                            if (isAdult && adManager != null) loadAd();
                        }
                    }).show(getSupportFragmentManager(), "DialogAge");
                    return true;
                case R.id.action_share:
                    // Shares a text line followed by this app's store page, built from the package
                    // name, through a system chooser.
                    intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_link_text) + " https://play.google.com/store/apps/details?id=" + getPackageName());
                    intent.setType("text/plain");
                    startActivity(Intent.createChooser(intent, getString(R.string.send_via_title)));
                    return true;
                case R.id.action_more_apps:
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_more_apps)));
                    startActivity(intent);
                    return true;
                case R.id.action_rate:
                    // The market scheme opens the store app; if no activity can handle it, the
                    // ActivityNotFoundException branch opens the same page over the web instead.
                    final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                    try {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
                        startActivity(intent);
                    } catch (ActivityNotFoundException anfe) {
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName));
                        startActivity(intent);
                    }
                    return true;
                case R.id.action_privacy:
                    intent = new Intent(this, PrivacyActivity.class);
                    startActivity(intent);
                    return true;
                default:
                    return true;
            }

        }

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Re-checks the sort item matching App.sortMode whenever the menu is prepared, so the
        // checked state survives fragment switches and recreation; any other value checks nothing
        // here.
        switch (App.sortMode) {
            case 0:
                menu.findItem(R.id.sort_latest).setChecked(true);
                break;
            case 1:
                menu.findItem(R.id.sort_views).setChecked(true);
                break;
            case 2:
                menu.findItem(R.id.sort_favorites).setChecked(true);
                break;
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing the controller is the counterpart of the resume call in onResume and is skipped
        // when ads never initialised.
        if (adManager != null) {
            adManager.pause(this);
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // Each grid destination replaces the container's fragment with a new instance and retitles
        // the toolbar, while help opens a separate activity and leaves the fragment as is. The
        // drawer closes in every case, and returning true marks the tapped item as selected.
        int id = item.getItemId();
        FragmentTransaction ft;
        if (id == R.id.nav_home) {

            toolbar.setTitle(getString(R.string.nav_home));
            ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragmentContainer, HomeFragment.newInstance(), "HomeFragment");
            // Complete the changes added above
            ft.commit();

        } else if (id == R.id.nav_my_favorite) {

            toolbar.setTitle(getString(R.string.nav_my_favorite));
            ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragmentContainer, FavoriteFragment.newInstance(), "FavoriteFragment");
            // Complete the changes added above
            ft.commit();

        } else if (id == R.id.nav_random) {
            toolbar.setTitle(getString(R.string.nav_random));
            ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragmentContainer, RandomFragment.newInstance(), "RandomFragment");
            // Complete the changes added above
            ft.commit();

        } else if (id == R.id.nav_help) {
            startActivity(new Intent(MainActivity.this, FaqActivity.class));
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public void showAd() {
        // Called after a skin opens without a rewarded ad; the controller decides whether an
        // interstitial is actually shown.
        if (adManager == null) return;

        adManager.maybeShowInterstitial();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; otherwise it asks for confirmation and finishes the
        // activity only on yes, with the no button merely dismissing the dialog.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.app_name));
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setMessage(getString(R.string.exit_dialog));
            builder.setPositiveButton(getString(R.string.btn_yes), new
                    DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MainActivity.this.finish();

                        }
                    });

            builder.setNegativeButton(getString(R.string.btn_no), new
                    DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

            builder.show();
        }
    }

    @Override
    protected void onResume() {
        // The controller's listener is registered again and the controller resumed on every return
        // to the foreground, matching the pause in onPause.
        if (adManager != null) {
            adManager.registerListener();
            adManager.resume(this);
        }

        // Rebinding the current fragment's items on each resume makes changes made while another
        // screen was open show up.
        BaseRecyclerFragment fragment = (BaseRecyclerFragment) getSupportFragmentManager()
                .findFragmentById(R.id.fragmentContainer);
        if (fragment != null) {
            fragment.refreshAdapter();
        }
        super.onResume();

        // Until the age question is answered, the dialog is offered on every resume.
        if (App.ageConsent == 0) {

            // The tag lookup stops a second copy being shown when one is already on screen, such
            // as a dialog restored after recreation.
            if (getSupportFragmentManager().findFragmentByTag("DialogAge") != null) return;

            // Either answer starts initialization; initAds then reads App.ageConsent when building
            // the request configuration.
            AgeDialog.newInstance(new AgeDialog.AgeConfirmListener() {
                @Override
                public void onConfirmed(boolean isAdult) {
                    initAds();
                }
            }).show(getSupportFragmentManager(), "DialogAge");
        }

    }

}
