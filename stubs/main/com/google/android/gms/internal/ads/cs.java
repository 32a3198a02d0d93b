/* Stand-in for the ad SDK (no network, no ads served): only the members this app calls. */
package com.google.android.gms.internal.ads;

public final class cs {
    public static final common.DisplayHelper b = new common.DisplayHelper();
}
