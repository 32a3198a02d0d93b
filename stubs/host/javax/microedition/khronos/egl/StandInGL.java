/*
 * Stand-in for the device's EGL and OpenGL ES 1 driver, used by the start and the tests only (the
 * host has no GPU): an EGL10 that gives configs, a context and window surfaces, and a GL10 that
 * records each call and hands out texture ids. The host EGLContext hands it out; it sits in this
 * package so that the app and the Robolectric sandbox share the one copy.
 */
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

public final class StandInGL {
    /** Calls by method name, over every GL10 handed out. */
    public static final Map<String, AtomicInteger> calls = new ConcurrentHashMap<>();
    /** The last few calls with their first argument, newest last. */
    public static final List<String> log = Collections.synchronizedList(new ArrayList<>());
    static final AtomicInteger nextTexture = new AtomicInteger(1);

    public static final class Config extends EGLConfig {
        final int[] attributes;

        Config(int... attributes) {
            this.attributes = attributes;
        }

        int get(int attribute) {
            for (int i = 0; i + 1 < attributes.length; i += 2) {
                if (attributes[i] == attribute) return attributes[i + 1];
            }
            return 0;
        }
    }

    static final Config[] CONFIGS = {
        new Config(EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8, EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_DEPTH_SIZE, 24, EGL10.EGL_STENCIL_SIZE, 8),
        new Config(EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5, EGL10.EGL_ALPHA_SIZE, 0, EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_STENCIL_SIZE, 0),
        new Config(EGL10.EGL_RED_SIZE, 5, EGL10.EGL_GREEN_SIZE, 6, EGL10.EGL_BLUE_SIZE, 5, EGL10.EGL_ALPHA_SIZE, 0, EGL10.EGL_DEPTH_SIZE, 0, EGL10.EGL_STENCIL_SIZE, 0),
    };

    static final class Display extends EGLDisplay {}

    static final class Surface extends EGLSurface {}

    static final class Context extends EGLContext {
        final GL gl = newGL();

        @Override
        public GL getGL() {
            return gl;
        }
    }

    static final Display DISPLAY = new Display();
    public static final EGL10 EGL = (EGL10) Proxy.newProxyInstance(StandInGL.class.getClassLoader(),
            new Class<?>[] {EGL10.class}, (proxy, method, args) -> egl(method.getName(), args));

    public static int count(String name) {
        AtomicInteger n = calls.get(name);
        return n == null ? 0 : n.get();
    }

    static Object egl(String name, Object[] args) throws InterruptedException {
        switch (name) {
            case "eglGetDisplay":
            case "eglGetCurrentDisplay":
                return DISPLAY;
            case "eglChooseConfig": {
                // Configs whose sizes reach every size the spec asks for.
                int[] spec = (int[]) args[1];
                List<Config> matches = new ArrayList<>();
                for (Config config : CONFIGS) {
                    boolean ok = true;
                    for (int i = 0; spec != null && i + 1 < spec.length && spec[i] != EGL10.EGL_NONE; i += 2) {
                        if (spec[i] >= EGL10.EGL_BUFFER_SIZE && spec[i] <= EGL10.EGL_STENCIL_SIZE && config.get(spec[i]) < spec[i + 1]) ok = false;
                    }
                    if (ok) matches.add(config);
                }
                EGLConfig[] out = (EGLConfig[]) args[2];
                int size = (Integer) args[3];
                for (int i = 0; out != null && i < Math.min(size, matches.size()); i++) out[i] = matches.get(i);
                ((int[]) args[4])[0] = out == null ? matches.size() : Math.min(size, matches.size());
                return true;
            }
            case "eglGetConfigAttrib":
                ((int[]) args[3])[0] = ((Config) args[1]).get((Integer) args[2]);
                return true;
            case "eglCreateContext":
                return new Context();
            case "eglCreateWindowSurface":
            case "eglCreatePbufferSurface":
                return new Surface();
            case "eglGetError":
                return EGL10.EGL_SUCCESS;
            case "eglQueryString":
                return "stand-in";
            case "eglGetCurrentContext":
                return EGL10.EGL_NO_CONTEXT;
            case "eglGetCurrentSurface":
                return EGL10.EGL_NO_SURFACE;
            case "eglSwapBuffers":
                // A display shows about 60 frames a second.
                record(name, args);
                Thread.sleep(16);
                return true;
            default:
                record(name, args);
                return true;
        }
    }

    public static GL10 newGL() {
        return newGL(StandInGL.class.getClassLoader());
    }

    /** A GL10 that is also the GL interface as the given class loader sees it. */
    public static GL10 newGL(ClassLoader loader) {
        Class<?> gl;
        try {
            gl = Class.forName(GL.class.getName(), false, loader);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        return (GL10) Proxy.newProxyInstance(loader, gl == GL.class ? new Class<?>[] {GL10.class} : new Class<?>[] {GL10.class, gl},
                (proxy, method, args) -> {
                    String name = method.getName();
                    record(name, args);
                    if (name.equals("glGenTextures") || name.equals("glGenBuffers") || name.equals("glGetIntegerv")) {
                        // Fresh ids, or 2048 for any queried integer (the largest texture size).
                        int count = name.equals("glGetIntegerv") ? 1 : (Integer) args[0];
                        for (int i = 0; i < count; i++) {
                            int value = name.equals("glGetIntegerv") ? 2048 : nextTexture.getAndIncrement();
                            if (args[1] instanceof IntBuffer) {
                                ((IntBuffer) args[1]).put(((IntBuffer) args[1]).position() + i, value);
                            } else {
                                ((int[]) args[1])[(Integer) args[2] + i] = value;
                            }
                        }
                    } else if (name.equals("glGetString")) {
                        return "stand-in";
                    }
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? Boolean.FALSE : type == int.class ? 0 : null;
                });
    }

    static void record(String name, Object[] args) {
        calls.computeIfAbsent(name, k -> new AtomicInteger()).incrementAndGet();
        if (log.size() > 200) log.remove(0);
        log.add(name + (args != null && args.length > 0 ? " " + args[0] : ""));
    }
}
