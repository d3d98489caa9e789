// Stand-in for the mobile ads SDK, which no registry serves: it lets the app run and shows no ads.
package com.google.android.gms.internal.ads;

/** An ad listener that also takes the internal events. */
public interface brk {
}
