// Stand-in for the mobile ads SDK, which no registry serves: it lets the app run and shows no ads.
package com.google.android.gms.ads;

public final class AdSize {
    /**
     * Carries no dimensions in this stub, unlike the SDK's 320x50 banner.
     */
    public static final AdSize BANNER = new AdSize();
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();
}
