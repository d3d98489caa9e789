// Stand-in for the mobile ads SDK, which no registry serves: it lets the app run and shows no ads.
package com.google.android.gms.ads;

/** A request that hands on the ad request it carries. */
public final class c_2 {
    private final AdRequest request = new AdRequest.Builder().build();

    public final AdRequest a() {
        return request;
    }
}
