/* Stand-in for the ad SDK (no network, no ads served): only the members this app calls. */
package com.google.android.gms.internal.ads;

/** Interstitial load callback: m on success, l on failure. */
public abstract class a21 {
    public abstract void m(Object ad);

    public abstract void l(ads.LoadFailure failure);
}
