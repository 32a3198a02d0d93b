/* Small working replacement for the image picker library: only the members this app calls. */
package imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Takes an image from the gallery (ACTION_PICK), crops it to the aspect when asked, scales it
 * down to the maximum size and saves it as JPEG (quality 80 when compressing); returns RESULT_OK
 * with that file's Uri.
 */
public class PickerActivity extends Activity {
    public static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        setResult(RESULT_CANCELED);
        if (requestCode == PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                Uri picked = save(BitmapFactory.decodeStream(in), getIntent());
                setResult(RESULT_OK, new Intent().setData(picked));
            } catch (Exception e) {
            }
        }
        finish();
    }

    public Uri save(Bitmap image, Intent options) throws Exception {
        float ax = options.getFloatExtra("aspectX", 0);
        float ay = options.getFloatExtra("aspectY", 0);
        if (options.getBooleanExtra("crop", false) && ax > 0 && ay > 0) {
            int w = image.getWidth();
            int h = image.getHeight();
            int cw = Math.min(w, Math.round(h * ax / ay));
            int ch = Math.min(h, Math.round(cw * ay / ax));
            image = Bitmap.createBitmap(image, (w - cw) / 2, (h - ch) / 2, cw, ch);
        }
        int maxW = options.getIntExtra("maxWidth", 0);
        int maxH = options.getIntExtra("maxHeight", 0);
        float scale = 1;
        if (maxW > 0) scale = Math.min(scale, maxW / (float) image.getWidth());
        if (maxH > 0) scale = Math.min(scale, maxH / (float) image.getHeight());
        if (scale < 1) {
            image = Bitmap.createScaledBitmap(image, Math.max(1, Math.round(image.getWidth() * scale)),
                    Math.max(1, Math.round(image.getHeight() * scale)), true);
        }
        File file = new File(getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            image.compress(Bitmap.CompressFormat.JPEG, options.getBooleanExtra("compress", false) ? 80 : 100, out);
        }
        return Uri.fromFile(file);
    }
}
