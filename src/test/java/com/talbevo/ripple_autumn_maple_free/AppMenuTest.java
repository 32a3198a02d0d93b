/*
 * Clicks each AppMenu button and inspects the intent it starts. It also checks the help dialog
 * shown when an intent cannot resolve, and the interstitial ad cycle recorded in the GOOGLE_AD
 * log. Each test gets a freshly set-up AppMenu from the field initializer.
 */
package com.talbevo.ripple_autumn_maple_free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import app.wallpaper.AdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppMenuTest {
    final AppMenu menu = Robolectric.buildActivity(AppMenu.class).setup().get();

    /**
     * performClick runs the button's handler; getNextStartedActivity then removes and returns the
     * intent it started, or null when nothing was started.
     */
    Intent click(int id) {
        menu.findViewById(id).performClick();
        return shadowOf(menu).getNextStartedActivity();
    }

    @Test
    public void eachButtonDoesItsAction() {
        // Both wallpaper buttons send the change-live-wallpaper action, naming their own service
        // as the live wallpaper component in the extra.
        Intent leaves = click(R.id.setleaves);
        assertEquals("android.service.wallpaper.CHANGE_LIVE_WALLPAPER", leaves.getAction());
        assertEquals(new ComponentName(menu, CubeWallpaperService.class),
                leaves.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT"));
        assertEquals(new ComponentName(menu, WaterWallpaperService.class),
                click(R.id.setwater).getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT"));
        assertEquals(NameSettings.class.getName(), click(R.id.leavessettings).getComponent().getClassName());
        assertEquals(WaterSettings.class.getName(), click(R.id.watersettings).getComponent().getClassName());
        // The share button starts a chooser; the wrapped plain-text intent is read from
        // EXTRA_INTENT, and its text must end with the store details id of this package.
        Intent share = click(R.id.share).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + menu.getPackageName()));
    }

    @Test
    public void withoutAPickerTheHelpDialogShows() {
        // checkActivities(true) makes intents without a matching activity fail, so setwater starts
        // nothing and AppMenu shows the help string followed by the app name instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertNull(click(R.id.setwater));
        assertEquals(menu.getString(R.string.setlwphelp) + " " + menu.getString(R.string.app_name),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aLaunchLoadsTheInterstitialTheNextShowsItOnce() {
        // The interstitial is cleared first. One launch then loads it, with the main looper idled
        // to deliver the load. The next launch shows and uses it up, leaving null, and the third
        // loads it again. The log regex checks that same order of ad events.
        AdManager.loadedInterstitial = null;
        click(R.id.leavessettings);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(AdManager.loadedInterstitial);
        click(R.id.watersettings);
        assertNull(AdManager.loadedInterstitial);
        click(R.id.leavessettings);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(AdManager.loadedInterstitial);
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GOOGLE_AD")) log.append(item.msg).append('\n');
        assertTrue(log.toString().matches("(?s).*not yet loaded.*onAdLoaded.*onAdShowedFullScreenContent.*onAdDismissed.*not yet loaded.*"));
    }
}
