/*
 * Tests ParticleSystem loaded from the pe/myname/5 asset, using a GL from StandInGL. The tests
 * cover emission at a touch point, the rules for respawning a particle, a scroll step wider than
 * the plane, and texture loading that fails.
 */
package app.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.khronos.egl.StandInGL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParticleSystemTest {
    final ParticleSystem ps = new ParticleSystem(RuntimeEnvironment.getApplication(), "pe/myname/5");

    /**
     * Fixes emission at exactly two particles, loads textures, fills the array with 1x1 planes,
     * and maps a 1000x2000 touch area onto a 4x8 plane.
     */
    ParticleSystem ready() {
        ps.settings.setProperty("emitnum.min", "2");
        ps.settings.setProperty("emitnum.max", "2");
        ps.start();
        assertTrue(ps.loadTextures(StandInGL.newGL(), 0));
        ps.particles = new PlaneMesh[ps.particleCount];
        for (int i = 0; i < ps.particleCount; i++) ps.particles[i] = new PlaneMesh(1, 1, false);
        ps.widthScale = 4;
        ps.heightScale = 8;
        ps.touchWidth = 1000;
        ps.touchHeight = 2000;
        return ps;
    }

    @Test
    public void triggerEmitsAtTheTouchUnlessSwitchedOff() {
        // A touch three quarters across and a quarter down puts the emitted particles at plane x 1
        // and y 2.
        ready().touchX = 750;
        ps.touchY = 500;
        ps.trigger();
        assertEquals(1, ps.particles[0].x, 1e-4);
        assertEquals(2, ps.particles[1].y, 1e-4);
        // Only two particles are emitted, so the third is never born.
        assertEquals(0, ps.particles[2].birthTime);
        // Once enabled is set true, a further trigger emits nothing into the third slot.
        ps.enabled = true;
        ps.trigger();
        assertEquals(0, ps.particles[2].birthTime);
        // Calling loadTextures again on a system that already has its textures returns false.
        assertFalse(ps.loadTextures(StandInGL.newGL(), 0));
    }

    @Test
    public void aParticleRespawnsPastItsLifeOrOffThePlane() {
        ready().trigger();
        PlaneMesh p = ps.particles[0];
        // A lifeTime of 0 alone does not cause a respawn, but y -8.5 below the plane does, and so
        // does an age of 2000 ms against a 1000 ms life.
        p.lifeTime = 0;
        assertFalse(ps.shouldRespawn(0));
        p.y = -8.5f;
        assertTrue(ps.shouldRespawn(0));
        p.y = 0;
        p.lifeTime = 1000;
        p.birthTime = System.currentTimeMillis() - 2000;
        assertTrue(ps.shouldRespawn(0));
    }

    @Test
    public void aScrollStepWiderThanThePlaneKeepsAScrollingParticleLive() {
        ready().trigger();
        ps.followsScroll = true;
        // An offset of 6.25 is wider than the 4-unit plane, yet the particle stays born and its x
        // moves by the full offset from -2 to 4.25.
        ps.scrollOffset = 6.25f;
        ps.step(System.currentTimeMillis());
        assertTrue(ps.particles[0].birthTime > 0);
        assertEquals(-2 + 6.25f, ps.particles[0].x, 1e-4);
    }

    @Test
    public void anImageThatCannotLoadLeavesTheSystemUnloaded() {
        // One unloadable name in img makes loadTextures fail and leaves textureIds empty.
        ps.settings.setProperty("img", "addon/01_Autumn/1.png,missing.png");
        ps.start();
        assertFalse(ps.loadTextures(StandInGL.newGL(), 0));
        assertEquals(0, ps.textureIds.length);
    }
}
