/*
 * Handles clicks on three preference rows of NameSettings, chosen by index. 0 starts the gallery
 * image picker, 1 shows the rate-the-app dialog, and any other value opens the privacy policy page
 * in a viewing app.
 */
package app.wallpaper;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

import com.talbevo.ripple_autumn_maple_free.NameSettings;
import com.talbevo.ripple_autumn_maple_free.R;

public final class SettingsClickHandler implements Preference.OnPreferenceClickListener {
    public final int index;
    public final NameSettings settings;

    public SettingsClickHandler(NameSettings nameSettings, int index) {
        this.index = index;
        this.settings = nameSettings;
    }

    @Override // android.preference.Preference.OnPreferenceClickListener
    public final boolean onPreferenceClick(Preference preference) {
        switch (this.index) {
            case 0:
                // The picked image comes from the gallery, cropped and compressed. It returns to
                // the settings activity with request code requestGallery.
                imagepicker.PickerBuilder builder = new imagepicker.PickerBuilder(settings);
                builder.source = imagesource.PickerSource.GALLERY;
                builder.crop = true;
                builder.compress = true;
                settings.startActivityForResult(builder.buildIntent(), NameSettings.requestGallery);
                return true;
            case 1:
                // The dialog can't be dismissed with back or an outside tap, so it closes only
                // through its buttons: rate goes to DialogClickHandler index 1 and cancel to index
                // 0.
                AlertDialog alertDialog = new AlertDialog.Builder(settings)
                        .setCancelable(false)
                        .setPositiveButton(settings.getString(R.string.rateapp),
                                new DialogClickHandler(settings, 1))
                        .setNegativeButton(settings.getString(android.R.string.cancel),
                                new DialogClickHandler(settings, 0))
                        .create();
                alertDialog.setMessage(settings.getString(R.string.rateappdetail));
                alertDialog.setTitle(settings.getString(R.string.rateapptitle));
                // show returns at once, so the click reports handled before any button is pressed.
                alertDialog.show();
                return true;
            default:
                // Every index other than 0 and 1 lands here.
                settings.startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse("https://privacy.example/policy")));
                return true;
        }
    }
}
