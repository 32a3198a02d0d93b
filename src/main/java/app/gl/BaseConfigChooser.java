package app.gl;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Base EGL config chooser: keeps the attribute spec handed to eglChooseConfig and picks one of
 * the configs that match it.
 */
public abstract class BaseConfigChooser {
	public final int[] configSpec;

	public BaseConfigChooser(int[] spec) {
		this.configSpec = spec;
	}

	public abstract EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs);
}
