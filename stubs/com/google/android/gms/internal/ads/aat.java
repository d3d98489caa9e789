// Stand-in for the mobile ads SDK, which no registry serves: it lets the app run and shows no ads.
package com.google.android.gms.internal.ads;

import android.util.Log;

/** The SDK's log. */
public final class aat {
    public static void b(String message, Throwable error) {
        Log.w("Ads", message, error);
    }
}
