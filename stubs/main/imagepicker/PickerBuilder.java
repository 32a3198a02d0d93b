/* Small working replacement for the image picker library: only the members this app calls. */
package imagepicker;

import android.app.Activity;
import android.content.Intent;

import imagesource.PickerSource;

/** Options of one pick; buildIntent starts PickerActivity with them. */
public final class PickerBuilder {
    public final Activity activity;
    public PickerSource source = PickerSource.GALLERY;
    public boolean crop;
    public float aspectX;
    public float aspectY;
    public int maxWidth;
    public int maxHeight;
    public boolean lockAspect;
    public boolean compress;

    public PickerBuilder(Activity activity) {
        this.activity = activity;
    }

    public Intent buildIntent() {
        return new Intent(activity, PickerActivity.class)
                .putExtra("crop", crop).putExtra("aspectX", aspectX).putExtra("aspectY", aspectY)
                .putExtra("maxWidth", maxWidth).putExtra("maxHeight", maxHeight)
                .putExtra("lockAspect", lockAspect).putExtra("compress", compress);
    }
}
