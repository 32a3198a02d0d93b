/*
 * Live wallpaper engine that passes touches to the shared renderer, tells the service to resync
 * its engines when a surface appears or goes away, and, on each visibility change, starts or stops
 * the shake sensor and the notification. It also counts how many times the preview becomes
 * visible.
 */
package app.wallpaper;

import android.app.NotificationManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;
import com.talbevo.ripple_autumn_maple_free.WaterSettings;
import com.talbevo.ripple_autumn_maple_free.WaterWallpaperService;


public final class WallpaperEngine2 extends AndroidLiveWallpaperService.AndroidWallpaperEngine {
                          
    public final WaterWallpaperService service;

    public WallpaperEngine2(WaterWallpaperService service)
    { 
        // The engine is an inner class of the service, so its superclass constructor has to be
        // called through the service instance.
        service.super();
	    this.service = service;
    }
    
    @Override
    public void onCreate(SurfaceHolder surfaceHolder){
    	
    	super.onCreate(surfaceHolder);
    	setTouchEventsEnabled(true);
    	
		// Each newly created engine resets these static counters, so the count starts again for
		// every engine.
		WaterWallpaperService.engineCount = 0;
		WaterWallpaperService.lastEngineId = -1;
    	
    	
    }
    
    @Override
    public void onDestroy(){
    	
    	super.onDestroy();
    	
    }

	@Override
	public void onSurfaceCreated(SurfaceHolder surfaceHolder) {
	 
		super.onSurfaceCreated(surfaceHolder);
		WaterWallpaperService.syncEngines(service);
		
	}

	@Override
	public void onSurfaceDestroyed(SurfaceHolder surfaceHolder) {
		
		super.onSurfaceDestroyed(surfaceHolder);
		WaterWallpaperService.refreshEngines(service);
		
	}

    @Override
    public void onTouchEvent(MotionEvent event){
    	
    	// Every touch goes to the renderer, with no filtering here.
    	service.game.handleTouch(event);
    	
    }

	@Override
	public void onVisibilityChanged(boolean visible) { 

		super.onVisibilityChanged(visible);
		
        // Shared static flag, so the last engine to change visibility decides its value.
        WaterWallpaperService.pendingReload = visible; 
        // True only for the preview engine; a home-screen engine sets it to false.
        service.enabled = isPreview();
        WaterWallpaperRenderer renderer = service.game;
        SensorManager sensorManager = renderer.sensorManager;
        ShakeSensorListener sensorListener = renderer.sensorListener;
        // the shake sensor only listens while the wallpaper is visible
        if(!visible){
        	if(sensorManager != null) sensorManager.unregisterListener(sensorListener);
        }
        else{
        	if(sensorManager != null && WaterSettings.shakeEnabled){
        		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        		sensorManager.registerListener(sensorListener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        	}
        }
        
        // Notification id 1 is cancelled whenever the wallpaper is hidden or notifications are
        // turned off.
        if(!visible || !WaterSettings.notificationEnabled)
        {
  		    ((NotificationManager)service.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1); 
        } 

		// The count goes up only when the preview engine becomes visible, and it is logged before
		// the increment.
		if (service.enabled) {
			if (WaterWallpaperService.pendingReload) {
				Log.i(
						"FFAds",
						"LWP preview visible now: refresh="
								+ WaterWallpaperService.engineCount + ",shown="
								+ WaterWallpaperService.lastEngineId);
				++WaterWallpaperService.engineCount;
			}
		}
        
	}
    
}
