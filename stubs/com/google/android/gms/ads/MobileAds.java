// Stand-in for the mobile ads SDK, which no registry serves: it lets the app run and shows no ads.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Does nothing in this stub; the SDK starts itself here.
     */
    public static void initialize(Context context, String applicationId) {
    }
}
