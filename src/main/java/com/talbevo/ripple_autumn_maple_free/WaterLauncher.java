/*
 * Full-screen activity that runs the water renderer in a libGDX view, with an ad banner on the
 * same layout. Settings from the WaterSettings preference file get their defaults and are loaded
 * before the renderer is built, then reloaded key by key on change, each change also setting
 * WaterWallpaperService.needsUpdate. Touches on the view go straight to the renderer, and the
 * activity finishes itself on stop when WaterWallpaperService.pendingReload is set.
 */
package com.talbevo.ripple_autumn_maple_free;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import app.wallpaper.WaterWallpaperRenderer;

import ads.AdBanner;

import com.badlogic.gdx.backends.android.AndroidApplication;


public class WaterLauncher extends AndroidApplication implements View.OnTouchListener, SharedPreferences.OnSharedPreferenceChangeListener {

	public AdBanner adController;
	public WaterWallpaperRenderer engine;
	
    @Override
	public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        setContentView(R.layout.watermain2);

        RelativeLayout outerLayout = (RelativeLayout) findViewById(R.id.watermain);

        // With readAgain false, defaults from preferencescreen are written only the first time;
        // the null key then loads every setting before the renderer is created.
        PreferenceManager.setDefaultValues(this, WaterSettings.PREFS_NAME, Context.MODE_PRIVATE, R.xml.preferencescreen, false); 
        WaterSettings.loadSettings(this, getSharedPreferences(WaterSettings.PREFS_NAME, Context.MODE_PRIVATE), null);
        getSharedPreferences(WaterSettings.PREFS_NAME, Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);

        engine = new WaterWallpaperRenderer(this);
        
		View view = initializeForView(engine, false);
        
        view.setFocusable(true);
        view.setOnTouchListener(this);
        // Index 0 places the renderer view beneath the children already in the layout.
        outerLayout.addView(view, 0);

		adController = App.adManager.createBannerAd(
			(FrameLayout)findViewById(R.id.ad_view_container),
			this);

    }
    
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
    	// Returning true consumes every touch on the view once the renderer has seen it.
    	engine.handleTouch(event);
    	return true;
    }
	
    @Override
	public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		WaterSettings.loadSettings(this, sharedPreferences,key);
		WaterWallpaperService.needsUpdate = true;
	}
	
    @Override
	public final void onResume() {
		super.onResume();
		if(adController!=null) {
			adController.resume();
		}
	}
	
	@Override
	public final void onPause() {
		if(adController!=null) {
			adController.pause();
		}
		super.onPause();
	}

	@Override
	public final void onDestroy() {
		if(adController!=null) {
			adController.destroy();
		}
		super.onDestroy();
	}

	@Override
	public final void onStart() {
		super.onStart();
	}
	
	@Override
	public final void onRestart() {
		super.onRestart();
	}
	
	@Override
	public final void onStop() {
		super.onStop(); 
		// Stopping with a reload pending ends the activity instead of leaving it to be resumed.
		if(WaterWallpaperService.pendingReload) {
			finish();
		}
	}
	
}
