/*
 * Host part (Robolectric): a wallpaper engine has no connection to the system's wallpaper
 * manager here, so isPreview answers from this stand-in (false: the home screen, unless set).
 */
package host;

import android.service.wallpaper.WallpaperService;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WallpaperService.Engine.class)
public class ShadowWallpaperEngine {
    public static boolean preview;

    @Implementation
    protected boolean isPreview() {
        return preview;
    }
}
