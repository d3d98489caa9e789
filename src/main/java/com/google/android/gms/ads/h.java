/*
 * Wraps a but object built from the Context given to the constructor and forwards every setting,
 * listener and request to it. The but holds all state, so this class only adapts argument types on
 * the way through.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.reward.a;
import com.google.android.gms.ads.reward.d;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.ads.brk;
import com.google.android.gms.internal.ads.but;

public final class h {
    private final but a;

    public h(Context context) {
        this.a = new but(context);
        Preconditions.checkNotNull(context, "Context cannot be null");
    }

    public final void a() {
        this.a.b();
    }

    /**
     * The listener is passed on as given, then again in its brk form. A null listener also clears
     * that brk slot with null, while a non-null listener that is no brk leaves the slot untouched.
     */
    public final void a(a_2 listener) {
        a.a(listener);
        if (listener != null && (listener instanceof brk)) {
            a.a((brk) listener);
        } else if (listener == null) {
            a.a((brk) null);
        }
    }

    /**
     * Only the value returned by request.a() reaches the delegate, not the request itself.
     */
    public final void a(c_2 request) {
        a.a(request.a());
    }

    public final void a(a rewardedVideoAdListener) {
        this.a.a(rewardedVideoAdListener);
    }

    public final void a(d rewardPresenter) {
        a.a(rewardPresenter);
    }

    public final void a(String adUnitId) {
        a.a(adUnitId);
    }

    // The argument is ignored; the flag is always set to true.
    public final void a(boolean enabled) {
        a.a(true);
    }

    public final Bundle b() {
        return a.a();
    }

    public final void b(boolean immersiveModeEnabled) {
        a.b(immersiveModeEnabled);
    }
}
