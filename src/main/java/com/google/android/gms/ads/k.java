/*
 * Pairs a video controller of type bug with a client's lifecycle callbacks, whichever of the two
 * arrives first. Both fields are read and written only while holding the lock object. Setting the
 * controller replays any stored callbacks onto it, wrapped in a bvl. A RemoteException from that
 * call is logged and swallowed.
 */
package com.google.android.gms.ads;

import android.os.RemoteException;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.ads.aat;
import com.google.android.gms.internal.ads.bug;
import com.google.android.gms.internal.ads.bvl;
import com.google.android.gms.internal.ads.qp;

import javax.annotation.concurrent.GuardedBy;

@qp
public final class k {
    @GuardedBy("mLock")
    private bug b;
    @GuardedBy("mLock")
    private a c;
    private final Object a = new Object();

    public final bug a() {
        synchronized (this.a) {
            return this.b;
        }
    }

    /**
     * The callbacks are stored before the null check, so a controller set later still receives
     * them.
     */
    public final void a(a clientCallbacks) {
        Preconditions.checkNotNull(clientCallbacks, "VideoLifecycleCallbacks may not be null.");
        synchronized (this.a) {
            this.c = clientCallbacks;
            if (this.b == null) {
                return;
            }
            try {
                this.b.a(new bvl(clientCallbacks));
            } catch (RemoteException e) {
                aat.b("Unable to call setVideoLifecycleCallbacks on video controller.", e);
            }
        }
    }

    public final void a(bug controller) {
        synchronized (this.a) {
            this.b = controller;
            if (this.c != null) {
                // Calling the callbacks setter from inside the synchronized block does not
                // deadlock, because Java monitors are reentrant for the same thread.
                a(this.c);
            }
        }
    }


    /**
     * Every hook is empty, so a subclass overrides just the hooks it uses.
     */
    public static class a {
        public void a() {
        }

        public void a(boolean isMuted) {
        }

        public void b() {
        }

        public void c() {
        }

        public void d() {
        }

    }
}
