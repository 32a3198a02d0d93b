/* Stand-in for the ad SDK (no network, no ads served): only the members this app calls. */
package com.google.android.gms.internal.ads;

import android.app.Activity;

/** A loaded interstitial; show runs its callback's shown, impression and dismissed. */
public final class zj extends fullscreen.FullScreenAd {
    public final String adUnitId;
    public final remote.AdService c = new remote.AdService();

    public zj(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    @Override
    public void show(Activity activity) {
        remote.CallbackProxy proxy = c.callback;
        if (proxy != null) {
            proxy.callback.onAdShown();
            proxy.callback.onAdImpression();
            proxy.callback.onAdDismissed();
        }
    }
}
