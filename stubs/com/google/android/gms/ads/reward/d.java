// Stand-in for the mobile ads SDK, which no registry serves: it lets the app run and shows no ads.
package com.google.android.gms.ads.reward;

/** A reward presenter. */
public interface d {
}
