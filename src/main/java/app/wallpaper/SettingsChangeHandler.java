/*
 * Reacts to changes in two preferences of the NameSettings screen. With index 0 it handles the
 * theme choice: the value "MT" opens a colour picker seeded from the comma-separated hex list in
 * NameSettings.myThemeName. Any other index deletes the custom background image file and stores
 * the current time under ownphotoasbg.
 */
package app.wallpaper;

import android.content.SharedPreferences;
import android.preference.Preference;

import com.talbevo.ripple_autumn_maple_free.NameSettings;

import java.io.File;

public final class SettingsChangeHandler implements Preference.OnPreferenceChangeListener {
    public final int index;
    public final NameSettings settings;

    public SettingsChangeHandler(NameSettings nameSettings, int index) {
        this.index = index;
        this.settings = nameSettings;
    }

    @Override // android.preference.Preference.OnPreferenceChangeListener
    public final boolean onPreferenceChange(Preference preference, Object obj) {
        switch (this.index) {
            case 0:
                String str = (String) obj;
                if (str.equals("MT")) {
                    // Example: "ff0000,00ff00" gives two colours, 0xFFFF0000 and 0xFF00FF00. A
                    // part that is not hex makes parseInt throw NumberFormatException out of this
                    // listener.
                    String[] splitStr = NameSettings.myThemeName.split(",");
                    int[] colors = new int[splitStr.length];
                    for (int i = 0; i < colors.length; i++) {
                        // hex colour with a fully opaque alpha channel
                        colors[i] = Integer.parseInt(splitStr[i], 16) | -16777216;
                    }
                    common.ColorPickCallback callback = new common.ColorPickCallback(19, this);
                    colorpicker.ColorPickerDialog picker = new colorpicker.ColorPickerDialog(settings, colors, callback);
                    picker.dialog.show();
                } else if (str.equals("DF")) {
                }
                // Returning true lets the preference keep the new value.
                return true;
            default:
                File f = new File(NameSettings.filePath(this.settings, "ownimg.jpg"));
                f.delete();
                SharedPreferences.Editor editor = this.settings.getPreferenceManager().getSharedPreferences().edit();
                editor.putLong("ownphotoasbg", System.currentTimeMillis());
                // commit writes synchronously, before the listener returns.
                editor.commit();
                return true;
        }
    }
}
