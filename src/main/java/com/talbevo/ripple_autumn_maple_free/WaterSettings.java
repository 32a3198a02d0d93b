/*
 * Keeps the wallpaper's settings in static fields and provides the settings screen that edits
 * them. loadSettings copies stored preference values into those fields, converting each one on the
 * way. It reloads everything when the key is null, or only the field for one changed key. onCreate
 * must run a full reload before it builds the addon and background lists, because those lists come
 * from the reload's asset listings. A custom background comes in one of two ways: a granted
 * permission opens a picker and then a square crop, or an imported file is copied. Both ways scale
 * the image into bg.jpg and set WaterWallpaperService.needsUpdate.
 */
package com.talbevo.ripple_autumn_maple_free;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import ads.AdBanner;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import app.wallpaper.LinkClickHandler;
import app.wallpaper.WallpaperUtils;
import app.wallpaper.SettingsClickListener;
import app.wallpaper.SettingsChangeListener;

import app.theme.IconPreference;

import crop.CropOptions;

public class WaterSettings extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * The request codes follow on from UCrop's crop code (PICK_REQUEST is REQUEST_CROP + 1 and
     * IMPORT_REQUEST is REQUEST_CROP + 2), so onActivityResult can tell all three results apart.
     */
    public static final int PICK_REQUEST = UCrop.REQUEST_CROP + 1;
    public static final int IMPORT_REQUEST = PICK_REQUEST + 1;


    /**
     * Set from the "addon" asset folder by a full reload; if that listing fails, the previous
     * value stays, and while it is null or empty onCreate hides the addon choice.
     */
    public static String[] addonNames = null;
    public static boolean dropletsEnabled = false;

    public static short gridWidth = 50;
    public static short gridHeight = 100;


    public static float damping = 0.99f;
    /**
     * Lowered to 1024 in onCreate on small displays, and also used to cap the size of a custom
     * background image.
     */
    public static int textureSize = 2048;

    public static int rippleSize = 4;
    public static float rippleAmplitude = -10;
    public static float rippleSpeed = 1f / 20f;

    /**
     * At these defaults texStepX and texStepY equal 1/gridWidth and 1/gridHeight; nothing in this
     * class keeps them in step if the grid sizes change.
     */
    public static float texStepX = 1.0f / 50;
    public static float texStepY = 1.0f / 100;

    public static String selectedAddon;
    public static String selectedBackground;
    public static float rippleInfiniteStrength = 1.5f;
    public static int rainAmount = 0;
    public static boolean rainControl = false;
    public static int touchMode = 1;
    public static boolean shakeEnabled = false;
    public static int soundMode = 0;
    public static float volume = 0.5f;
    public static boolean notificationEnabled = false;

    /**
     * The SharedPreferences file name is used by both this screen and the wallpaper service; the
     * key constants below are also the values passed as key to loadSettings.
     */
    public static final String PREFS_NAME = "ffwater20190724";
    public static final String DROPLETS = "droplets";
    public static final String RIPPLE_SIZE = "ripplesize";
    public static final String RIPPLE_AMPLITUDE = "rippleamplitude";
    public static final String RIPPLE_SPEED = "ripplespeed";
    public static final String RIPPLE_INFINITE = "rippleinfinite";
    public static final String RAIN = "rain";
    public static final String RAIN_CONTROL = "rainctrl";
    public static final String ADDON = "addon";
    public static final String BACKGROUND = "imgbg";
    public static final String TOUCH = "touch";
    public static final String SHAKE = "shake";
    public static final String SOUND_MODE = "sound";
    public static final String VOLUME = "volume";
    public static final String NOTIFICATION = "notisetting";

    public static String[] backgroundNames = null;

    /**
     * Set again on every loadSettings call, whatever the key, to bgtmp.jpg in the app's private
     * files directory.
     */
    public static String tempBackgroundPath;

    /**
     * Only builds the path and does not create the file, e.g. "bgtmp.jpg" resolves to that name
     * inside getFilesDir().
     */
    public static String getFilePath(Context ctx, String fileName) {
        File path = ctx.getFilesDir();
        return new File(path, fileName).getAbsolutePath();
    }

    /**
     * A null key means a full reload: the asset folders are listed and every field is read. Any
     * other key refreshes only its own field, so a key not listed here changes nothing except
     * tempBackgroundPath.
     */
    public static void loadSettings(Context context, android.content.SharedPreferences prefs, String key) {

        if (key == null) {
            AssetManager assetManager = context.getAssets();
            String[] list;
            try {
                // A failed listing is ignored, and the array keeps whatever it held before.
                list = assetManager.list("addon");
                addonNames = list;
            } catch (Exception e) {
            }

            try {
                list = assetManager.list("imgbg");
                backgroundNames = list;
            } catch (Exception e) {
            }
        }


        if (NOTIFICATION.equals(key) || key == null) {
            notificationEnabled = prefs.getBoolean(NOTIFICATION, false);
        }

        if (ADDON.equals(key) || key == null) {
            // The default addon is the first asset entry, or an empty string when the folder
            // listed nothing.
            final String defaultVal = addonNames != null && addonNames.length > 0 ?
                    addonNames[0] : "";

            selectedAddon = prefs.getString(ADDON, defaultVal);
        }

        if (BACKGROUND.equals(key) || key == null) {
            // The default comes from backgroundNames[0], so the background listing must have
            // produced at least one entry before this runs.
            selectedBackground = prefs.getString(BACKGROUND, backgroundNames[0]);
        }

        if (DROPLETS.equals(key) || key == null) {
            // The current field value serves as the default, so when the key is missing the field
            // keeps what it already held.
            dropletsEnabled = prefs.getBoolean(DROPLETS, dropletsEnabled);
        }

        if (RIPPLE_SIZE.equals(key) || key == null) {
            // Stored as an offset above 2, e.g. a stored 0 gives 2 and a stored 3 gives 5.
            rippleSize = 2 + prefs.getInt(RIPPLE_SIZE, 0);
        }

        // Stored as a positive offset and applied as a negative value, e.g. stored 0 gives -5 and
        // stored 10 gives -15.
        if (RIPPLE_AMPLITUDE.equals(key) || key == null)
            rippleAmplitude = -(5 + prefs.getInt(RIPPLE_AMPLITUDE, 0));

        // Stored as thousandths above 0.05, e.g. the default 25 gives (50 + 25) / 1000 = 0.075.
        if (RIPPLE_SPEED.equals(key) || key == null)
            rippleSpeed = (50 + prefs.getInt(RIPPLE_SPEED, 25)) / 1000.0f;

        // A checked box gives a strength of 1.5 and an unchecked one gives 0.
        if (RIPPLE_INFINITE.equals(key) || key == null)
            rippleInfiniteStrength = prefs.getBoolean(RIPPLE_INFINITE, false) ? 1.5f : 0;

        if (RAIN.equals(key) || key == null) {
            rainAmount = prefs.getInt(RAIN, 50);
        }

        if (RAIN_CONTROL.equals(key) || key == null) {
            rainControl = prefs.getBoolean(RAIN_CONTROL, false);
        }

        if (TOUCH.equals(key) || key == null) {
            // List preferences store numbers as strings, so a non-numeric stored value makes
            // parseInt throw NumberFormatException.
            touchMode = Integer.parseInt(prefs.getString(TOUCH, "1"));
        }

        if (SHAKE.equals(key) || key == null) {
            shakeEnabled = prefs.getBoolean(SHAKE, false);
        }

        if (SOUND_MODE.equals(key) || key == null) {
            soundMode = Integer.parseInt(prefs.getString(SOUND_MODE, "0"));
        }

        if (VOLUME.equals(key) || key == null) {
            // Stored in tenths, e.g. the default 5 gives 0.5.
            volume = prefs.getInt(VOLUME, 5) / 10f;
        }


        // Only on a full reload, a stored background that is no longer among the assets falls back
        // to the first asset. A single BACKGROUND change skips this check.
        if (key == null) {

            boolean found = false;
            for (int i = 0; i < backgroundNames.length; i++) {
                if (backgroundNames[i].equals(selectedBackground)) {
                    found = true;
                    break;
                }
            }
            if (!found)
                selectedBackground = backgroundNames[0];
        }

        File dir = context.getFilesDir();
        File fileTemp = new File(dir, "bgtmp.jpg");
        tempBackgroundPath = fileTemp.getAbsolutePath();




    }

    /**
     * Created at the end of onCreate; the lifecycle methods check it for null before use.
     */
    public AdBanner adBanner;

    // fills the recommendation categories from the ad config in the assets
    public final void setupAdEntries() {


        // Becomes true if any permission requested in the manifest contains "INTERNET". That
        // choice picks the config file and the category that receives entries. A failed lookup
        // leaves it false.
        boolean internet = false;

        try {
            PackageManager man = getPackageManager();
            PackageInfo inf = man.getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS);

            for (String perm : inf.requestedPermissions) {
                if (perm.indexOf("INTERNET") >= 0) {
                    internet = true;
                    break;
                }
            }
        } catch (Exception ex) {
        }

        final AssetManager asset = getAssets();
        InputStream is = null;
        int i = 0;
        PreferenceCategory adTop = (PreferenceCategory) findPreference("recommend_top");
        PreferenceCategory adBottom = (PreferenceCategory) findPreference("recommend_bottom");
        adTop.setTitle("App By Example Studio");
        adBottom.setTitle("App By Example Studio");
        try {

            final String configFile = internet ? "ad/ad.ini" : "ad/adpaid.ini";
            is = asset.open(configFile);
            final Properties props = new Properties();
            props.load(is);

            // Reads ad.title.N, ad.url.N and ad.icon.N for N = 0, 1, 2 and so on. It stops at the
            // first index that lacks any of the three or whose icon fails to load, so entries must
            // be numbered from 0 with no gaps; e.g. if 0 and 1 are complete and 2 has no URL, two
            // rows are added and i ends at 2.
            while (true) {
                final String title = props.getProperty("ad.title." + i);
                final String link = props.getProperty("ad.url." + i);
                final String iconpath = props.getProperty("ad.icon." + i);
                final Bitmap icon = WallpaperUtils.loadAssetBitmap(WaterSettings.this, "ad/" + iconpath);

                if (title == null || link == null || icon == null)
                    break;

                IconPreference pref = new IconPreference(WaterSettings.this);
                pref.setTitle(title);
                pref.setIcon(new BitmapDrawable(icon));


                pref.setOnPreferenceClickListener(new LinkClickHandler(WaterSettings.this, link, 1));

                if (internet)
                    adTop.addPreference(pref);
                else
                    adBottom.addPreference(pref);

                i++;
            }


        } catch (Exception ex) {
        } finally {
            try {
                is.close();
            } catch (Exception ef) {
            }
            final PreferenceScreen root = (PreferenceScreen) findPreference("prefmain");

            // i counts the rows added, even when an exception ended the loop early. The category
            // that received no rows is removed, and when no row was added both are removed.
            if (i > 0) {
                if (internet)
                    root.removePreference(adBottom);
                else
                    root.removePreference(adTop);
            } else {
                root.removePreference(adTop);
                root.removePreference(adBottom);
            }

        }


    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The file name must be set before the XML is inflated so that the preferences bind to
        // PREFS_NAME. Registering this activity as listener sends each later change to
        // onSharedPreferenceChanged.
        getPreferenceManager().setSharedPreferencesName(PREFS_NAME);
        addPreferencesFromResource(R.xml.preferencescreen);
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        // The addon and background lists below come from a full reload.
        loadSettings(this, getPreferenceManager().getSharedPreferences(), null);

        setContentView(R.layout.settings);


        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);


        // Only when both sides are under 1000 pixels, e.g. 720x960 gives 1024 while 1080x1920
        // keeps 2048. The static field is not raised again here.
        if (metrics.widthPixels < 1000 && metrics.heightPixels < 1000) {
            textureSize = 1024;
        }

        final String[] categories = {"general", "background", "ripple", "extra"};

        // apply the custom row layout to every preference of these categories
        final PreferenceCategory[] pcList = new PreferenceCategory[4];


        // Each of the four keys must name a category in the XML, because the cast result is used
        // without a check.
        for (int i = 0; i < pcList.length; i++) {
            pcList[i] = (PreferenceCategory) findPreference(categories[i]);

            final int len = pcList[i].getPreferenceCount();

            for (int c = 0; c < len; c++)
                pcList[i].getPreference(c).setLayoutResource(R.layout.preference_layout);

        }


        final Preference about = findPreference("privacy");
        about.setOnPreferenceClickListener(new SettingsClickListener(this, 0));

        final Preference rate = findPreference("rateapp");
        rate.setOnPreferenceClickListener(new SettingsClickListener(this, 1));

        final ListPreference addon = (ListPreference) findPreference("addon");


        // only show option if addons
        if (addonNames == null || addonNames.length == 0) {
            final PreferenceCategory category = (PreferenceCategory) findPreference("background");
            category.removePreference(addon);
        } else {
            addon.setOnPreferenceChangeListener(new SettingsChangeListener(this, 0));

            // The arrays are one longer than addonNames because of the leading "none" entry, whose
            // value "-" is not an asset name. An asset named "autumn_leaves" is shown as "Autumn
            // leaves".
            final CharSequence[] entries = new CharSequence[addonNames.length + 1];
            final CharSequence[] values = new CharSequence[addonNames.length + 1];
            entries[0] = "00 None";
            values[0] = "-";
            for (int i = 0; i < addonNames.length; i++) {
                values[i + 1] = addonNames[i];
                String s = addonNames[i].replace("_", " ");
                entries[i + 1] = s.substring(0, 1).toUpperCase() + s.substring(1);

            }
            addon.setEntries(entries);
            addon.setEntryValues(values);
        }


        final ListPreference bgs = (ListPreference) findPreference("imgbg");

        try {

            // The names are swapped here: entries holds the asset file names and goes to
            // setEntryValues, while values holds display titles and goes to setEntries. For
            // example, "red_maple.jpg" is stored as is and shown as "Red maple". A name without a
            // dot makes substring throw, and the exception is only printed.
            CharSequence[] entries = new CharSequence[backgroundNames.length];
            CharSequence[] values = new CharSequence[backgroundNames.length];

            for (int i = 0; i < backgroundNames.length; i++) {
                entries[i] = backgroundNames[i];
                String s = backgroundNames[i].substring(0, backgroundNames[i].lastIndexOf("."));
                s = s.replace("_", " ");
                values[i] = s.substring(0, 1).toUpperCase() + s.substring(1);
            }
            bgs.setEntryValues(entries);
            bgs.setEntries(values);


        } catch (Exception ex) {
            ex.printStackTrace();
        }

        bgs.setOnPreferenceChangeListener(new SettingsChangeListener(this, 1));

        final Preference ownbg = findPreference("imgownbg");

        ownbg.setOnPreferenceClickListener(new SettingsClickListener(this, 2));


        try {

            setupAdEntries();

        } catch (Exception e) {
        }

        // Opening the screen always marks the wallpaper for reload.
        WaterWallpaperService.needsUpdate = true;

        FrameLayout container = (FrameLayout) findViewById(R.id.ad_view_container);
        adBanner = App.adManager.createBannerAd(container, this);
    }


    @Override
    public final void onResume() {
        super.onResume();


        if (adBanner != null) {
            adBanner.resume();
        }
    }


    @Override
    public final void onPause() {
        if (adBanner != null) {
            adBanner.pause();
        }
        super.onPause();
    }


    @Override
    public final void onDestroy() {
        if (adBanner != null) {
            adBanner.destroy();
        }
        super.onDestroy();
    }


    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                                 String permissions[], int[] grantResults) {
        // Code 1003: a denied or cancelled request unchecks the "keymusicon" box. Code 1001: a
        // granted request prepares the temp file and opens the image picker, while a denied one
        // does nothing.
        switch (requestCode) {
            case 1003:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length <= 0
                        || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    final CheckBoxPreference pref = (CheckBoxPreference) findPreference("keymusicon");
                    pref.setChecked(false);
                }
                break;
            case 1001:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        File file = new File(tempBackgroundPath);
                        // createNewFile returns false when the file already exists, so the exists
                        // check covers both cases. Any exception ends the flow with no message.
                        file.createNewFile();

                        if (!file.exists()) {
                            Toast.makeText(this, R.string.errownbg, Toast.LENGTH_LONG).show();
                            return;
                        }


                    } catch (Exception e) {
                        return;

                    }

                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    startActivityForResult(intent, PICK_REQUEST);


                }

        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result that is not OK, including a cancelled pick or crop, is ignored.
        if (resultCode != RESULT_OK) {
            return;
        }

        Bitmap src;


        if (requestCode == PICK_REQUEST) { //on callback of gallery intent, start crop flow
            if (data != null)
                try {


                    File file = new File(getFilePath(this, "bgtmp.jpg"));


                    Uri imageUri = data.getData();
                    Uri outputUri = Uri.fromFile(file);

                    // When the URI's path is not an existing file, as with content URIs, the path
                    // is looked up in the MediaStore DATA column. If it still does not exist, no
                    // crop starts and no message is shown.
                    String path = imageUri.getPath();

                    if (path == null || !(new File(path)).exists()) {

                        String[] projection = {MediaStore.Images.Media.DATA};
                        try (Cursor cursor = getContentResolver().query(imageUri, projection, null, null, null)) {
                            cursor.moveToFirst();

                            int columnIndex = cursor.getColumnIndex(projection[0]);
                            path = cursor.getString(columnIndex);
                        }
                    }


                    if (path != null && (new File(path)).exists()) {

                        LinearLayout content = (LinearLayout) findViewById(R.id.settingsroot);
                        Bundle options = new CropOptions(26).optionsBundle;
                        options.putInt("com.yalantis.ucrop.ToolbarColor", content.getDrawingCacheBackgroundColor());


                        // Initialize the intent and pass the options
                        Intent intent = new Intent();


                        // pass uri of the picked image along with frame ratios
                        Bundle bundle = new Bundle();
                        bundle.putParcelable(UCrop.EXTRA_INPUT_URI, imageUri);
                        bundle.putParcelable(UCrop.EXTRA_OUTPUT_URI, outputUri);
                        // square crop frame
                        bundle.putFloat(UCrop.EXTRA_ASPECT_RATIO_X, 1);
                        bundle.putFloat(UCrop.EXTRA_ASPECT_RATIO_Y, 1);


                        // Added after the input, output and ratio extras, so any same-named key in
                        // the options overrides them.
                        bundle.putAll(options);


                        intent.setClass(this, UCropActivity.class);
                        intent.putExtras(bundle);


                        // The crop writes into bgtmp.jpg, and its result comes back with
                        // REQUEST_CROP.
                        startActivityForResult(intent, UCrop.REQUEST_CROP);

                    }
                } catch (Exception ex) {
                    Toast.makeText(this, R.string.errownbg, Toast.LENGTH_LONG).show();
                }
            return;
        } else if (requestCode == UCrop.REQUEST_CROP) {
            Uri path = data.getParcelableExtra("com.yalantis.ucrop.OutputUri");


            if (path != null)
                try {
                    FileOutputStream out = null;
                    src = BitmapFactory.decodeFile(path.getPath());
                    if (src != null) {


                        // 2048 only when the crop is at least 2048 wide and textureSize is 2048.
                        // For example, a 3000-pixel crop on a small screen gives 1024, and so does
                        // a 1500-pixel crop on any screen. Only the width is tested because the
                        // crop frame is square.
                        final int outSize = src.getWidth() >= 2048 && textureSize >= 2048 ? 2048 : 1024;



                        Bitmap scaled = WallpaperUtils.scaleBitmap(src, outSize, outSize);

                        out = openFileOutput("bg.jpg", MODE_PRIVATE);

                        // Written at JPEG quality 95 to bg.jpg in private storage, replacing the
                        // previous background.
                        scaled.compress(Bitmap.CompressFormat.JPEG, 95, out);


                        out.close();
                        scaled.recycle();


                    } else {
                        throw new IOException("the crop can't be decoded");
                    }


                    src.recycle();

                    // Reached only after bg.jpg was written, so a failure never triggers a reload.
                    WaterWallpaperService.needsUpdate = true;
                } catch (Exception ex) {
                    // The old background stays, and the user is told.
                    Toast.makeText(this, R.string.errownbg, Toast.LENGTH_LONG).show();
                }
            return;
        } else if (requestCode == IMPORT_REQUEST) {

            FileOutputStream fos = null;
            InputStream fis = null;
            FileOutputStream output = null;

            // The chosen content is first copied into bgtmp.jpg because decodeFile needs a file
            // path. It is then scaled like a crop result, without any crop, to outSize on both
            // sides.
            Uri inFile = data.getData();
            try {
                fis = getContentResolver().openInputStream(inFile);

                String tempPath = getFilePath(this, "bgtmp.jpg");
                output = new FileOutputStream(new File(tempPath));


                final byte[] buffer = new byte[1024];
                int read;

                // Copying stops when read returns 0 or -1.
                while ((read = fis.read(buffer)) > 0)
                    output.write(buffer, 0, read);


                fis.close();
                output.flush();
                output.close();


                src = BitmapFactory.decodeFile(tempPath);
                if (src != null) {


                    final int outSize = src.getWidth() >= 2048 && textureSize >= 2048 ? 2048 : 1024;



                    Bitmap scaled = WallpaperUtils.scaleBitmap(src, outSize, outSize);

                    fos = openFileOutput("bg.jpg", MODE_PRIVATE);

                    scaled.compress(Bitmap.CompressFormat.JPEG, 95, fos);


                    fos.close();
                    scaled.recycle();


                } else {
                    throw new IOException("the image can't be decoded");
                }


                if (src != null)
                    src.recycle();

                WaterWallpaperService.needsUpdate = true;
            } catch (IOException e) {
                // An I/O error or an image that can't be decoded leaves needsUpdate unchanged.
                Toast.makeText(this, R.string.errownbg, Toast.LENGTH_LONG).show();
                return;
            } finally {
                // The copy's streams are closed after a failed read or write too.
                try { fis.close(); } catch (Exception ex) { }
                try { output.close(); } catch (Exception ex) { }
            }
        }
    }

    /**
     * Only the changed key is reloaded into its static field.
     */
    @Override
    public final void onSharedPreferenceChanged(android.content.SharedPreferences prefs, String key) {
        loadSettings(this, prefs, key);


        // these keys need the wallpaper to reload
        if (BACKGROUND.equals(key) || ADDON.equals(key) || DROPLETS.equals(key))
            WaterWallpaperService.needsUpdate = true;


    }
}
