/*
 * Opens a fixed URL in a viewing app when a preference is clicked, from either of two settings
 * screens.
 */
package app.wallpaper;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.talbevo.ripple_autumn_maple_free.NameSettings;
import com.talbevo.ripple_autumn_maple_free.WaterSettings;

public final class LinkClickHandler implements Preference.OnPreferenceClickListener {
    /**
     * Decides how activity is cast: 0 means it is a NameSettings, any other value a WaterSettings.
     * A mismatch throws ClassCastException on click.
     */
    public final int index;
    public final String url;
    public final PreferenceActivity activity;

    public LinkClickHandler(PreferenceActivity preferenceActivity, String str, int index) {
        this.index = index;
        this.activity = preferenceActivity;
        this.url = str;
    }

    @Override // android.preference.Preference.OnPreferenceClickListener
    public final boolean onPreferenceClick(Preference preference) {
        switch (this.index) {
            case 0:
                // Both branches start the same ACTION_VIEW intent; only the activity type differs.
                PreferenceActivity preferenceActivity = this.activity;
                ((NameSettings) preferenceActivity).startActivity(
                        new Intent("android.intent.action.VIEW", Uri.parse(this.url)));
                // Returning true tells the preference framework the click was handled.
                return true;
            default:
                PreferenceActivity preferenceActivity2 = this.activity;
                ((WaterSettings) preferenceActivity2).startActivity(
                        new Intent("android.intent.action.VIEW", Uri.parse(this.url)));
                return true;
        }
    }
}
