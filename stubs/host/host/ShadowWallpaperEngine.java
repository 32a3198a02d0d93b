/*
 * Host part (Robolectric): a wallpaper engine has no connection to the system's wallpaper
 * manager here, so isPreview and isVisible answer from this stand-in (the home screen; visible as set).
 */
package host;

import android.service.wallpaper.WallpaperService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WallpaperService.Engine.class)
public class ShadowWallpaperEngine {
    public static boolean preview;
    public static boolean visible;

    @Implementation
    protected boolean isPreview() {
        return preview;
    }

    @Implementation
    protected boolean isVisible() {
        return visible;
    }
}
