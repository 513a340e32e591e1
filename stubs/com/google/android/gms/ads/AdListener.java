/*
 * Stand-in for the mobile ads service's ad listener (not served by any registry here). Since no
 * ad ever loads, the stand-in never calls it.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
