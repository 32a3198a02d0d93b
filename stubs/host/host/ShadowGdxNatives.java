/*
 * Host part (Robolectric): libGDX 0.9.9 ships its native library for x86 only, so on the host
 * natives loading stays disabled and the native methods the water wallpaper reaches (Matrix4,
 * BufferUtils, Gdx2DPixmap) do their work in Java here.
 */
package host;

import com.badlogic.gdx.graphics.g2d.Gdx2DPixmap;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.GdxNativesLoader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric shadows whose Java bodies replace libGDX's native matrix math, buffer copies and
 * pixmap decoding, so no native library is needed.
 */
public final class ShadowGdxNatives {

    @Implements(GdxNativesLoader.class)
    public static class ShadowGdxNativesLoader {
        @Implementation
        protected static void __staticInitializer__() {
            GdxNativesLoader.disableNativesLoading = true;
        }
    }

    /** 4x4 column-major matrices, as libGDX's native code computes them. */
    @Implements(Matrix4.class)
    public static class ShadowMatrix4 {
        @Implementation
        public static void mul(float[] a, float[] b) {
            float[] r = new float[16];
            for (int col = 0; col < 4; col++) {
                for (int row = 0; row < 4; row++) {
                    float sum = 0;
                    for (int k = 0; k < 4; k++) sum += a[k * 4 + row] * b[col * 4 + k];
                    r[col * 4 + row] = sum;
                }
            }
            System.arraycopy(r, 0, a, 0, 16);
        }

        @Implementation
        public static void mulVec(float[] m, float[] v) {
            mulVec(m, v, 0, 1, 3);
        }

        @Implementation
        public static void mulVec(float[] m, float[] v, int offset, int count, int stride) {
            for (int i = 0; i < count; i++) transform(m, v, offset + i * stride, false);
        }

        @Implementation
        public static void prj(float[] m, float[] v) {
            prj(m, v, 0, 1, 3);
        }

        @Implementation
        public static void prj(float[] m, float[] v, int offset, int count, int stride) {
            for (int i = 0; i < count; i++) transform(m, v, offset + i * stride, true);
        }

        static void transform(float[] m, float[] v, int o, boolean project) {
            float x = v[o], y = v[o + 1], z = v[o + 2];
            float w = project ? 1f / (x * m[3] + y * m[7] + z * m[11] + m[15]) : 1f;
            v[o] = (x * m[0] + y * m[4] + z * m[8] + m[12]) * w;
            v[o + 1] = (x * m[1] + y * m[5] + z * m[9] + m[13]) * w;
            v[o + 2] = (x * m[2] + y * m[6] + z * m[10] + m[14]) * w;
        }

        @Implementation
        public static boolean inv(float[] m) {
            float[] inverse = new float[16];
            if (!android.opengl.Matrix.invertM(inverse, 0, m, 0)) return false;
            System.arraycopy(inverse, 0, m, 0, 16);
            return true;
        }
    }

    /** Copies into direct buffers, from byte offsets as the native code does. */
    @Implements(BufferUtils.class)
    public static class ShadowBufferUtils {
        @Implementation
        protected static ByteBuffer newDisposableByteBuffer(int numBytes) {
            return ByteBuffer.allocateDirect(numBytes).order(ByteOrder.nativeOrder());
        }

        @Implementation
        protected static void freeMemory(ByteBuffer buffer) {}

        @Implementation
        protected static void copyJni(float[] src, Buffer dst, int numFloats, int offset) {
            floats(dst, 0).put(src, offset, numFloats);
        }

        @Implementation
        protected static void copyJni(float[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
            floats(dst, dstOffset).put(src, srcOffset / 4, numBytes / 4);
        }

        @Implementation
        protected static void copyJni(short[] src, int srcOffset, Buffer dst, int dstOffset, int numBytes) {
            ShortBuffer out = dst instanceof ShortBuffer ? (ShortBuffer) ((ShortBuffer) dst).duplicate().position(dstOffset / 2)
                    : bytes(dst, dstOffset).asShortBuffer();
            out.put(src, srcOffset / 2, numBytes / 2);
        }

        static FloatBuffer floats(Buffer dst, int byteOffset) {
            return dst instanceof FloatBuffer ? (FloatBuffer) ((FloatBuffer) dst).duplicate().position(byteOffset / 4)
                    : bytes(dst, byteOffset).asFloatBuffer();
        }

        static ByteBuffer bytes(Buffer dst, int byteOffset) {
            ByteBuffer out = ((ByteBuffer) dst).duplicate().order(ByteOrder.nativeOrder());
            out.limit(out.capacity()).position(byteOffset);
            return out.slice().order(ByteOrder.nativeOrder());
        }
    }

    /** Pixmaps decoded by the JDK's image reader, kept as RGBA8888. */
    @Implements(Gdx2DPixmap.class)
    public static class ShadowGdx2DPixmap {
        @Implementation
        protected static ByteBuffer load(long[] nativeData, byte[] buffer, int offset, int len, int requestedFormat) throws Exception {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(buffer, offset, len));
            if (image == null) return null;
            ByteBuffer pixels = newPixmap(nativeData, image.getWidth(), image.getHeight(), Gdx2DPixmap.GDX2D_FORMAT_RGBA8888);
            for (int y = 0; y < image.getHeight(); y++) {
                for (int x = 0; x < image.getWidth(); x++) {
                    int argb = image.getRGB(x, y);
                    pixels.putInt((y * image.getWidth() + x) * 4, (argb << 8) | (argb >>> 24));
                }
            }
            return pixels;
        }

        @Implementation
        protected static ByteBuffer newPixmap(long[] nativeData, int width, int height, int format) {
            // The base pointer is always 0 here, while the native code stores the address of the
            // pixmap it allocated.
            nativeData[0] = 0;
            nativeData[1] = width;
            nativeData[2] = height;
            nativeData[3] = format;
            return ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.BIG_ENDIAN);
        }

        @Implementation
        protected static void free(long basePtr) {}
    }
}
