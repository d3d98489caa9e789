// Stand-in for the mobile ads SDK, which no registry serves: it lets the app run and shows no ads.
package com.google.android.gms.internal.ads;

import com.google.android.gms.ads.k;

/** Carries video lifecycle callbacks to a video controller. */
public final class bvl {
    public bvl(k.a callbacks) {
    }
}
