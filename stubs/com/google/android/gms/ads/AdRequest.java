// Stand-in for the mobile ads SDK, which no registry serves: it lets the app run and shows no ads.
package com.google.android.gms.ads;

public final class AdRequest {
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
