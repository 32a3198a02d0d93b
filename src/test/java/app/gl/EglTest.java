/*
 * Tests the EGL config chooser and the single-owner rule that GLThreadManager keeps over EGL. The
 * first test gets three configs from EGL with no constraints and checks which one the chooser
 * keeps. The second checks that only one GLThread holds EGL at a time, and that a release only
 * frees EGL when it comes from the holder.
 */
package app.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.threading.GLThreadManager;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;

import org.junit.Test;

public class EglTest {
    @Test
    public void theChooserTakesTheDeepEnoughConfigClosestTo565() {
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLConfig[] all = new EGLConfig[3];
        int[] count = new int[1];
        // An attribute list holding only EGL_NONE puts no limits on the configs, so up to three of
        // them fill all.
        egl.eglChooseConfig(null, new int[] {EGL10.EGL_NONE}, all, 3, count);
        EglConfigChooser chooser = new EglConfigChooser();
        int[] value = new int[1];
        EGLConfig chosen = chooser.chooseConfig(egl, null, all);
        egl.eglGetConfigAttrib(null, chosen, EGL10.EGL_GREEN_SIZE, value);
        assertEquals(6, value[0]);
        egl.eglGetConfigAttrib(null, chosen, EGL10.EGL_DEPTH_SIZE, value);
        assertEquals(16, value[0]);
        // Without all[1], the chooser falls back to all[0], while all[2] alone is rejected and
        // gives null.
        assertEquals(all[0], chooser.chooseConfig(egl, null, new EGLConfig[] {all[0], all[2]}));
        assertNull(chooser.chooseConfig(egl, null, new EGLConfig[] {all[2]}));
    }

    @Test
    public void oneThreadOwnsEglUntilItIsReleased() {
        // Null arguments suffice here, and the failed tryAcquire by other shows that both threads
        // share the manager read from the first.
        GLThread thread = new GLThread(null, new EglConfigChooser(), null, null);
        GLThread other = new GLThread(null, new EglConfigChooser(), null, null);
        GLThreadManager manager = thread.threadManager;
        assertTrue(manager.tryAcquire(thread));
        assertFalse(manager.tryAcquire(other));
        manager.releaseThread(thread);
        assertTrue(thread.exited);
        assertTrue(manager.tryAcquire(other));
        // A second release from a thread that no longer owns EGL leaves other as the owner.
        manager.releaseThread(thread);
        assertEquals(other, thread.owner);
    }
}
