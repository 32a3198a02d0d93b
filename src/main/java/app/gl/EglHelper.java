package app.gl;

import android.view.SurfaceHolder;

import app.egl.ConfigFactory;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL;

public final class EglHelper {
    
	public final BaseConfigChooser configChooser;
    public final ConfigFactory contextReleaser;
    public final ConfigFactory surfaceReleaser;
    public EGL10 egl;
    public EGLDisplay eglDisplay;
    public EGLConfig eglConfig;
    public EGLContext eglContext;
    public EGLSurface eglSurface;

    public EglHelper(final BaseConfigChooser chooser, final ConfigFactory contextReleaser, final ConfigFactory surfaceReleaser) {
        super();
        this.configChooser = chooser;
        this.contextReleaser = contextReleaser;
        this.surfaceReleaser = surfaceReleaser;
    }

    // Initialize EGL for a given configuration spec.
    public final void start() {
        // Get an EGL instance
    	if(this.egl == null) { this.egl = (EGL10) EGLContext.getEGL(); }
        // Get to the default display.
        if(this.eglDisplay == null) { 
        	this.eglDisplay = this.egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY); 
        }
        // We can now initialize EGL for that display
        if(this.eglConfig == null) {
        	// Receives the major and minor EGL version; not read here.
        	final int[] version = new int[2];
            this.egl.eglInitialize(this.eglDisplay, version);
            {
            	// Get the number of minimally matching EGL configurations
                final int[] num_config = new int[1];
                // With a null array this call only counts the matches.
                this.egl.eglChooseConfig(this.eglDisplay, this.configChooser.configSpec, null, 0, num_config);
                final int numConfigs = num_config[0];
                if (numConfigs <= 0) { throw new IllegalArgumentException("No configs match configSpec"); }
                // Get all matching configurations
                final EGLConfig[] configs = new EGLConfig[numConfigs];
                // Second call fills the array sized by the count above.
                this.egl.eglChooseConfig(this.eglDisplay, this.configChooser.configSpec, configs, numConfigs, num_config);
                // Choose a configuration for us
                this.eglConfig = this.configChooser.chooseConfig(this.egl, this.eglDisplay, configs);
                if (this.eglConfig == null) { throw new IllegalArgumentException("No config chosen"); }
            }
        }
        // Create an OpenGL ES context once.
        if(this.eglContext == null) {
        	// EGL_NO_CONTEXT as the share context means no objects are shared; null means default
        	// attributes.
        	this.eglContext = this.egl.eglCreateContext(this.eglDisplay, this.eglConfig, EGL10.EGL_NO_CONTEXT, null);
            if (this.eglContext == null || this.eglContext == EGL10.EGL_NO_CONTEXT) {
                throw new RuntimeException("createContext failed");
            }
        }
        // start never destroys a surface; createSurface then begins from no surface.
        this.eglSurface = null;
    }

    // Create an egl surface for the current SurfaceHolder surface. If a surface
    // already exists, destroy it before creating the new surface.
    public final GL createSurface(final SurfaceHolder holder) throws InterruptedException {
        // Unbinding first lets EGL destroy the surface at once instead of deferring it while
        // current.
        if (this.eglSurface != null && this.eglSurface != EGL10.EGL_NO_SURFACE) {
            // Unbind and destroy the old EGL surface, if there is one.
            this.egl.eglMakeCurrent(this.eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            this.egl.eglDestroySurface(this.eglDisplay, this.eglSurface);
        }
        EGLSurface eglSurface = null;
        final EGL10 egl = this.egl;
        final EGLDisplay display = this.eglDisplay;
        final EGLConfig config = this.eglConfig;
        // Retry every 10 ms, for at most a second, until a window surface is created; the last
        // error then ends the render thread, and so does an interrupt.
        Throwable error = null;
        int tries = 0;
        while(eglSurface == null) {
        	if (tries++ == 100) { throw new RuntimeException("createWindowSurface failed", error); }
        	try { 
        		eglSurface = egl.eglCreateWindowSurface(display, config, holder, null); 
        	} 
        	catch (Throwable e) { error = e; }
        	// A non-null result ends the loop.
        	if(eglSurface != null) { continue; }
        	Thread.sleep(10);
        }
        // store reference to new created EGL Surface
        this.eglSurface = eglSurface;
        // EGL_NO_SURFACE is non-null, so it leaves the loop and is stored before this throws.
        if (eglSurface == EGL10.EGL_NO_SURFACE) { 
            throw new RuntimeException("createWindowSurface failed"); 
        }
        // Before we can issue GL commands, we need to make sure the context is current and
        // bound to a surface.
        if (!this.egl.eglMakeCurrent(this.eglDisplay, eglSurface, eglSurface, this.eglContext)) {
            throw new RuntimeException("eglMakeCurrent failed.");
        }
        return this.eglContext.getGL();
    }

    /**
     * Surfaces are not destroyed here; GLThread destroys its surface before calling this.
     */
    public final void destroy() {
		if (this.eglContext != null) {
			// Delete the egl context.
			this.egl.eglDestroyContext(this.eglDisplay, this.eglContext);
			this.eglContext = null;
		}
		if (this.eglDisplay != null) {
			// Detach the display and terminate EGL.
			this.egl.eglTerminate(this.eglDisplay);
			this.eglDisplay = null;
		}
    }
}
