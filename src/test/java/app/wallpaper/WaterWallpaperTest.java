/*
 * Exercises the water wallpaper in three ways. One test runs a full engine lifecycle, with
 * rendering on another thread. Another checks the drop shape written by disturb. The last checks
 * the double-tap rain toggle, with the renderer used directly. Because the lifecycle test renders
 * asynchronously, it polls renderer fields such as peakHeight, lastTouchTime and lastRainTime with
 * short sleeps and bounded loops rather than expecting immediate changes. WaterSettings fields are
 * static and shared by every test, so several are set back before a test returns.
 */
package app.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.hardware.Sensor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.badlogic.gdx.math.Vector3;
import com.talbevo.ripple_autumn_maple_free.WaterSettings;
import com.talbevo.ripple_autumn_maple_free.WaterWallpaperService;

import javax.microedition.khronos.egl.StandInGL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;

@RunWith(RobolectricTestRunner.class)
public class WaterWallpaperTest {
    /**
     * Builds a MotionEvent from flat x,y pairs with one pointer per pair and ids 0, 1, and so on.
     * For example, touch(action, 100, 100, 900, 1500) yields two pointers, and a trailing odd
     * value is ignored because n is xy.length / 2.
     */
    static MotionEvent touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Returns how far lastTouchTime moved across one action. The 5 ms sleep ensures a timestamp
     * written by the action differs from the one read before, so a result of 0 is read as no drop
     * and any other value as a drop.
     */
    static long dropAfter(WaterWallpaperRenderer renderer, Runnable action) throws InterruptedException {
        long before = renderer.lastTouchTime;
        Thread.sleep(5);
        action.run();
        return renderer.lastTouchTime - before;
    }

    /**
     * Delivers one sensor reading with force on x and y and 9.8 on z; the test expects force 0 to
     * add no drop and force 12 to add one.
     */
    static void shake(WaterWallpaperRenderer renderer, float force) {
        renderer.sensorListener.onSensorChanged(SensorEventBuilder.newBuilder()
                .setSensor(Shadow.newInstanceOf(Sensor.class)).setValues(new float[] {force, force, 9.8f}).build());
    }

    @Test
    public void theSurfaceRipplesAndAnswersTouchesShakesAndRain() throws Exception {
        WaterWallpaperService service = Robolectric.setupService(WaterWallpaperService.class);
        WallpaperEngine2 engine = (WallpaperEngine2) service.onCreateEngine();
        SurfaceHolder holder = LeavesWallpaperTest.show(engine);
        WaterWallpaperRenderer renderer = service.game;
        // Waits up to 5 s (500 polls of 10 ms) for the render thread to produce a nonzero peak,
        // since drawing happens off the test thread.
        for (int i = 0; i < 500 && renderer.peakHeight == 0; i++) Thread.sleep(10);
        // With the engine shown by LeavesWallpaperTest.show, the grid is expected to have been
        // sized 50 by 88.
        assertEquals(50, WaterSettings.gridWidth);
        assertEquals(88, WaterSettings.gridHeight);
        assertTrue(StandInGL.count("glDrawElements") > 0);
        float peak = renderer.peakHeight;
        // After 1.5 s without input, the peak must have fallen below its first reading, so ripples
        // are expected to die down on their own.
        Thread.sleep(1500);
        assertTrue(renderer.peakHeight < peak);

        // touchMode 0 ignores touches. Mode 1 answers a first finger going down but not a second
        // pointer. Mode 2 also answers the second pointer.
        WaterSettings.touchMode = 0;
        assertEquals(0, dropAfter(renderer, () -> engine.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 540, 960))));
        WaterSettings.touchMode = 1;
        assertNotEquals(0, dropAfter(renderer, () -> engine.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 540, 960))));
        // Puts pointer index 1 into the action's pointer-index bits, giving ACTION_POINTER_DOWN
        // for the second finger.
        int secondFinger = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
        assertEquals(0, dropAfter(renderer, () -> engine.onTouchEvent(touch(secondFinger, 100, 100, 900, 1500))));
        WaterSettings.touchMode = 2;
        assertNotEquals(0, dropAfter(renderer, () -> engine.onTouchEvent(touch(secondFinger, 100, 100, 900, 1500))));

        assertEquals(0, dropAfter(renderer, () -> shake(renderer, 0)));
        assertNotEquals(0, dropAfter(renderer, () -> shake(renderer, 12)));

        // With rainAmount at 100, waits up to 2 s for the renderer to record a rain time, then
        // sets rainAmount back to 0.
        WaterSettings.rainAmount = 100;
        for (int i = 0; i < 200 && renderer.lastRainTime == 0; i++) Thread.sleep(10);
        assertNotEquals(0, renderer.lastRainTime);
        WaterSettings.rainAmount = 0;

        // Tears down in the order hidden, surface destroyed, engine destroyed, service destroyed.
        engine.onVisibilityChanged(false);
        engine.onSurfaceDestroyed(holder);
        engine.onDestroy();
        service.onDestroy();
    }

    /**
     * Traces disturb at (5,5) with rippleSize 4 and amplitude -10 on an 11 by 11 height array. The
     * centre starts at -8 and is expected at -10, and the cell below starts at 25 and is expected
     * at 10, so results stay within the amplitude's magnitude. Two cells away the expected value
     * is -10 times cos(pi/4), about -7.07. Four cells away, at the ripple size, it is 0, and the
     * far corner stays 0.
     */
    @Test
    public void aDropIsACosineBumpClampedToTheAmplitude() {
        WaterWallpaperRenderer renderer = new WaterWallpaperRenderer(RuntimeEnvironment.getApplication());
        WaterSettings.gridWidth = 10;
        WaterSettings.gridHeight = 10;
        WaterSettings.rippleSize = 4;
        WaterSettings.rippleAmplitude = -10;
        // heights gets one more row and column than gridWidth and gridHeight, which is the shape
        // the test gives disturb.
        renderer.heights = new float[11][11];
        renderer.heights[5][5] = -8;
        renderer.heights[6][5] = 25;
        renderer.disturb(new Vector3(5, 5, 0));
        assertEquals(-10, renderer.heights[5][5], 1e-4);
        assertEquals(10, renderer.heights[6][5], 1e-4);
        assertEquals(-10 * Math.cos(Math.PI / 4), renderer.heights[7][5], 1e-4);
        assertEquals(0, renderer.heights[1][5], 1e-4);
        assertEquals(0, renderer.heights[0][0], 0);
    }

    /**
     * The renderer is used directly with created set by hand, so only the gesture listener's
     * effect on that flag is observed.
     */
    @Test
    public void aDoubleTapTogglesTheRainOnlyWithRainControl() {
        WaterWallpaperRenderer renderer = new WaterWallpaperRenderer(RuntimeEnvironment.getApplication());
        renderer.created = true;
        GestureListener gestures = new GestureListener(renderer);
        // With rainControl off a double tap leaves created true; with it on, the same tap clears
        // it. rainControl is set back to false at the end.
        WaterSettings.rainControl = false;
        gestures.onDoubleTap(touch(MotionEvent.ACTION_DOWN, 1, 1));
        assertTrue(renderer.created);
        WaterSettings.rainControl = true;
        gestures.onDoubleTap(touch(MotionEvent.ACTION_DOWN, 1, 1));
        assertFalse(renderer.created);
        WaterSettings.rainControl = false;
    }
}
