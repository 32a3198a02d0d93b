package com.google.android.gms.internal.ads;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Base EGL config chooser: keeps the attribute spec handed to eglChooseConfig and picks one of
 * the configs that match it.
 */
public abstract class xa {
	public final int[] a;

	public xa(int[] spec) {
		this.a = spec;
	}

	public abstract EGLConfig a(EGL10 egl, EGLDisplay display, EGLConfig[] configs);
}
