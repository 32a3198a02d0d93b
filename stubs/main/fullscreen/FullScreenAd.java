/* Stand-in for the ad SDK (no network, no ads served): only the members this app calls. */
package fullscreen;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.internal.ads.a21;
import com.google.android.gms.internal.ads.zj;

/** An interstitial. load answers on the main looper with a loaded ad. */
public abstract class FullScreenAd {
    public static void load(Context context, String adUnitId, ads.LoadRequest request, a21 callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.m(new zj(adUnitId)));
    }

    public abstract void show(Activity activity);
}
