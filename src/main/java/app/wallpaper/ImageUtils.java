/*
 * Static bitmap and buffer helpers: a per-channel brightness and offset filter, an asset decoder
 * and a packer that turns a float array into a direct buffer.
 */
package app.wallpaper;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.charset.Charset;
import java.util.Random;

public abstract class ImageUtils {
	
	/**
	 * Seeded from the clock at class load, so each process run gets a different sequence.
	 */
	public static final Random random = new Random(System.currentTimeMillis());
	
	static {
		Charset.forName("US-ASCII").newEncoder();
	}
	
	public static Bitmap adjustColors(Bitmap source, float brightness, float contrast)
	{
		// Each colour channel becomes brightness times itself plus contrast on the 0 to 255 scale,
		// with alpha left alone; for brightness 1.2 and contrast 10, red 100 becomes 130, and
		// results past 255 clamp.
		float[] array = new float[] { brightness, 0.0f, 0.0f, 0.0f, contrast, 
				0.0f, brightness, 0.0f, 0.0f, contrast, 
				0.0f, 0.0f, brightness, 0.0f, contrast, 
				0.0f, 0.0f, 0.0f, 1.0f, 0.0f };
        ColorMatrix matrix = new ColorMatrix(array);
 		int width  = source.getWidth();
		int height = source.getHeight();
		// The filtered copy keeps the source's size and pixel config, and the source itself is not
		// changed.
		Bitmap result = Bitmap.createBitmap(width, height, source.getConfig());
        Canvas canvas = new Canvas(result);
        Paint paint   = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        canvas.drawBitmap(source, 0, 0, paint);
        return result;
	}
	
	// Decodes an asset image as RGB_565; returns null when it cannot be opened or decoded.
	public static Bitmap loadAssetBitmap(Context context, String fileName)
	{
		AssetManager assets = context.getAssets();
		Bitmap result = null;
		InputStream in = null;
		try
		{
			in = assets.open(fileName);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			result = BitmapFactory.decodeStream(in, null, options);
		}
		catch (Exception exception)
		{
			result = null;
		}
		finally
		{
			try
			{
				// When open failed, in is still null, so this throws, and the empty catch below
				// swallows it.
				in.close();
			}
			catch (Exception exception)
			{
			}
		}
		return result;
	}
	
    public static FloatBuffer toFloatBuffer(float[] array)
    {
        // Four bytes per float; a direct buffer in native byte order is the layout that native
        // graphics code reads.
        ByteBuffer buffer = ByteBuffer.allocateDirect(array.length * 4);
        buffer.order(ByteOrder.nativeOrder());
        FloatBuffer float_buffer = buffer.asFloatBuffer();
        ((Buffer) float_buffer).clear();
        float_buffer.put(array);
        ((Buffer) float_buffer).position(0);
        return float_buffer;
    }
	
}
