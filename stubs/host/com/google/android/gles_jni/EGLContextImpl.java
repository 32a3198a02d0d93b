/*
 * Host part (start and tests only): EGL10's EGL_NO_CONTEXT is one of these; the framework's own
 * one binds the device's GL driver on creation, which the host does not have.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    public final long handle;

    public EGLContextImpl(long handle) {
        this.handle = handle;
    }

    @Override
    public GL getGL() {
        return null;
    }
}
