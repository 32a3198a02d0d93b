/* Stand-in for the ad SDK (no network, no ads served): only the members this app calls. */
package common;

/** Lifecycle of a shown interstitial. */
public abstract class FullScreenCallback {
    public final int kind;

    public FullScreenCallback(int kind) {
        this.kind = kind;
    }

    public void onAdDismissed() {}

    public void onAdShowFailed(ads.AdFailure failure) {}

    public void onAdShown() {}

    public void onAdImpression() {}
}
