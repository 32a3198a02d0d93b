/* Stand-in for the ad SDK (no network, no ads served): only the members this app calls. */
package ads;

import android.content.Context;
import android.view.View;

/** A banner: an empty view of the requested size. */
public class AdBanner extends View {
    public String adUnitId;
    public BannerSize adSize;
    public Object adListener;
    public LoadRequest request;
    public boolean paused;
    public boolean destroyed;

    public AdBanner(Context context) {
        super(context);
    }

    public void setAdUnitId(String id) { adUnitId = id; }

    public String getAdUnitId() { return adUnitId; }

    public void setAdSize(BannerSize size) {
        adSize = size;
        requestLayout();
    }

    public void setAdListener(Object listener) { adListener = listener; }

    public void loadAd(LoadRequest request) { this.request = request; }

    public void resume() { paused = false; }

    public void pause() { paused = true; }

    public void destroy() { destroyed = true; }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        float density = getResources().getDisplayMetrics().density;
        if (adSize == null || adSize.width <= 0) {
            super.onMeasure(widthSpec, heightSpec);
            return;
        }
        setMeasuredDimension(Math.round(adSize.width * density), Math.round(adSize.height * density));
    }
}
