/*
 * Logs each full-screen event of a shown interstitial. AdManager.showInterstitial2 attaches it
 * just before the ad is shown.
 */
package app.wallpaper;

import android.util.Log;

public final class InterstitialCallback extends common.FullScreenCallback {
    public InterstitialCallback() {
        super(5);
    }

    @Override
    public final void onAdDismissed() {
        Log.i("GOOGLE_AD", "INTERSTITIAL_AD showInterstitial(): iAd onAdDismissedFullScreenContent");
    }

    @Override
    public final void onAdShowFailed(ads.AdFailure failure) {
        Log.i("GOOGLE_AD", "INTERSTITIAL_AD showInterstitial(): iAd onAdFailedToShowFullScreenContent - " + failure.message);
    }

    @Override
    public final void onAdShown() {
        // Clearing the shared slot once the ad is on screen makes the next show request start a
        // new load instead of reusing this ad.
        AdManager.loadedInterstitial = null;
        Log.i("GOOGLE_AD", "INTERSTITIAL_AD showInterstitial(): iAd onAdShowedFullScreenContent");
    }

    @Override
    public final void onAdImpression() {
        Log.i("GOOGLE_AD", "INTERSTITIAL_AD showInterstitial(): iAd onAdImpression");
    }
}
