/*
 * Host part (Robolectric): the sandbox keeps its own copy of the javax GL interface, so the
 * GLSurfaceView that libGDX uses gets its GL straight from the EGL/GL stand-in, typed for both.
 */
package host;

import javax.microedition.khronos.egl.StandInGL;
import javax.microedition.khronos.opengles.GL;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "android.opengl.GLSurfaceView$EglHelper", isInAndroidSdk = false)
public class ShadowGLSurfaceViewEglHelper {
    @Implementation
    protected GL createGL() {
        return StandInGL.newGL(ShadowGLSurfaceViewEglHelper.class.getClassLoader());
    }
}
