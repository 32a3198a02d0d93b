/*
 * Runs the libGDX live wallpaper: it builds the renderer once per service and reloads every static
 * setting from the shared preferences file before each engine is created. When destroyed, it
 * disposes the renderer and cancels notification 1.
 */
package com.talbevo.ripple_autumn_maple_free;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;

import app.wallpaper.WaterWallpaperRenderer;
import app.wallpaper.WallpaperEngine2;

public class WaterWallpaperService extends AndroidLiveWallpaperService {
    public static boolean pendingReload = false;

    public boolean enabled;

    public WaterWallpaperRenderer game;

    public static void syncEngines(WaterWallpaperService ws) {
    }

    public static void refreshEngines(WaterWallpaperService ws) {
    }

    public static int lastEngineId = -1;

    public static int engineCount = 0;

    /**
     * Set to true by WaterSettings when a new background is written or when the background, addon
     * or droplet setting changes.
     */
    public static boolean needsUpdate = false;

    @Override
    public final void onCreate() {
        super.onCreate();



    }


    @Override
    public final void onCreateApplication() {
        super.onCreateApplication();

        // Turns off GL20, compass, wake lock, accelerometer and touch forwarding.
        final AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useGL20 = false;
        config.useCompass = false;
        config.useWakelock = false;
        config.useAccelerometer = false;
        config.getTouchEventsForLiveWallpaper = false;
        game = new WaterWallpaperRenderer(this);

        // Set before initialize hands the renderer to libGDX.
        game.reloadOnResume = true;

        initialize(game, config);
    }

    @Override
    public final WallpaperService.Engine onCreateEngine() {

        // With readAgain false, the XML defaults are written only once. The full reload that
        // follows refreshes the static fields before each new engine.
        PreferenceManager.setDefaultValues(this, WaterSettings.PREFS_NAME, Context.MODE_PRIVATE, R.xml.preferencescreen, false);
        final SharedPreferences prefs = getSharedPreferences(WaterSettings.PREFS_NAME, Context.MODE_PRIVATE);

        WaterSettings.loadSettings(this, prefs, null);

        return new WallpaperEngine2(this);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        game.dispose();


        final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // if a notification was previously displayed, clear it out.
        notificationManager.cancel(1);


    }
}
