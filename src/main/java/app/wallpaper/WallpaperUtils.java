/*
 * Static helpers for the wallpaper: a clock-seeded random source used for shake drops, an asset
 * decoder, a scaler to exact dimensions, and an OK/Cancel dialog whose OK button starts an intent.
 */
package app.wallpaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.talbevo.ripple_autumn_maple_free.R;

import java.io.InputStream;
import java.util.Random;

public abstract class WallpaperUtils {
	
	public static final Random random = new Random(System.currentTimeMillis());
	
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
				// When open failed, in is null, so close throws, and the empty catch below
				// swallows it.
				in.close();
			}
			catch (Exception exception)
			{
			}
		}
		return result;
	}
	
	/**
	 * Height comes before width in the parameters; scaling 200x100 to 100x100 gives factors 0.5
	 * across and 1.0 down, so the aspect ratio can change.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int finalHeight, int finalWidth) {
		
		int width  = bitmap.getWidth();
		int height = bitmap.getHeight();
		float scaleWidth  = ((float)finalWidth)  / (float)width;
		float scaleHeight = ((float)finalHeight) / (float)height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// Passing false turns off filtering, so scaled pixels are sampled without smoothing.
		Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
		return result;
	}
	
	/**
	 * The title comes from the app_name string resource; the dialog is shown on this activity,
	 * which must still be running.
	 */
	public static void showLaunchDialog(Activity activity, String message, Intent intent, boolean finishAfter) {
		String     title  = activity.getString(R.string.app_name);
		AlertDialog dialog = (new AlertDialog.Builder(activity)).create();
		dialog.setMessage(message);
		dialog.setTitle(title);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(android.R.string.ok),
				new ActivityLaunchListener(intent, activity, finishAfter, 0));
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(android.R.string.cancel),
				new CancelClickListener());
		dialog.show();
	}
	
}
