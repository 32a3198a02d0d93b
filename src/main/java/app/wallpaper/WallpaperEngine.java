/*
 * Runs a live wallpaper whose drawing happens on a separate GL render thread. onCreate reads the
 * settings, builds the renderer and starts the thread. The surface and visibility callbacks then
 * pass state to the thread by setting its fields while holding its threadManager lock and calling
 * notifyAll, which wakes the thread to reread them. Preference changes flag the renderer for a
 * reset, while scroll offsets and touches are written straight into the scene's particle systems.
 * onCreate must run before the other callbacks, since each of them dereferences renderThread or
 * sceneRenderer.
 */
package app.wallpaper;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import app.gl.BaseConfigChooser;
import app.gl.EglConfigChooser;
import app.gl.GLThread;

import com.talbevo.ripple_autumn_maple_free.CubeWallpaperService;
import com.talbevo.ripple_autumn_maple_free.NameSettings;
import com.talbevo.ripple_autumn_maple_free.R;

import scene.GLThreadManager;


public final class WallpaperEngine extends WallpaperService.Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Created in onCreate; it receives every touch before the particle handling in onTouchEvent.
     */
    public GestureDetector gestureDetector;
    public app.egl.ConfigFactory contextReleaser;
    /**
     * Started in onCreate and joined in stopRenderThread; its flags are written here only while
     * holding thread.threadManager.
     */
    public GLThread renderThread;
    public app.egl.ConfigFactory surfaceReleaser;
    public WallpaperRenderer sceneRenderer;
    public final CubeWallpaperService wallpaperService;
    public BaseConfigChooser configChooser;

    public WallpaperEngine(CubeWallpaperService wallpaperService) {
        wallpaperService.super();
        this.wallpaperService = wallpaperService;
    }

    /**
     * Clears a pending release request, asks for rendering, and wakes the thread; setVisible calls
     * this when the wallpaper becomes visible.
     */
    public final void pauseRendering() {
        GLThread thread = this.renderThread;
        synchronized (thread.threadManager) {
            thread.releaseRequested = false;
            thread.renderRequested = true;
            thread.threadManager.notifyAll();
        }
    }

    /**
     * Records the new size and raises sizeChanged under the lock, then wakes the thread; the
     * superclass call comes after.
     */
    public final void changeSurface(SurfaceHolder surfaceHolder, int format, int width, int height) {
        GLThread thread = this.renderThread;
        synchronized (thread.threadManager) {
            thread.width = width;
            thread.height = height;
            thread.sizeChanged = true;
            thread.threadManager.notifyAll();
        }
        super.onSurfaceChanged(surfaceHolder, format, width, height);
    }

    /**
     * The holder is stored before hasSurface is raised under the lock, so a woken thread that sees
     * hasSurface also sees the holder.
     */
    public final void createSurface(SurfaceHolder surfaceHolder) {
        Log.d("GLWallpaperService", "onSurfaceCreated()");
        GLThread thread = this.renderThread;
        thread.surfaceHolder = surfaceHolder;
        synchronized (thread.threadManager) {
            thread.hasSurface = true;
            thread.threadManager.notifyAll();
        }
        super.onSurfaceCreated(surfaceHolder);
    }

    /**
     * When hidden, it sets releaseRequested and wakes the thread; when visible, pauseRendering
     * undoes that.
     */
    public final void setVisible(boolean visible) {
        if (visible) {
            pauseRendering();
        } else {
            GLThread thread = this.renderThread;
            synchronized (thread.threadManager) {
                thread.releaseRequested = true;
                thread.threadManager.notifyAll();
            }
        }
        super.onVisibilityChanged(visible);
    }

    public final void destroySurface(SurfaceHolder surfaceHolder) {
        Log.d("GLWallpaperService", "onSurfaceDestroyed()");
        GLThread thread = this.renderThread;
        synchronized (thread.threadManager) {
            thread.hasSurface = false;
            thread.threadManager.notifyAll();
            // Blocks the caller until the render thread reports the surface released, stops
            // running, or exits, so super.onSurfaceDestroyed runs only after one of these; each
            // wait ends on the thread's notifyAll.
            while (!thread.surfaceReleased && thread.isAlive() && !thread.exited) {
                try {
                    thread.threadManager.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
        super.onSurfaceDestroyed(surfaceHolder);
    }

    public final void stopRenderThread() {
        // The superclass runs first; then exited is raised and join waits until the render thread
        // ends.
        super.onDestroy();
        GLThread thread = this.renderThread;
        synchronized (thread.threadManager) {
            thread.exited = true;
            thread.threadManager.notifyAll();
        }
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override // android.service.wallpaper.WallpaperService.Engine
    public final void onCreate(SurfaceHolder surfaceHolder) {
        super.onCreate(surfaceHolder);
        // A second onCreate on the same engine throws before any settings or threads are touched.
        BaseConfigChooser chooser = new EglConfigChooser();
        if (this.renderThread != null) {
            throw new IllegalStateException("setRenderer has already been called for this instance.");
        }
        this.configChooser = chooser;
        // With readAgain false, the XML defaults are written only if they were never applied
        // before, so stored user choices are kept.
        PreferenceManager.setDefaultValues(this.wallpaperService, "ffname20190724", Context.MODE_PRIVATE, R.xml.settingscreen, false);
        SharedPreferences prefs = this.wallpaperService.getSharedPreferences("ffname20190724", Context.MODE_PRIVATE);
        NameSettings.loadSettings(prefs, null);
        // Registered after loadSettings; from here on, each change except moneynow marks the
        // renderer for reset. It is unregistered in onDestroy.
        prefs.registerOnSharedPreferenceChangeListener(this);
        this.sceneRenderer = new WallpaperRenderer(this.wallpaperService);
        if (this.renderThread != null) {
            throw new IllegalStateException("setRenderer has already been called for this instance.");
        }
        // configChooser was already set above, so this check never creates a chooser. Only the
        // two config factories are filled in here.
        if (this.configChooser == null) {
            this.configChooser = new EglConfigChooser();
        }
        if (this.contextReleaser == null) {
            this.contextReleaser = new app.egl.ConfigFactory(27);
        }
        if (this.surfaceReleaser == null) {
            this.surfaceReleaser = new app.egl.ConfigFactory(28);
        }
        // The renderer, chooser and both factories are handed to the thread at construction, and
        // the thread is started before its render mode is set.
        this.renderThread = new GLThread(this.sceneRenderer, this.configChooser, this.contextReleaser, this.surfaceReleaser);
        this.renderThread.start();
        GLThread thread = this.renderThread;
        synchronized (thread.threadManager) {
            // Set under the lock with notifyAll, like every other flag here, so the running thread
            // sees it.
            thread.renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
            thread.threadManager.notifyAll();
        }
        // Needed for the system to deliver onTouchEvent calls.
        setTouchEventsEnabled(true);
        this.gestureDetector = new GestureDetector(this.wallpaperService, new GestureListener(this.sceneRenderer));
    }

    @Override // android.service.wallpaper.WallpaperService.Engine
    public final void onSurfaceCreated(SurfaceHolder holder) {
        createSurface(holder);
    }

    @Override // android.service.wallpaper.WallpaperService.Engine
    public final void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        changeSurface(holder, format, width, height);
    }

    @Override // android.service.wallpaper.WallpaperService.Engine
    public final void onVisibilityChanged(boolean visible) {
        try {
            setVisible(visible);
            this.sceneRenderer.applyTheme(visible);
            // Notification 1 is cancelled only for the real wallpaper, not the preview, and only
            // when the notify setting is off; any exception in this method is swallowed.
            if (visible && !isPreview()) {
                if (!NameSettings.notify) {
                    ((NotificationManager) this.wallpaperService.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override // android.service.wallpaper.WallpaperService.Engine
    public final void onSurfaceDestroyed(SurfaceHolder holder) {
        destroySurface(holder);
    }

    @Override // android.service.wallpaper.WallpaperService.Engine
    public final void onDestroy() {
        stopRenderThread();
        // Unregisters from the same named preferences file it registered with in onCreate.
        this.wallpaperService.getSharedPreferences("ffname20190724", Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
        try {
            WallpaperRenderer wallpaperRenderer = this.sceneRenderer;
            if (wallpaperRenderer.scene != null) {
                // Marks every particle system finished; a null scene skips this, and any exception
                // is swallowed.
                for (ParticleSystem ps : wallpaperRenderer.scene.systems) {
                    ps.finished = true;
                }
            }
        } catch (Exception e) {
        }
    }

    @Override // android.service.wallpaper.WallpaperService.Engine
    public final void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
        try {
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
            WallpaperRenderer wallpaperRenderer = this.sceneRenderer;
            // Scrolling moves only the system named pe/myname/2, and only when the scene exists,
            // background scrolling is on, and xOffsetStep is not zero or negative; running is set
            // before the lookup.
            if (wallpaperRenderer.scene != null && NameSettings.bgScroll) {
                if (!(xOffsetStep <= 0.0f)) {
                    wallpaperRenderer.running = true;
                    ParticleSystem theone = wallpaperRenderer.scene.getSystem("pe/myname/2");
                    if (theone == null) {
                        return;
                    }
                    // Maps the 0..1 page offset to a shift centred on zero: with cameraDistance 10
                    // and frustumWidth 4, xOffset 1.0 gives 0.5*6 = 3 and xOffset 0 gives -3.
                    float offset = (xOffset - 0.5f) * (wallpaperRenderer.cameraDistance - wallpaperRenderer.frustumWidth);
                    if (theone.followsScroll) {
                        theone.scrollOffset = offset;
                    }
                    return;
                }
            }
        } catch (Exception e) {
        }
    }

    @Override // android.content.SharedPreferences.OnSharedPreferenceChangeListener
    public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Every other key, null included, sets needsReset; changes to moneynow never do.
        if ("moneynow".equals(key)) {
            return;
        }
        this.sceneRenderer.needsReset = true;
    }

    @Override // android.service.wallpaper.WallpaperService.Engine
    public final void onTouchEvent(MotionEvent event) {
        try {
            // The gesture detector sees every event first, even when the scene is missing or
            // touchAdd is off.
            this.gestureDetector.onTouchEvent(event);
            // Any other action only reaches the gesture detector.
            int action = event.getAction();
            // touch mode 1 reacts on press, 2 on move, 3 on both
            if (action == MotionEvent.ACTION_DOWN) {
                WallpaperRenderer wallpaperRenderer = this.sceneRenderer;
                float x = event.getX();
                float y = event.getY();
                GLThreadManager scene = wallpaperRenderer.scene;
                if (scene != null && NameSettings.touchAdd) {
                    for (ParticleSystem ps : scene.systems) {
                        // A press stores the point and sets touching on every system, then
                        // triggers the systems whose mode reacts to presses.
                        ps.touching = true;
                        ps.touchX = x;
                        ps.touchY = y;
                        int mode = ps.touchMode;
                        if (mode == 1 || mode == 3) {
                            ps.trigger();
                        }
                    }
                }
            } else if (action == MotionEvent.ACTION_UP) {
                WallpaperRenderer wallpaperRenderer = this.sceneRenderer;
                float x = event.getX();
                float y = event.getY();
                GLThreadManager scene = wallpaperRenderer.scene;
                if (scene != null && NameSettings.touchAdd) {
                    for (ParticleSystem ps : scene.systems) {
                        ps.touchX = x;
                        ps.touchY = y;
                        // A release keeps the last point but clears touching; nothing is
                        // triggered.
                        ps.touching = false;
                    }
                }
            } else if (action == MotionEvent.ACTION_MOVE) {
                WallpaperRenderer wallpaperRenderer = this.sceneRenderer;
                float x = event.getX();
                float y = event.getY();
                GLThreadManager scene = wallpaperRenderer.scene;
                if (scene != null && NameSettings.touchAdd) {
                    for (ParticleSystem ps : scene.systems) {
                        // A move updates the point without changing touching.
                        ps.touchX = x;
                        ps.touchY = y;
                        int mode = ps.touchMode;
                        if (mode == 2 || mode == 3) {
                            ps.trigger();
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
