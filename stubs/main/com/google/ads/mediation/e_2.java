/* Stand-in for the ad SDK (no network, no ads served): only the members this app calls. */
package com.google.ads.mediation;

/** The banner's listener. */
public final class e_2 {
    public final int kind;
    public final Object owner;
    public final ads.AdBanner banner;

    public e_2(int kind, Object owner, ads.AdBanner banner) {
        this.kind = kind;
        this.owner = owner;
        this.banner = banner;
    }
}
