/*
 * Shows a swipeable pager of skin detail pages, starting at the position passed in the intent. It
 * updates the toolbar title and counts a view the first time each page is selected. Screen size
 * and orientation choose between an adaptive banner and a native ad. The native ad is bound into
 * the current page's fragment and reloaded after a remotely configured number of impressions.
 * openSkinRender blurs a snapshot of the skin view, compresses it as PNG on a background looper
 * thread and sends it with the model data to the render activity. That thread starts in onCreate
 * and is quit in onDestroy, where both ad kinds are destroyed.
 */
package com.tormedor.girlsskins.activity_skin_details;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.tormedor.girlsskins.R;
import com.tormedor.girlsskins.model.Skin;
import com.tormedor.girlsskins.skin_simulator.SkinRenderActivity;
import com.tormedor.girlsskins.ads.RemoteConfig;
import com.tormedor.girlsskins.blur.ViewSnapshotBlur;
import com.tormedor.girlsskins.worker.LooperThread;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class SkinDetailsActivity extends AppCompatActivity {

    Toolbar toolbar;
    int position;
    ArrayList<Skin> skins;
    /**
     * Lets onPageSelected count a page only once per activity instance when the user swipes back
     * and forth.
     */
    ArrayList<Integer> visitedPositions;           // positions already visited by the user
    private SkinPagerAdapter pagerAdapter;
    LinearLayout shadowContainer;
    ViewPager viewPager;
    boolean isLargeScreen = false;
    /**
     * Most recently loaded native ad; each new load destroys the previous one before replacing it.
     */
    private UnifiedNativeAd nativeAd;

    AdView bannerAdView;
    LinearLayout adContainer;

    /**
     * Native ad impressions since the last reload, kept across recreation through the saved state.
     */
    private int adShowCount = 0;

    LooperThread backgroundThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skin);

        backgroundThread = new LooperThread("skin-activity-thread");
        backgroundThread.start();

        int screenScaling = getResources().getConfiguration().smallestScreenWidthDp;
        int orientation = getResources().getConfiguration().orientation;

        AdRequest adRequest = createAdRequest();
        // Smallest width above 400dp, or any orientation other than portrait, selects the native
        // ad. For example, a 360dp phone gets a banner in portrait but a native ad in landscape.
        if (screenScaling > 400 || orientation != Configuration.ORIENTATION_PORTRAIT) {
            isLargeScreen = true;
            loadNativeAd(adRequest);
        } else {
            isLargeScreen = false;
            loadBannerAd(adRequest);
        }

        Intent intent = getIntent();
        // The list must be non-empty and "pos" (default 0) must index into it, because
        // skins.get(position) is read straight away.
        skins = intent.getParcelableArrayListExtra("listOfSkins");
        position = intent.getIntExtra("pos",0);

        visitedPositions = new ArrayList<>();
        // Increment view count for the opened item
        Skin.incrementViews(getApplicationContext(), skins.get(position).getSkinId());
        // Marking the start page as visited stops onPageSelected from counting it a second time.
        visitedPositions.add(position);

        shadowContainer = findViewById(R.id.shadowContainer);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_nav_back_white_24dp);
        String title = getString(R.string.skin_name) + " " + skins.get(position).getSkinId();
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);

        // Only the current fragment is resumed
        pagerAdapter = new SkinPagerAdapter(getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        viewPager = findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);
        // The listener is added after setCurrentItem, so the start page gets no onPageSelected
        // call; its view and title are handled above instead.
        viewPager.setCurrentItem(position);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                Skin currentSkin = skins.get(position);

                if (!visitedPositions.contains(position)) {
                    visitedPositions.add(position);
                    // Increment view count
                    Skin.incrementViews(getApplicationContext(), currentSkin.getSkinId());
                }
                toolbar.setTitle(getString(R.string.skin_name) + " " + currentSkin.getSkinId());
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

    }

    /**
     * The banner is built in code and appended to adsContainer. Its size is set before loadAd
     * because the ads SDK needs an ad size before loading.
     */
    private void loadBannerAd(AdRequest adRequest) {

        adContainer = findViewById(R.id.adsContainer);
        bannerAdView = new AdView(this);
        bannerAdView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        adContainer.addView(bannerAdView);

        // Request for Ads
        bannerAdView.setAdSize(getBannerSize());
        bannerAdView.loadAd(adRequest);

    }
    /**
     * Populates a {@link UnifiedNativeAdView} object with data from a given
     * {@link UnifiedNativeAd}.
     *
     * @param nativeAd the object containing the ad's assets
     * @param adView          the view to be populated
     */
    private void bindNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        // Registers each asset view with the ad view so the SDK knows which views show which
        // asset.
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.

        if (nativeAd.getBody() == null) {
            // Missing body and call-to-action become INVISIBLE and keep their space, while a
            // missing icon, rating or advertiser becomes GONE and collapses.
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);
    }

    private void loadNativeAd(AdRequest adRequest) {
        // Each call builds a new loader; its callback swaps the held ad and places it at once
        // through refreshNativeAd.
        AdLoader.Builder builder = new AdLoader.Builder(this, "YOUR_NATIVE_AD_UNIT_ID");
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                // You must call destroy on old ads when you are done with them,
                // otherwise you will have a memory leak.
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
                nativeAd = unifiedNativeAd;
                refreshNativeAd();
            }

        });

        AdLoader adLoader = builder.build();
        adLoader.loadAd(adRequest);
    }

    private AdSize getBannerSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = this.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Ad width in dp, for example 1080px at density 2.75 gives (int) 392.7 = 392.
        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    private AdRequest createAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * The banner hidden here so the snapshot excludes it is shown again by onResume when the user
     * comes back.
     */
    public void openSkinRender(String shadowColor, String model, String path) {
        // Set the banner to not visible while ImageView is taking snapshot if on small screen
        if (bannerAdView != null) bannerAdView.setVisibility(View.GONE);
        // Take a snapshot of the Skin View
        final Bitmap bitmap = new ViewSnapshotBlur(shadowContainer).blurView(this,10,shadowColor);
        // Start compressing on thread
        backgroundThread.post(new Runnable() {
            @Override
            public void run() {
                // Compressing bitmap(Snapshot) to byteArray
                ByteArrayOutputStream bs = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value of 100 has no effect. The bitmap is
                // recycled only after compress has read it.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bs);
                bitmap.recycle();
                byte[] bytes = bs.toByteArray();

                Intent intent = new Intent(SkinDetailsActivity.this,
                        SkinRenderActivity.class);
                intent.putExtra("intent_model", model);
                intent.putExtra("intent_path", path);
                intent.putExtra("bitmap", bytes);
                // Height of the snapshot source view, read from the background task when it runs.
                intent.putExtra("height", shadowContainer.getHeight());
                intent.putExtra("shadow_mask_color",shadowColor);

                startActivity(intent);
                overridePendingTransition(R.anim.fade_in,R.anim.fade_out);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so all menu selections are consumed here and only home
        // closes the activity.
        if (item.getItemId() == android.R.id.home) finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        backgroundThread.quit();
        if (nativeAd != null) nativeAd.destroy();
        if (bannerAdView != null) bannerAdView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The saved title replaces the one onCreate built from the intent position, which is stale
        // if the user swiped before recreation.
        toolbar.setTitle(savedInstanceState.getString("toolbarTitle"));
        adShowCount = savedInstanceState.getInt("nativeAdShowCount");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (bannerAdView != null) bannerAdView.setVisibility(View.VISIBLE);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("toolbarTitle", toolbar.getTitle().toString());
        outState.putInt("nativeAdShowCount",adShowCount);

        super.onSaveInstanceState(outState);
    }

    /**
     * Does nothing until a native ad has loaded. Each call inflates a fresh ad view and replaces
     * whatever the current page's holder showed. If the current page's fragment is not cached, the
     * ad is bound but not placed until a later call.
     */
    public void refreshNativeAd() {
        if (nativeAd == null) return;

        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.custom_native_ad,null);
        bindNativeAd(nativeAd,adView);

        SkinDetailsFragment f = (SkinDetailsFragment) pagerAdapter.getCachedFragment(viewPager.getCurrentItem());
        if (f != null) {
            f.nativeAdHolder.removeAllViews();
            f.nativeAdHolder.addView(adView);
        }
    }

    /**
     * When the counter reaches RemoteConfig.natChangeAt a new native ad is requested and the count
     * restarts. For example, with a threshold of 3, the third call triggers the load and resets to
     * 0.
     */
    public void countAdImpression() {
        adShowCount++;
        if (adShowCount >= RemoteConfig.natChangeAt) {
            loadNativeAd(createAdRequest());
            adShowCount = 0;
        }

    }

    /** Adapter for ViewPager */
    public class SkinPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps positions to the fragments currently instantiated. instantiateItem and destroyItem
         * keep it in step, so getCachedFragment returns null for pages that are not alive.
         */
        SparseArray<Fragment> fragments = new SparseArray<>();

        public SkinPagerAdapter(FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @Override
        public int getCount() {
            return skins.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Recorded here rather than in getItem because the superclass may return an existing
            // or restored fragment without calling getItem.
            Fragment fragment = (Fragment) super.instantiateItem(container,position);
            fragments.put(position,fragment);
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            fragments.remove(position);
            super.destroyItem(container,position,object);
        }

        @Override
        public Fragment getItem(int position) {
            // Creates a new fragment for the skin at this position whenever the superclass has
            // none to reuse.
            Skin skin = skins.get(position);
            return SkinDetailsFragment.newInstance(skin);
        }

        public Fragment getCachedFragment(int position) {
            return fragments.get(position);
        }

    }

}
