// Stand-in for the mobile ads SDK, which no registry serves: it lets the app run and shows no ads.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize size) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Loads nothing in this stub; the SDK's AdView requests an ad.
     */
    public void loadAd(AdRequest request) {
    }
}
