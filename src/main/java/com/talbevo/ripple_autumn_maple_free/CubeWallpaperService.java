/*
 * Serves the leaves wallpaper on the GL wallpaper base service by handing the system a new
 * WallpaperEngine each time it asks for an engine.
 */
package com.talbevo.ripple_autumn_maple_free;

import android.service.wallpaper.WallpaperService;

import app.gl.GLWallpaperService;
import app.wallpaper.WallpaperEngine;

/**
 * The leaves live wallpaper.
 */
public class CubeWallpaperService extends GLWallpaperService {
	@Override
	public WallpaperService.Engine onCreateEngine() {
		return new WallpaperEngine(this);
	}
}
