/* Host part (Robolectric): answers EGLContext.getEGL() with the EGL/GL stand-in of StandInGL. */
package host;

import javax.microedition.khronos.egl.EGL;
import javax.microedition.khronos.egl.EGLContext;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(EGLContext.class)
public class ShadowEGLContext {
    @Implementation
    protected static void __staticInitializer__() {}

    @Implementation
    protected static EGL getEGL() {
        return StandInGL.EGL;
    }
}
