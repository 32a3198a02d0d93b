/*
 * One gesture listener class serves three targets, and mode selects which one: 0 for a
 * WallpaperRenderer, 1 for a WaterWallpaperRenderer and 2 for a GestureCropImageView. Each
 * callback switches on mode, casts target to the matching type and either acts on it or falls back
 * to the default listener behaviour. The wallpaper modes consume most gestures by returning true.
 * The crop mode animates a zoom on double tap and pans on scroll. State passes through public
 * fields of the targets and static settings flags.
 */
package app.wallpaper;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.talbevo.ripple_autumn_maple_free.NameSettings;
import com.talbevo.ripple_autumn_maple_free.WaterSettings;
import com.yalantis.ucrop.view.GestureCropImageView;

import scene.GLThreadManager;
import crop.ZoomAnimation;


public final class GestureListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * Any value other than 0 or 1 reaches the crop-view casts, so such a mode must be paired with
     * a GestureCropImageView target.
     */
    public int mode;
    /**
     * Untyped so that one class can serve every mode; each callback casts it to the type that mode
     * implies.
     */
    public final Object target;

    /**
     * The caller must pass a target whose type matches mode, or the casts in the callbacks throw
     * ClassCastException.
     */
    public GestureListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    public GestureListener(WaterWallpaperRenderer waterWallpaperRenderer) {
        this(1, waterWallpaperRenderer);
    }

    public GestureListener(GestureCropImageView gestureCropImageView) {
        this(2, gestureCropImageView);
    }

    /**
     * Mode 0; sets the fields directly, with the same result as the two-argument constructor.
     */
    public GestureListener(WallpaperRenderer wallpaperRenderer) {
        super();
        this.mode = 0;
        this.target = wallpaperRenderer;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent motionEvent) {
        int mode = this.mode;
        Object obj = this.target;
        switch (mode) {
            case 0:
                // The wallpaper renderer does not react to double taps.
                return true;
            case 1:
                // A double tap flips created (which gates rain) only while rain is enabled. Two double taps restore the
                // original state.
                if (WaterSettings.rainControl) {
                    WaterWallpaperRenderer waterWallpaperRenderer = (WaterWallpaperRenderer) obj;
                    // Toggled in place on the renderer, so the renderer sees it on its next read.
                    waterWallpaperRenderer.created = !waterWallpaperRenderer.created;
                }
                return true;
            default:
                GestureCropImageView gestureCropImageView = (GestureCropImageView) obj;
                float doubleTapTargetScale = gestureCropImageView.getDoubleTapTargetScale();
                float x = motionEvent.getX();
                float y = motionEvent.getY();
                // The target scale is clamped to the view's maximum; for example, a target of 3
                // with a maximum of 2.5 zooms to 2.5.
                float f = doubleTapTargetScale > gestureCropImageView.getMaxScale() ? gestureCropImageView.getMaxScale() : doubleTapTargetScale;
                float currentScale = gestureCropImageView.getCurrentScale();
                // The animation gets the current scale and the delta to the clamped target,
                // centred on the tap point; with scale 1 and target 2.5 the delta is 1.5. The
                // animation is also stored in the view's M field before it is posted.
                gestureCropImageView.post(gestureCropImageView.M = new ZoomAnimation(gestureCropImageView, currentScale, f - currentScale, x, y));
                // Unlike the wallpaper modes, crop mode returns the default result after it starts
                // the animation.
                return super.onDoubleTap(motionEvent);
        }
    }

    @Override
    public final boolean onDown(MotionEvent motionEvent) {
        switch (this.mode) {
            case 0:
            default:
                return super.onDown(motionEvent);
            // Clearing multiTouch at the start of each gesture lets onScroll play its sound again
            // in the next gesture.
            case 1:
                ((WaterWallpaperRenderer) this.target).multiTouch = false;
                return true;
        }
    }

    @Override
    public final boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float velocityX, float velocityY) {
        int mode = this.mode;
        Object obj = this.target;
        switch (mode) {
            case 0:
                WallpaperRenderer wallpaperRenderer = (WallpaperRenderer) obj;
                GLThreadManager scene = wallpaperRenderer.scene;
                if (scene != null) {
                    // With flipWind on, a fling spins and pushes the live particles of the system
                    // under that key. Both velocities are divided by 6,000,000, so a horizontal
                    // fling of 3000 px/s adds 0.0005 to rotationDirection. The negated vertical
                    // velocity is added to translateX.
                    if (NameSettings.flipWind) {
                        ParticleSystem particleSystem = scene.getSystem("pe/myname/4");
                        if (particleSystem != null) {
                            float spin = velocityX / 6000000.0f;
                            float push = (-velocityY) / 6000000.0f;
                            for (int i = 0; i < particleSystem.particleCount; i++) {
                                // Only particles that have been born (birthTime above 0) and are
                                // not due to respawn are nudged.
                                if (particleSystem.particles[i].birthTime > 0 && !particleSystem.shouldRespawn(i)) {
                                    PlaneMesh planeMesh = particleSystem.particles[i];
                                    planeMesh.rotationDirection += spin;
                                    planeMesh.translateX += push;
                                }
                            }
                        }
                    }
                    // The background steps only while the renderer's running flag is false.
                    if (NameSettings.bgScroll && !wallpaperRenderer.running) {
                        ParticleSystem particleSystem2 = wallpaperRenderer.scene.getSystem("pe/myname/2");
                        if (particleSystem2 != null) {
                            // One step is a quarter of cameraDistance minus frustumWidth; for
                            // example, 10 and 6 give a step of 1.
                            float step = (wallpaperRenderer.cameraDistance - wallpaperRenderer.frustumWidth) / 4;
                            float offset;
                            // A rightward fling (positive velocityX) lowers _themeIndex and moves
                            // the offset back one step, and a leftward fling raises both. The
                            // guards stop the index below -2 and above 2, so from 0 there are five
                            // positions.
                            if (velocityX > 0.0f) {
                                int index = wallpaperRenderer._themeIndex;
                                if (index < -1) {
                                    return true;
                                }
                                wallpaperRenderer._themeIndex = index - 1;
                                offset = wallpaperRenderer.placementOffset - step;
                            } else {
                                int index = wallpaperRenderer._themeIndex;
                                if (index > 1) {
                                    return true;
                                }
                                wallpaperRenderer._themeIndex = index + 1;
                                offset = wallpaperRenderer.placementOffset + step;
                            }
                            wallpaperRenderer.placementOffset = offset;
                            // scrollOffset is updated only for scrolling systems, but offset is always
                            // stored.
                            if (particleSystem2.followsScroll) {
                                particleSystem2.scrollOffset = offset;
                            }
                        }
                    }
                }
                // Mode 0 consumes every fling, even when the scene is null or both flags are off.
                return true;
            default:
                return super.onFling(motionEvent, motionEvent2, velocityX, velocityY);
        }
    }

    @Override
    public final boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float distanceX, float distanceY) {
        int mode = this.mode;
        Object obj = this.target;
        switch (mode) {
            // In sound modes 1 and 3 the first sound plays once per gesture, because multiTouch
            // stays true from the first scroll until the next onDown.
            case 1:
                int soundMode = WaterSettings.soundMode;
                if (soundMode == 1 || soundMode == 3) {
                    WaterWallpaperRenderer waterWallpaperRenderer = (WaterWallpaperRenderer) obj;
                    if (!waterWallpaperRenderer.multiTouch) {
                        waterWallpaperRenderer.sounds[0].play(WaterSettings.volume);
                    }
                }
                ((WaterWallpaperRenderer) obj).multiTouch = true;
                return true;
            // GestureDetector reports the distance as the previous position minus the current one,
            // so negating it gives the finger's movement, which pans the crop view.
            case 2:
                ((GestureCropImageView) obj).f(-distanceX, -distanceY);
                return true;
            // Mode 0 and other modes leave scrolling to the default behaviour.
            default:
                return super.onScroll(motionEvent, motionEvent2, distanceX, distanceY);
        }
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        switch (this.mode) {
            case 0:
                // The wallpaper renderer does not react to single taps.
                return true;
            default:
                return super.onSingleTapConfirmed(motionEvent);
        }
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent motionEvent) {
        switch (this.mode) {
            // Mode 0 and unknown modes get the default behaviour, which returns false.
            case 0:
            default:
                return super.onSingleTapUp(motionEvent);
            // In sound modes 1 and 3 a tap plays the second sound at the configured volume; the
            // tap is consumed in every sound mode.
            case 1:
                int soundMode = WaterSettings.soundMode;
                if (soundMode == 1 || soundMode == 3) {
                    WaterWallpaperRenderer waterWallpaperRenderer = (WaterWallpaperRenderer) this.target;
                    waterWallpaperRenderer.sounds[1].play(WaterSettings.volume);
                    return true;
                }
                return true;
        }
    }
}
