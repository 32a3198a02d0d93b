/*
 * Handles the outcome of an interstitial load. On success it stores the ad in
 * AdManager.loadedInterstitial for a later show. On failure it clears that slot, so the next show
 * request starts a fresh load.
 */
package app.wallpaper;

import android.util.Log;

import com.google.android.gms.internal.ads.a21;

public final class AdLoadCallback extends a21 {
    @Override // com.google.android.gms.internal.ads.a21
    public final void m(Object obj) {
        fullscreen.FullScreenAd ad = (fullscreen.FullScreenAd) obj;
        AdManager.loadedInterstitial = ad;
        Log.i("GOOGLE_AD", "INTERSTITIAL_AD loadInterstitial(): iAd onAdLoaded - " + ad.hashCode());
    }

    @Override // com.google.android.gms.internal.ads.a21
    public final void l(ads.LoadFailure failure) {
        Log.i("GOOGLE_AD", "INTERSTITIAL_AD loadInterstitial(): iAd onAdFailedToLoad - " + failure.message);
        AdManager.loadedInterstitial = null;
    }
}
