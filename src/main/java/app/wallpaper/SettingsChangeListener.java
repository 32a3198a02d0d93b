/*
 * Preference validator whose behaviour depends on mode: mode 0 accepts any non-empty string and,
 * for an empty one, offers the store page of the full version; every other mode deletes the saved
 * background image and accepts.
 */
package app.wallpaper;

import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;

import com.talbevo.ripple_autumn_maple_free.R;
import com.talbevo.ripple_autumn_maple_free.WaterSettings;

import java.io.File;

public final class SettingsChangeListener implements Preference.OnPreferenceChangeListener
{
	public final int mode;
	public final WaterSettings settings;

	public SettingsChangeListener(WaterSettings settings, int mode)
	{
		this.mode = mode;
		this.settings = settings;
	}

	public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        switch (mode)
		{
        case 0:
            // an empty value is rejected and the full version is offered instead
            boolean noValue = ((String) newValue).length() <= 0;
            if (!noValue) return true;
            String packageCurrent = settings.getPackageName();
            // Requires "_free" in the package name, since otherwise lastIndexOf gives -1 and
            // substring throws; "a.b_free" gives "a.b".
            String packagePro = packageCurrent.substring(0, packageCurrent.lastIndexOf("_free"));
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packagePro));
            WallpaperUtils.showLaunchDialog(settings, settings.getString(R.string.getfullver), intent, false);
		    // Reached only when the value is empty, so this always rejects the change.
		    return !noValue;
		default:
			new File(WaterSettings.getFilePath(settings, "bg.jpg")).delete();
		    return true;
		}
	}
}
