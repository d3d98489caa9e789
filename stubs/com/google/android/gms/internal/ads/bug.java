// Stand-in for the mobile ads SDK, which no registry serves: it lets the app run and shows no ads.
package com.google.android.gms.internal.ads;

import android.os.RemoteException;

/** A video controller, handed in by the ad that plays the video. */
public interface bug {
    void a(bvl callbacks) throws RemoteException;
}
