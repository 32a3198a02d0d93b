/*
 * Preference click handler whose mode selects the action: open a privacy page, open this app's
 * store listing, or start a square, cropped gallery pick whose result returns to the settings
 * screen.
 */
package app.wallpaper;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

import com.talbevo.ripple_autumn_maple_free.WaterSettings;

import imagepicker.PickerBuilder;
import imagesource.PickerSource;

public final class SettingsClickListener implements Preference.OnPreferenceClickListener
{
    public final int mode;
    public final WaterSettings settings;

    public SettingsClickListener(WaterSettings settings, int mode)
    {
        this.mode = mode;
        this.settings = settings;
    }

    public boolean onPreferenceClick(Preference preference)
    {
        int mMode = this.mode;
        // Only mode 0 leaves this true; the store and picker branches return false.
        boolean result = true;
        WaterSettings mSettings = this.settings;
        switch (mMode){
            case 0:
                // privacy policy page
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://developer.example/privacy"));
                mSettings.startActivity(intent);
                break;
            case 1:
                // store page of this app
                String packageCurrent = mSettings.getPackageName();
                intent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + packageCurrent));
                mSettings.startActivity(intent);
                result = false;
                break;
            default:
            {
                // pick a square background image from the gallery
                PickerBuilder builder = new PickerBuilder(mSettings);
                builder.source = PickerSource.GALLERY;
                builder.aspectX = 1.0F;
                builder.aspectY = 1.0F;
                builder.crop = true;
                // Caps the cropped image at the wallpaper's texture size in both directions, so
                // the picked image fits one texture.
                builder.maxWidth = WaterSettings.textureSize;
                builder.maxHeight = WaterSettings.textureSize;
                builder.lockAspect = true;
                Intent pickIntent = builder.buildIntent();
                // The picked image comes back to WaterSettings through onActivityResult, tagged
                // with IMPORT_REQUEST.
                mSettings.startActivityForResult(pickIntent, WaterSettings.IMPORT_REQUEST);
                result = false;
            }
        }
        return result;
    }
}
