/*
 * Stand-in for the mobile ads service's full-screen ad (not served by any registry here). It
 * never loads, so it never shows.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        // This is fixed false here, whereas the real ad reports true once an ad has loaded.
        return false;
    }

    public void show() {
    }
}
