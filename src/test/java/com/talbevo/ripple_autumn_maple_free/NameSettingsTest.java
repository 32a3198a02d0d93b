/*
 * Opens NameSettings in Robolectric and checks its preference categories, recommendation groups,
 * banner and opening counter. It also checks the theme picker, import and cropping of an own
 * photo, and the rate dialog. Each test builds a fresh screen with open. State that outlives a
 * screen sits in static NameSettings fields and in app files, notably opencount.dat, whose first
 * byte holds the counter. The image helper writes a blank JPEG of a chosen size for the picker
 * tests to return as the gallery's answer.
 */
package com.talbevo.ripple_autumn_maple_free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceCategory;
import android.widget.FrameLayout;

import app.theme.IconPreference;

import com.brivirix.party.ThemePreference;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NameSettingsTest {
    /**
     * setup() creates, starts and resumes a new activity each call, so every call runs the
     * screen's opening logic again.
     */
    NameSettings open() {
        return Robolectric.buildActivity(NameSettings.class).setup().get();
    }

    /**
     * Writes a width by height ARGB bitmap as a quality-90 JPEG to photo.jpg in the cache
     * directory, replacing any earlier one; WaterSettingsTest uses it too.
     */
    static File image(Activity activity, int width, int height) throws Exception {
        File file = new File(activity.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void theScreenShowsItsSettingsRecommendationsAndBannerAndCountsTheOpening() throws Exception {
        NameSettings settings = open();
        for (String key : new String[] {"general", "money", "galaxy", "background"}) {
            assertTrue(((PreferenceCategory) settings.findPreference(key)).getPreferenceCount() > 0);
        }
        PreferenceCategory top = (PreferenceCategory) settings.findPreference("recommend_top");
        // The top recommendation group holds two entries, the first an IconPreference, and no
        // bottom group is added.
        assertEquals(2, top.getPreferenceCount());
        assertTrue(top.getPreference(0) instanceof IconPreference);
        assertNull(settings.findPreference("recommend_bottom"));
        assertTrue(((FrameLayout) settings.findViewById(R.id.ad_view_container)).getChildAt(0) instanceof ads.AdBanner);
        // One opening leaves the counter byte in opencount.dat at 1.
        assertEquals(1, settings.openFileInput("opencount.dat").read());

        // Committing preferences while the screen is open updates the statics: star_show false
        // clears showStars, and the string "4" under moneyamt becomes the int 4.
        settings.getPreferenceManager().getSharedPreferences().edit().putBoolean("star_show", false).putString("moneyamt", "4").commit();
        assertFalse(NameSettings.showStars);
        assertEquals(4, NameSettings.moneyAmount);
    }

    @Test
    public void loadSettingsReadsOneKeyOrAll() {
        SharedPreferences prefs = Robolectric.setupService(CubeWallpaperService.class).getSharedPreferences("test", 0);
        prefs.edit().putString("star_count", "9").putString("winddir", "1").putBoolean("noti", true).commit();
        NameSettings.starCount = 4;
        NameSettings.windDir = -1;
        NameSettings.loadSettings(prefs, "winddir");
        assertEquals(1, NameSettings.windDir);
        assertEquals(4, NameSettings.starCount);
        NameSettings.loadSettings(prefs, null);
        assertEquals(9, NameSettings.starCount);
        assertTrue(NameSettings.notify);
    }

    @Test
    public void theOpeningCountStopsAt100() throws Exception {
        NameSettings settings = open();
        // A counter already at 100 stays at 100 after one more opening.
        try (FileOutputStream out = settings.openFileOutput("opencount.dat", 0)) {
            out.write(100);
        }
        assertEquals(100, open().openFileInput("opencount.dat").read());
    }

    /**
     * The usetheme list has 6 themes read from the theme file; index 2 is Autumn with four
     * colours. Choosing item 1 opens a colour picker, and confirming it stores "MT" under usetheme
     * and the current myThemeName under name_mytheme.
     */
    @Test
    public void themesComeFromTheThemeFileAndMyThemeOpensThePicker() {
        NameSettings settings = open();
        ThemePreference theme = (ThemePreference) settings.findPreference("usetheme");
        assertEquals(6, theme.keys.size());
        assertEquals("Autumn", theme.keys.get(2));
        assertEquals("FF8C00,FF4500,B22222,FFD700", theme.values.get(2));
        NameSettings.myThemeName = "FF0000,00FF00";
        // performClick opens the theme list dialog, and calling onClick with which set to 1 stands
        // for tapping its second item.
        theme.performClick(settings.getPreferenceScreen());
        theme.onClick(ShadowDialog.getLatestDialog(), 1);
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The looper is idled so work posted by the picker's positive button finishes before the
        // preferences are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("MT", settings.getPreferenceManager().getSharedPreferences().getString("usetheme", ""));
        assertEquals("FF0000,00FF00", settings.getPreferenceManager().getSharedPreferences().getString("name_mytheme", ""));
    }

    /**
     * A cancelled gallery result writes nothing. An OK result copies the photo byte for byte to
     * ownimg.jpg in the files directory. Choosing a preset background through the moneybg change
     * listener then deletes that file.
     */
    @Test
    public void theOwnPhotoIsSavedAndABackgroundChoiceDropsIt() throws Exception {
        NameSettings settings = open();
        settings.findPreference("bgown").performClick(settings.getPreferenceScreen());
        Intent picker = shadowOf(settings).getNextStartedActivity();
        assertEquals("imagepicker.PickerActivity", picker.getComponent().getClassName());
        File photo = image(settings, 300, 200);
        shadowOf(settings).receiveResult(picker, Activity.RESULT_CANCELED, null);
        File own = new File(settings.getFilesDir(), "ownimg.jpg");
        assertFalse(own.exists());
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(own.toPath()));
        ((ListPreference) settings.findPreference("moneybg")).getOnPreferenceChangeListener().onPreferenceChange(null, "03_Winter.jpg");
        assertFalse(own.exists());
    }

    @Test
    public void aPickedPhotoIsCroppedToASquare() throws Exception {
        NameSettings settings = open();
        // Granting request 1001 makes the screen start ACTION_PICK. The 1500x1000 photo it returns
        // is handed to a crop activity built from the screen's crop intent. That activity's result
        // goes back to the screen, and ownimg.jpg is expected as a 1024x1024 square.
        settings.onRequestPermissionsResult(1001, new String[0], new int[] {PackageManager.PERMISSION_GRANTED});
        Intent pick = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image(settings, 1500, 1000))));
        Intent crop = shadowOf(settings).getNextStartedActivity();
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        cropper.cropAndFinish();
        shadowOf(settings).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        Bitmap own = BitmapFactory.decodeFile(new File(settings.getFilesDir(), "ownimg.jpg").getPath());
        assertEquals(1024, own.getWidth());
        assertEquals(1024, own.getHeight());
    }

    @Test
    public void rateWritesTheCountAndOpensTheStore() throws Exception {
        NameSettings settings = open();
        // In the rate dialog the negative button writes 0 to the counter, and the positive one
        // writes 100 and opens the market details page for this package.
        settings.findPreference("rateus").performClick(settings.getPreferenceScreen());
        AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
        rate.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, settings.openFileInput("opencount.dat").read());
        rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, settings.openFileInput("opencount.dat").read());
        assertEquals("market://details?id=" + settings.getPackageName(), shadowOf(settings).getNextStartedActivity().getDataString());
    }
}
