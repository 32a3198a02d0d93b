/*
 * Click handler for the app menu's buttons, with action deciding what a click does. Actions 0 and
 * 1 ask the system to set one of two live wallpaper services. Actions 2 and 3 open the matching
 * settings activities. Any other value opens a share sheet with a store link to the app. After a
 * launch for actions 0 to 3 succeeds, the app's ad manager shows an interstitial.
 */
package app.wallpaper;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.talbevo.ripple_autumn_maple_free.App;
import com.talbevo.ripple_autumn_maple_free.AppMenu;
import com.talbevo.ripple_autumn_maple_free.CubeWallpaperService;
import com.talbevo.ripple_autumn_maple_free.NameSettings;
import com.talbevo.ripple_autumn_maple_free.R;
import com.talbevo.ripple_autumn_maple_free.WaterSettings;
import com.talbevo.ripple_autumn_maple_free.WaterWallpaperService;

public final class MenuClickListener implements View.OnClickListener {
    public final AppMenu menu;
    /**
     * Selects the branch in onClick; any value outside 0 to 3, negative ones included, shares the
     * app.
     */
    public final int action;

    public MenuClickListener(AppMenu appMenu, int choice) {
        action = choice;
        this.menu = appMenu;
    }

    @Override
    public final void onClick(View view) {
        AppMenu appMenu = menu;
        switch (action) {
            case 0:
                try {
                    // The change-live-wallpaper intent names the service component directly, so
                    // the system opens the setup for that specific wallpaper.
                    Intent intent = new Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
                    // The component's package is taken from the service class's Java package, and
                    // its class from the canonical name.
                    String string = CubeWallpaperService.class.getPackage().getName();
                    String str = CubeWallpaperService.class.getCanonicalName();
                    intent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", new ComponentName(string, str));
                    appMenu.startActivity(intent);
                    // Runs only if startActivity returned without throwing, so the ad follows a
                    // successful launch.
                    App.adManager.showInterstitial2(appMenu);
                    return;
                } catch (Exception e3) {
                    try {
                        Intent intent2 = new Intent("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
                        WallpaperUtils.showLaunchDialog(appMenu, appMenu.getString(R.string.setlwphelp) + " " + appMenu.getString(R.string.app_name), intent2, true);
                        return;
                    } catch (Exception e4) {
                        return;
                    }
                }
            // Same flow as action 0, for the water wallpaper service.
            case 1:
                try {
                    Intent intent3 = new Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
                    String string2 = WaterWallpaperService.class.getPackage().getName();
                    String str2 = WaterWallpaperService.class.getCanonicalName();
                    intent3.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", new ComponentName(string2, str2));
                    appMenu.startActivity(intent3);
                    App.adManager.showInterstitial2(appMenu);
                    return;
                } catch (Exception e5) {
                    try {
                        Intent intent4 = new Intent("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
                        WallpaperUtils.showLaunchDialog(appMenu, appMenu.getString(R.string.setlwphelp) + " " + appMenu.getString(R.string.app_name), intent4, true);
                        return;
                    } catch (Exception e6) {
                        return;
                    }
                }
            case 2:
                // An explicit intent to this app's settings activity; the interstitial follows.
                appMenu.startActivity(new Intent(appMenu, NameSettings.class));
                App.adManager.showInterstitial2(appMenu);
                return;
            case 3:
                appMenu.startActivity(new Intent(appMenu, WaterSettings.class));
                App.adManager.showInterstitial2(appMenu);
                return;
            // Plain-text share with the app name as subject and, as text, a store listing URL
            // built from the package name, shown in a chooser titled from resources; no ad is
            // shown on this path.
            default:
                Intent intent5 = new Intent("android.intent.action.SEND");
                intent5.setType("text/plain");
                intent5.putExtra("android.intent.extra.SUBJECT", appMenu.getText(R.string.app_name));
                intent5.putExtra("android.intent.extra.TEXT", "https://play.google.com/store/apps/details?id=" + appMenu.getPackageName());
                appMenu.startActivity(Intent.createChooser(intent5, appMenu.getText(R.string.shareapptitle)));
                return;
        }
    }
}
