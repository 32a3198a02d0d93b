/*
 * Opens WaterSettings and checks its addon and background lists, the banner, and how committed
 * preferences map onto static fields. It also checks the refusal of an empty addon, the import of
 * an own background, and loadSettings. open clears needsUpdate and addonNames beforehand, so each
 * test sees what this opening sets, including whether it asks the wallpaper to reload.
 */
package com.talbevo.ripple_autumn_maple_free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.PreferenceCategory;
import android.widget.FrameLayout;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WaterSettingsTest {
    /**
     * Both statics are shared with every other screen and test; clearing them first keeps an
     * earlier opening from affecting what this one shows.
     */
    WaterSettings open() {
        WaterWallpaperService.needsUpdate = false;
        WaterSettings.addonNames = null;
        return Robolectric.buildActivity(WaterSettings.class).setup().get();
    }

    @Test
    public void theScreenListsAddonsAndBackgroundsAndAsksForAReload() {
        WaterSettings settings = open();
        assertTrue(WaterWallpaperService.needsUpdate);
        for (String key : new String[] {"general", "background", "ripple", "extra"}) {
            assertTrue(((PreferenceCategory) settings.findPreference(key)).getPreferenceCount() > 0);
        }
        ListPreference addon = (ListPreference) settings.findPreference("addon");
        // Entries show names with underscores turned into spaces and no extension, while values
        // keep the file name; for example, the entry "02 Spring" has the value "02_Spring.jpg".
        assertArrayEquals(new CharSequence[] {"00 None", "01 Autumn", "02 Spring", "03 Winter"}, addon.getEntries());
        ListPreference backgrounds = (ListPreference) settings.findPreference("imgbg");
        assertArrayEquals(new CharSequence[] {"01 Railway", "02 Spring", "03 Winter"}, backgrounds.getEntries());
        assertEquals("02_Spring.jpg", backgrounds.getEntryValues()[1]);
        assertTrue(((FrameLayout) settings.findViewById(R.id.ad_view_container)).getChildAt(0) instanceof ads.AdBanner);

        // After the commit, ripplesize 3 is expected as rippleSize 5. Volume 7 is expected as 0.7,
        // a tenth of the stored value, and the string "2" under touch is expected as touchMode 2.
        settings.getPreferenceManager().getSharedPreferences().edit().putInt("ripplesize", 3).putInt("volume", 7).putString("touch", "2").commit();
        assertEquals(5, WaterSettings.rippleSize);
        assertEquals(0.7f, WaterSettings.volume, 1e-6);
        assertEquals(2, WaterSettings.touchMode);
    }

    @Test
    public void anEmptyAddonIsRefusedWithTheFullVersionOffer() {
        WaterSettings settings = open();
        ListPreference addon = (ListPreference) settings.findPreference("addon");
        // An empty addon value makes the listener return false, so the change is refused and the
        // full-version message is shown; a named addon is accepted.
        assertFalse(addon.getOnPreferenceChangeListener().onPreferenceChange(addon, ""));
        assertEquals(settings.getString(R.string.getfullver), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(addon.getOnPreferenceChangeListener().onPreferenceChange(addon, "02_Spring"));
    }

    @Test
    public void anImportedBackgroundBecomesASquareBgJpgAndAChosenOneDropsIt() throws Exception {
        WaterSettings settings = open();
        // The picker is asked for at most textureSize in width with a 1:1 aspect. A 700x500 photo
        // comes back as bg.jpg 1024 pixels high and sets needsUpdate. Choosing a preset background
        // afterwards is accepted and deletes bg.jpg.
        settings.findPreference("imgownbg").performClick(settings.getPreferenceScreen());
        Intent picker = shadowOf(settings).getNextStartedActivity();
        assertEquals(WaterSettings.textureSize, picker.getIntExtra("maxWidth", 0));
        assertEquals(1.0f, picker.getFloatExtra("aspectX", 0), 0);
        // Cleared after the click so only the imported result can set it again.
        WaterWallpaperService.needsUpdate = false;
        File photo = NameSettingsTest.image(settings, 700, 500);
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        File bg = new File(settings.getFilesDir(), "bg.jpg");
        assertEquals(1024, BitmapFactory.decodeFile(bg.getPath()).getHeight());
        assertTrue(WaterWallpaperService.needsUpdate);
        ListPreference backgrounds = (ListPreference) settings.findPreference("imgbg");
        assertTrue(backgrounds.getOnPreferenceChangeListener().onPreferenceChange(backgrounds, "03_Winter.jpg"));
        assertFalse(bg.exists());
    }

    @Test
    public void loadSettingsReadsOneKeyOrAll() {
        WaterSettings settings = open();
        SharedPreferences prefs = settings.getSharedPreferences("water-test", 0);
        prefs.edit().putInt("rain", 30).putString("sound", "3").putString("imgbg", "gone.jpg").commit();
        WaterSettings.soundMode = 0;
        WaterSettings.loadSettings(settings, prefs, "rain");
        assertEquals(30, WaterSettings.rainAmount);
        assertEquals(0, WaterSettings.soundMode);
        WaterSettings.loadSettings(settings, prefs, null);
        assertEquals(3, WaterSettings.soundMode);
        assertEquals("01_Railway.jpg", WaterSettings.selectedBackground);
    }
}
