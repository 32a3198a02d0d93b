package app.gl;

import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

import app.threading.GLThreadManager;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.opengles.GL10;

import app.wallpaper.WallpaperRenderer;

import app.egl.ConfigFactory;

/**
 * Render thread. State flags are read under the threadManager lock; anyone changing them must hold
 * that lock and notifyAll so the wait loop wakes.
 */
public final class GLThread extends Thread {
	
	public final BaseConfigChooser configChooser;
	public final ConfigFactory contextReleaser;
	public final ConfigFactory surfaceReleaser;
	public EglHelper eglHelper;
	public final GLThreadManager threadManager = new GLThreadManager(this);
	public boolean exited = false;
	public int width = 0;
	public int height = 0;
	public boolean renderRequested = true;
	public int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
	public SurfaceHolder surfaceHolder;
    public boolean hasSurface;
    public boolean sizeChanged = true;
    public GLThread owner;
    public boolean eglStarted;
    public final WallpaperRenderer renderer;
    public boolean releaseRequested;
    public boolean surfaceReleased;
	
    public GLThread(final WallpaperRenderer renderer, final BaseConfigChooser configChooser, final ConfigFactory contextReleaser,
    		final ConfigFactory surfaceReleaser) {
        super();
        this.renderer = renderer;
        this.configChooser = configChooser;
        this.contextReleaser = contextReleaser;
        this.surfaceReleaser = surfaceReleaser;
    }
    
    @Override
    public final void run() {
        this.setName("GLThread " + this.getId());
        final GLThreadManager manager = this.threadManager;
        try {
        	this.guardedRun();
        } 
        catch (InterruptedException e) {}
        finally { manager.releaseThread(this); }
    }

    public final void guardedRun() throws InterruptedException {
    	this.eglHelper = new EglHelper(this.configChooser, this.contextReleaser, this.surfaceReleaser);
		GL10 gl = null;
        boolean createEglContext = true;
        boolean createEglSurface = true;
        boolean createGlInterface = true;
        // Set when EGL was just started, forcing a new context callback and surface in the work
        // phase.
        boolean creatingEglSurface = false;
        int w = 0;
        int h = 0;
		try {
			while (!this.isExited()) {
				{
					final GLThreadManager manager = this.threadManager;
					synchronized (manager) {
						// Leaves only by break to render a frame or by return once exited;
						// rendering then runs outside the lock.
						while (true) {
							// Release the EGL surface when requested.
							if (this.releaseRequested) { this.stopEglLocked(); }
							// Handle surface availability.
							// If the surface is not available but we still have an EGLSurface, destroy it.
							if (!this.hasSurface) {
								if (!this.surfaceReleased) {
									this.surfaceReleased = true;
									this.stopEglLocked();
									manager.notifyAll();
								}
							} 
							// Start EGL once this thread is allowed to use it.
							else if (!this.eglStarted && manager.tryAcquire(this)) {
								creatingEglSurface = true;
								this.eglStarted = true;
								this.eglHelper.start();
								this.renderRequested = true;
							}
							// Done if requested
							if (this.exited) { return; }
							// Render when EGL is started on a surface of a valid size and a frame is due.
							if (!this.releaseRequested && this.hasSurface && this.eglStarted && this.width > 0 && this.height > 0 
									&& (this.renderRequested || this.renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY)) { 
								w = this.width;
								h = this.height;
								// Size is snapshotted here so the work phase uses values that
								// cannot change under it; sizeChanged is consumed once.
								createEglSurface = this.sizeChanged;
								this.sizeChanged = false;
								this.renderRequested = false;
								// The surface is back after being released, so a new EGL surface is needed.
								if (this.surfaceReleased) { 
									this.surfaceReleased = false;
									manager.notifyAll(); 
									createEglSurface = true;
								}
								break;
							}
							// Otherwise wait until something changes.
							manager.wait();
						}
					}
				}
				// ------------*** WORK ***-------------
				// A freshly started EGL needs a new context and surface.
				if (creatingEglSurface) {
					createEglContext = true;
					createEglSurface = true;
				}
				// If the surface has been created, create a new GL interface
				if (createEglSurface) { 
					// Create an EGL surface
					createGlInterface = true;
					// Without a new surface, gl keeps the interface from the previous frame.
					gl = (GL10) this.eglHelper.createSurface(this.surfaceHolder);
				}
				// Called after the surface is current, since it needs gl.
				if(createEglContext) { 
					// callback when a new EGL Context instance is created
					this.renderer.onSurfaceCreated(gl, this.eglHelper.eglConfig); 
					createEglContext = false;
				}
				if(createGlInterface) { 
					// callback when the GL Rendering surface is changed (size|pixel format)
					this.renderer.onSurfaceChanged(gl, w, h);
					createGlInterface = false;
				}
				if(w > 0 && h > 0) { 
					// Callback when the GL Rendering surface is drawn
					this.renderer.onDrawFrame(gl);
					// Present the updated frame buffer queue image to the surface
					boolean swapped = this.eglHelper.egl.eglSwapBuffers(this.eglHelper.eglDisplay, this.eglHelper.eglSurface);
					// Reads and clears the pending EGL error. A lost context is dropped with its
					// surface, so the next pass starts EGL again with a new context.
					if (this.eglHelper.egl.eglGetError() == EGL11.EGL_CONTEXT_LOST && !swapped) {
						synchronized (this.threadManager) {
							this.stopEglLocked();
							this.eglHelper.egl.eglDestroyContext(this.eglHelper.eglDisplay, this.eglHelper.eglContext);
							this.eglHelper.eglContext = null;
						}
					}
				}
				creatingEglSurface = false;
			}
		}
		finally {
			/*
			 * clean-up everything...
			 */
			final GLThreadManager manager = this.threadManager;
			synchronized (manager) {
				// Surface is destroyed before destroy tears down the context and display.
				this.stopEglLocked();
				this.eglHelper.destroy();
			}
		}
    }
    
    public final boolean isExited() {
        final GLThreadManager manager = this.threadManager;
        synchronized (manager) { return this.exited; }
    }
    
    /**
     * Callers hold the manager lock; the nested lock is reentrant. Only the surface is destroyed
     * here, so the next start keeps the existing context yet still triggers onSurfaceCreated
     * again.
     */
    public final void stopEglLocked() {
		if (this.eglStarted) {
			this.eglStarted = false;
			// eglSurface may be null or EGL_NO_SURFACE; in that case this step is skipped.
			final EglHelper helper = this.eglHelper;
			if (helper.eglSurface != null && helper.eglSurface != EGL10.EGL_NO_SURFACE) {
				// Unbind and destroy the old EGL surface, if there is one.
				helper.egl.eglMakeCurrent(helper.eglDisplay, EGL10.EGL_NO_SURFACE,
						EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
				helper.egl.eglDestroySurface(helper.eglDisplay, helper.eglSurface);
				helper.eglSurface = null;
			}
			// Clear Thread reference
			final GLThreadManager manager = this.threadManager;
			synchronized (manager) { 
				// Clears owner only if it points at this thread.
				if(manager.activeThread.owner == this) { manager.activeThread.owner = null; }
				manager.notifyAll(); 
			}
		}
	}
}
