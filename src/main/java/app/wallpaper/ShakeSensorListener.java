/*
 * Accelerometer listener that turns a sudden change in acceleration magnitude into a water drop at
 * a random screen point and raises the global damping value while the ripples are still low.
 */
package app.wallpaper;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.badlogic.gdx.Gdx;
import com.talbevo.ripple_autumn_maple_free.WaterSettings;

public final class ShakeSensorListener implements SensorEventListener
{
    public final WaterWallpaperRenderer owner;

    public ShakeSensorListener(WaterWallpaperRenderer renderer)
    {
      this.owner = renderer;
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    public void onSensorChanged(SensorEvent event)
    {
    	float x = event.values[0];
    	float y = event.values[1];
    	float z = event.values[2];
        // lastAccelMagnitude keeps the previous magnitude before accelMagnitude takes the new one.
        this.owner.lastAccelMagnitude = this.owner.accelMagnitude;
        z *= z;
        y *= y;
        x *= x;
        // Length of the acceleration vector, which includes gravity, so a device at rest reads
        // about 9.8.
        this.owner.accelMagnitude = (float)Math.sqrt(z + (y + x));
        // smoothed change of the acceleration magnitude; a strong shake drops a ripple
        float diff = (this.owner.accelMagnitude - this.owner.lastAccelMagnitude);
        // Decays the old change by 0.9 and adds the new one; a previous value of 2 plus a jump of
        // 4 gives 5.8, which passes the threshold below.
        float next = (0.9F * this.owner.accelChange + diff);
		this.owner.accelChange = next; 
        if(Math.abs(next) < 5.0f) return;

        int randomX = (int)(Gdx.graphics.getWidth() * WallpaperUtils.random.nextFloat());
        int randomY = (int)(Gdx.graphics.getHeight() * WallpaperUtils.random.nextFloat());
        this.owner.dropAt(randomX, randomY);
        if(this.owner.peakHeight > 50.0f) return;
        // Reached only while peakHeight is at most 50; a smoothed change of 6 sets damping to 4.
        WaterSettings.damping = (1.0f + Math.abs(next)/2.0f);
 
    }
}
