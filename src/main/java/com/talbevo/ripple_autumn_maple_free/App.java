package com.talbevo.ripple_autumn_maple_free;

import android.app.Application;

import app.wallpaper.AdManager;

/**
 * Holds the one AdManager the screens share.
 */
public class App extends Application {
	public static AdManager adManager;

	@Override
	public void onCreate() {
		super.onCreate();
		adManager = new AdManager(this);
	}
}
