/*
 * Drives the leaves wallpaper engine through the lifecycle calls the system would make, under
 * Robolectric, and watches the render thread's effects by polling. GL work is counted through
 * StandInGL. One test sees leaves fall and get drawn, sees a touch spawn particles at once, and
 * sees destroy stop the render thread. The other makes every window-surface creation throw and
 * checks that shutdown still completes within five seconds.
 */
package app.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PixelFormat;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.talbevo.ripple_autumn_maple_free.CubeWallpaperService;

import host.ShadowWallpaperEngine;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.StandInGL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LeavesWallpaperTest {
    /**
     * Polls up to 500 times at 10 ms, about five seconds, then asserts, so a condition that never
     * holds fails the test instead of hanging it.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) Thread.sleep(10);
        assertTrue(condition.getAsBoolean());
    }

    /** What the system does for a wallpaper engine: a 1080x1920 surface, then visible. */
    static SurfaceHolder show(WallpaperService.Engine engine) {
        SurfaceHolder holder = engine.getSurfaceHolder();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 1080, 1920);
        // The shadow's visible flag is set before the visibility callback so that the two agree.
        ShadowWallpaperEngine.visible = true;
        engine.onVisibilityChanged(true);
        return holder;
    }

    /**
     * Counts particles that have been born (birthTime above 0), and counts 0 when the system has
     * no particle array yet.
     */
    static int live(ParticleSystem ps) {
        int n = 0;
        for (int i = 0; ps.particles != null && i < ps.particleCount; i++) if (ps.particles[i] != null && ps.particles[i].birthTime > 0) n++;
        return n;
    }

    @Test
    public void leavesFallAndATouchThrowsMoreUntilTheEngineIsDestroyed() throws Exception {
        WallpaperEngine engine = (WallpaperEngine) Robolectric.setupService(CubeWallpaperService.class).onCreateEngine();
        SurfaceHolder holder = show(engine);
        // Waits until the render thread has built the scene and the leaves system has at least one
        // live particle.
        await(() -> engine.sceneRenderer.scene != null && live(engine.sceneRenderer.scene.getSystem("pe/myname/4")) > 0);
        ParticleSystem leaves = engine.sceneRenderer.scene.getSystem("pe/myname/4");
        PlaneMesh leaf = leaves.particles[0];
        float y = leaf.y;
        int draws = StandInGL.count("glDrawArrays");
        // The wait needs both movement of the first leaf and new glDrawArrays calls, so frames are
        // both stepped and drawn.
        await(() -> leaf.y != y && StandInGL.count("glDrawArrays") > draws);

        ParticleSystem thrown = engine.sceneRenderer.scene.getSystem("pe/myname/5");
        assertEquals(0, live(thrown));
        long now = SystemClock.uptimeMillis();
        // A touch at 540,960, the centre of the 1080x1920 surface, makes system 5 emit at once on
        // the calling thread, at plane x 0.
        engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 540, 960, 0));
        assertNotEquals(0, live(thrown));
        assertEquals(0, thrown.particles[0].x, 0.1f);

        // Shutdown in the system's order. By the time onDestroy returns, the render thread has
        // ended and the leaves system is finished.
        engine.onVisibilityChanged(false);
        engine.onSurfaceDestroyed(holder);
        engine.onDestroy();
        assertFalse(engine.renderThread.isAlive());
        assertTrue(leaves.finished);
    }

    @Test
    public void aWindowSurfaceThatCannotBeMadeDoesNotHangTheEngine() throws Exception {
        WallpaperEngine engine = (WallpaperEngine) Robolectric.setupService(CubeWallpaperService.class).onCreateEngine();
        SurfaceHolder holder = engine.getSurfaceHolder();
        engine.onCreate(holder);
        // Waits for the render thread's EGL helper so that its egl can be swapped before any
        // surface exists.
        await(() -> engine.renderThread.eglHelper != null);
        AtomicInteger tries = new AtomicInteger();
        // The proxy forwards every EGL call to StandInGL.EGL except eglCreateWindowSurface, which
        // counts the try and throws.
        engine.renderThread.eglHelper.egl = (EGL10) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {EGL10.class}, (proxy, method, args) -> {
            if (!method.getName().equals("eglCreateWindowSurface")) return method.invoke(StandInGL.EGL, args);
            tries.incrementAndGet();
            throw new IllegalArgumentException("the surface is gone");
        });
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 1080, 1920);
        ShadowWallpaperEngine.visible = true;
        engine.onVisibilityChanged(true);
        // More than one try shows that the render thread keeps going after a failed surface
        // creation.
        await(() -> tries.get() > 1);
        // Shutdown runs on its own daemon thread with a five-second join, so a hang shows up as
        // failed asserts instead of blocking the test run.
        Thread closing = new Thread(() -> {
            engine.onVisibilityChanged(false);
            engine.onSurfaceDestroyed(holder);
            engine.onDestroy();
        });
        closing.setDaemon(true);
        closing.start();
        closing.join(5000);
        assertFalse(closing.isAlive());
        assertFalse(engine.renderThread.isAlive());
    }
}
