/*
 * An abstract wallpaper service base that declares no members.
 */
package app.gl;

import android.service.wallpaper.WallpaperService;

public abstract class GLWallpaperService extends WallpaperService {}
