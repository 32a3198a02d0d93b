/* Small working replacement for the uCrop crop screen: only the members this app calls. */
package crop;

import com.yalantis.ucrop.view.GestureCropImageView;

/** Zooms the crop view from a scale by a delta over 200 ms, one step per posted run. */
public final class ZoomAnimation implements Runnable {
    public static final long DURATION = 200;
    public final GestureCropImageView view;
    public final float startScale;
    public final float deltaScale;
    public final float x;
    public final float y;
    public final long startTime = System.currentTimeMillis();

    public ZoomAnimation(GestureCropImageView view, float startScale, float deltaScale, float x, float y) {
        this.view = view;
        this.startScale = startScale;
        this.deltaScale = deltaScale;
        this.x = x;
        this.y = y;
    }

    @Override
    public void run() {
        float t = Math.min(1, (System.currentTimeMillis() - startTime) / (float) DURATION);
        view.zoomTo(startScale + deltaScale * t, x, y);
        if (t < 1) {
            view.post(this);
        }
    }
}
