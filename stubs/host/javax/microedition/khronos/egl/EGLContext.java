/*
 * Host part (start and tests only): takes the place of the device's EGLContext on the host's
 * class path, so that EGLContext.getEGL() answers with the EGL/GL stand-in of StandInGL.
 * Robolectric can't shadow javax classes, and the framework's own one needs the device's driver.
 */
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {
    public static EGL getEGL() {
        return StandInGL.EGL;
    }

    public abstract GL getGL();
}
