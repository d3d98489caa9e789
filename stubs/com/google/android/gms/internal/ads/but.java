// Stand-in for the mobile ads SDK, which no registry serves: it lets the app run and shows no ads.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.a_2;

/** A rewarded video ad: it takes what it is given and never has an ad to show. */
public final class but {
    private final Bundle extras = new Bundle();

    public but(Context context) {
    }

    public final void a(a_2 listener) {
    }

    public final void a(brk listener) {
    }

    public final void a(AdRequest request) {
    }

    public final void a(com.google.android.gms.ads.reward.a listener) {
    }

    public final void a(com.google.android.gms.ads.reward.d presenter) {
    }

    public final void a(String adUnitId) {
    }

    public final void a(boolean enabled) {
    }

    public final Bundle a() {
        return extras;
    }

    public final void b() {
    }

    public final void b(boolean immersiveModeEnabled) {
    }
}
