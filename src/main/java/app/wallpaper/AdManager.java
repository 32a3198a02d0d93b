/*
 * Builds adaptive banner ads and keeps at most one interstitial ready in a static slot.
 * createBannerAd puts a banner into a container and sizes it through createAdaptiveSize.
 * loadInterstitial fills the slot through AdLoadCallback. showInterstitial2 either shows the ad
 * and empties the slot, or, when the slot is empty, starts a load and returns, so the ad appears
 * only on a later call.
 */
package app.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.RemoteException;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.widget.FrameLayout;

import com.talbevo.ripple_autumn_maple_free.AppMenu;
import com.google.android.gms.internal.ads.cs;
import com.google.android.gms.internal.ads.zj;

import logging.AdLog;

import remote.AdService;

public final class AdManager {
    /**
     * Shared by all AdManager instances and written by AdLoadCallback and InterstitialCallback;
     * null means no ad is ready to show.
     */
    public static fullscreen.FullScreenAd loadedInterstitial;
    public final boolean enabled;
    public final Context context;

    public AdManager(Context context) {
        this.context = context;
        this.enabled = true;
    }

    /**
     * Returns null on any exception, including when context is not an Activity. The minimum height
     * converts dp using the display density: density 2 with height 50 gives 100 px.
     */
    public final ads.AdBanner createBannerAd(FrameLayout adContainer, Context context) {
        try {
            ads.AdBanner adView = new ads.AdBanner(context);
            adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
            adContainer.removeAllViews();
            adContainer.addView(adView);
            // The container has just been emptied and given the banner, but its width comes from
            // its last layout; a width of 0 makes createAdaptiveSize fall back to the screen
            // width.
            ads.BannerSize adSize = createAdaptiveSize(adContainer, ((Activity) context).getWindowManager().getDefaultDisplay(), context);
            int hei = adSize.height;
            adView.setAdSize(adSize);
            adContainer.setMinimumHeight(Math.round(context.getResources().getDisplayMetrics().density * hei));
            Log.i("GOOGLE_AD", "ADAPTIVE_AD set Ad size=" + adSize.width + "x" + hei);
            adView.setAdListener(new com.google.ads.mediation.e_2(2, this, adView));
            adView.loadAd(new ads.LoadRequest(new options.CropOptions(16)));
            Log.i("GOOGLE_AD", "ADAPTIVE_AD load ID: " + adView.getAdUnitId());
            return adView;
        } catch (Exception e2) {
            return null;
        }
    }

    /**
     * The width in dp is the container width, or the screen width when the container reports 0,
     * divided by density and truncated. Example: a 1080 px screen at density 2.625 gives 411 dp;
     * 411 is at most 432, so h = round(411/320*50) = 64, which sits within the clamp, giving a
     * 411x64 size.
     */
    public static ads.BannerSize createAdaptiveSize(FrameLayout adContainer, Display display, Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        float density = metrics.density;
        float adWidthPixels = adContainer.getWidth();
        if (adWidthPixels == 0.0f) {
            adWidthPixels = metrics.widthPixels;
        }
        Log.i("GOOGLE_AD", "ADAPTIVE_AD width: " + adWidthPixels);
        int adWidth = (int) (adWidthPixels / density);
        ads.BannerSize adSize = ads.BannerSize.DEFAULT;
        common.DisplayHelper displayHelper = cs.b;
        Resources res;
        DisplayMetrics metrics2;
        int screenHeight;
        // Screen height in dp comes from the application context's resources when there is one. A
        // null context, resources, metrics or configuration gives -1, which produces the INVALID
        // size.
        if (context != null
                && (res = (context.getApplicationContext() != null ? context.getApplicationContext() : context).getResources()) != null
                && (metrics2 = res.getDisplayMetrics()) != null
                && res.getConfiguration() != null) {
            screenHeight = Math.round(metrics2.heightPixels / metrics2.density);
        } else {
            screenHeight = -1;
        }
        if (screenHeight == -1) {
            adSize = ads.BannerSize.INVALID;
        } else {
            // the banner may take at most 15% of the screen height, capped at 90dp
            int maxHeight = Math.min(90, Math.round(screenHeight * 0.15f));
            int h;
            // Wide slots scale the 90 dp height by width: 700 dp gives round(700/728*90) = 87. The
            // middle bands use a fixed 81 or 68, or scale 60 dp per 468 dp of width.
            if (adWidth > 655) {
                h = Math.round((adWidth / 728.0f) * 90.0f);
            } else if (adWidth > 632) {
                h = 81;
            } else if (adWidth > 526) {
                h = Math.round((adWidth / 468.0f) * 60.0f);
            } else if (adWidth > 432) {
                h = 68;
            } else {
                h = Math.round((adWidth / 320.0f) * 50.0f);
            }
            // The 50 dp floor is applied last, so it beats the 15% cap: a 300 dp tall screen caps
            // at 45 but still gets 50.
            int adHeight = Math.max(Math.min(h, maxHeight), 50);
            adSize = new ads.BannerSize(adWidth, adHeight);
        }
        adSize.adaptive = true;
        return adSize;
    }

    public final void loadInterstitial() {
        String msg;
        // A held ad is never replaced by a new request.
        if (loadedInterstitial != null) {
            msg = "INTERSTITIAL_AD loadInterstitial(): iAd!=null, return";
        } else {
            fullscreen.FullScreenAd.load(this.context, "YOUR_INTERSTITIAL_AD_UNIT_ID", new ads.LoadRequest(new options.CropOptions(16)), new AdLoadCallback());
            msg = "INTERSTITIAL_AD loadInterstitial(): iAd load is called - YOUR_INTERSTITIAL_AD_UNIT_ID";
        }
        Log.i("GOOGLE_AD", msg);
    }

    public final void showInterstitial2(AppMenu menu) {
        String msg;
        if (!this.enabled) {
            msg = "INTERSTITIAL_AD showInterstitial(): iAd not enabled, return!";
        } else {
            fullscreen.FullScreenAd iAd = loadedInterstitial;
            // With nothing loaded, this call only starts a load; no ad is shown this time, and a
            // later call must show it once the callback has stored it.
            if (iAd == null) {
                Log.i("GOOGLE_AD", "INTERSTITIAL_AD showInterstitial(): iAd not yet loaded, load it and return!");
                loadInterstitial();
                return;
            }
            InterstitialCallback callback = new InterstitialCallback();
            zj zj1 = (zj) iAd;
            // The logging callback is attached through the ad's remote service when it has one. A
            // RemoteException is logged and the ad is still shown, only without those callbacks.
            try {
                AdService service = zj1.c;
                if (service != null) {
                    service.setCallback(new remote.CallbackProxy(callback));
                }
            } catch (RemoteException e) {
                AdLog.logError("#007 Could not call remote method.", e);
            }
            loadedInterstitial.show(menu);
            // Emptied right after show, so this ad is not shown again from the slot and the next
            // call starts a new load; InterstitialCallback.onAdShown also clears it.
            loadedInterstitial = null;
            msg = "INTERSTITIAL_AD showInterstitial(): iAd show is called";
        }
        Log.i("GOOGLE_AD", msg);
    }
}
