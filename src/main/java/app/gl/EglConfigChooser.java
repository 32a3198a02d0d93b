/*
 * Picks the EGL configuration for rendering. The constructor hands the base chooser a minimum
 * spec: 4 bits per colour channel, 16 depth bits, and no alpha or stencil. chooseConfig then scans
 * the configs that match that spec and keeps only those with at least 16 depth bits. Among those
 * it returns the one whose RGBA sizes lie closest to 5/6/5/0. Every attribute read goes through
 * getConfigAttrib, which reuses one scratch array.
 */
package app.gl;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public final class EglConfigChooser extends BaseConfigChooser {
	
	public final int[] configValue = new int[1];
	public final int depthSize;
	
	public EglConfigChooser() {
		super(new int[] {EGL10.EGL_RED_SIZE, 4, EGL10.EGL_GREEN_SIZE, 4, EGL10.EGL_BLUE_SIZE, 4, EGL10.EGL_ALPHA_SIZE, 0,
				EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_STENCIL_SIZE, 0, EGL10.EGL_NONE});
		this.depthSize = 16;
	}

	@Override
	public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs) {
		// Starts high so the first qualifying config is taken; null comes back if none has enough
		// depth. For example, RGB565 scores 0, while RGBA8888 scores 3+2+3+8 = 16.
		int bestDelta = 1000;
		EGLConfig closestConfig = null;
		
		for (EGLConfig config : configs) {
			int depth = this.getConfigAttrib(egl, display, config, EGL10.EGL_DEPTH_SIZE);
			int stencil = this.getConfigAttrib(egl, display, config, EGL10.EGL_STENCIL_SIZE);
			if ((depth >= this.depthSize) && (stencil >= 0)) {
				int r = this.getConfigAttrib(egl, display, config, EGL10.EGL_RED_SIZE);
				int g = this.getConfigAttrib(egl, display, config, EGL10.EGL_GREEN_SIZE);
				int b = this.getConfigAttrib(egl, display, config, EGL10.EGL_BLUE_SIZE);
				int a = this.getConfigAttrib(egl, display, config, EGL10.EGL_ALPHA_SIZE);
				int ddRed = Math.abs(r - 5);
				ddRed += Math.abs(g - 6);
				ddRed += Math.abs(b - 5);
				ddRed += Math.abs(a - 0);
				// Try to find the color format with the smallest deltas
				if (ddRed < bestDelta) {
					bestDelta = ddRed;
					closestConfig = config;
				}
			}
		}
		
		return closestConfig;
	}
	
	public int getConfigAttrib(EGL10 egl, EGLDisplay display, EGLConfig config, int attribute) {
		// A failed query yields 0, so such a config fails the depth test.
		return egl.eglGetConfigAttrib(display, config, attribute, this.configValue) ? this.configValue[0] : 0;
	}
}
