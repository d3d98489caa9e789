// Stand-in for the mobile ads SDK, which no registry serves: it lets the app run and shows no ads.
package com.google.android.gms.internal.ads;

/** Marks a class the SDK keeps by name. */
public @interface qp {
}
