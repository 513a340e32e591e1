/*
 * Stand-in for the mobile ads service (not served by any registry here). Ads never load.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    /**
     * Empty here, unlike the real initializer.
     */
    public static void initialize(Context context, String applicationId) {
    }
}
