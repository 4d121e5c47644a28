/*
 * Stand-in for the ads SDK, which no registry here serves: the members the app calls, nothing
 * more. Loads succeed at once, no network is used, and no real ad is shown.
 */
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
