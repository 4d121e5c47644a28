/*
 * Stand-in for the ads SDK, which no registry here serves: the members the app calls, nothing
 * more. Loads succeed at once, no network is used, and no real ad is shown.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/** A banner: once loaded it shows a plain labelled bar of its size. */
public class AdView extends FrameLayout {
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest request) {
        removeAllViews();
        TextView label = new TextView(getContext());
        label.setText("Ad: " + adUnitId);
        label.setTextColor(Color.BLACK);
        label.setBackgroundColor(Color.rgb(255, 224, 130));
        label.setGravity(Gravity.CENTER);
        float density = getResources().getDisplayMetrics().density;
        // setAdSize must be called first: without it this throws NullPointerException, where the
        // SDK throws IllegalStateException.
        addView(label, new LayoutParams((int) (adSize.getWidth() * density), (int) (adSize.getHeight() * density)));
    }

    /** Ends the banner: its ad is gone. */
    public void destroy() {
        removeAllViews();
    }
}
