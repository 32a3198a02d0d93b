/*
 * Builds WaterLauncher and checks that its watermain layout holds a GLSurfaceView first and that
 * the ad container holds a banner. It also checks that a touch on the view reaches the renderer,
 * and that committing a preference updates WaterSettings and flags the service to reload.
 */
package com.talbevo.ripple_autumn_maple_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class WaterLauncherTest {
    @Test
    public void thePreviewShowsTheRendererWithTheBannerAndPassesTouches() throws Exception {
        WaterLauncher launcher = Robolectric.buildActivity(WaterLauncher.class).setup().get();
        RelativeLayout main = launcher.findViewById(R.id.watermain);
        GLSurfaceView view = (GLSurfaceView) main.getChildAt(0);
        assertTrue(((FrameLayout) launcher.findViewById(R.id.ad_view_container)).getChildAt(0) instanceof ads.AdBanner);

        // The view has no real surface, so every holder callback is told by hand that a 1080x1920
        // surface was created and sized.
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, 1080, 1920);
        }
        // Waits up to 5 s until the renderer has set lastTouchTime, so the comparison below starts
        // from a value it wrote itself.
        for (int i = 0; i < 500 && launcher.engine.lastTouchTime == 0; i++) Thread.sleep(10);
        long before = launcher.engine.lastTouchTime;
        // The 5 ms pause makes a timestamp written by the touch differ from before.
        Thread.sleep(5);
        long now = SystemClock.uptimeMillis();
        WaterSettings.touchMode = 1;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 400, 0));
        assertNotEquals(before, launcher.engine.lastTouchTime);

        // needsUpdate is cleared first, so only the commit below can set it again; the int 40
        // under "rain" must reach rainAmount.
        WaterWallpaperService.needsUpdate = false;
        launcher.getSharedPreferences(WaterSettings.PREFS_NAME, 0).edit().putInt("rain", 40).commit();
        assertEquals(40, WaterSettings.rainAmount);
        assertTrue(WaterWallpaperService.needsUpdate);
        // Every callback is told the surface is gone, closing the preview.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceDestroyed(holder);
    }
}
