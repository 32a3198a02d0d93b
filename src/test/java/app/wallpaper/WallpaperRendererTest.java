/*
 * Checks how the static NameSettings fields shape the particle systems that WallpaperRenderer
 * builds for a Robolectric-created CubeWallpaperService. Each test first writes the settings it
 * needs. It then calls build, which flags a reset and replays a 1080x1920 surface change with the
 * GL object from StandInGL.newGL(), so the scene is rebuilt from those values, and finally looks
 * systems up by name in renderer.scene. The settings are process-wide statics, so some are set
 * back at the end of a test, and stop runs after every test.
 */
package app.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talbevo.ripple_autumn_maple_free.CubeWallpaperService;
import com.talbevo.ripple_autumn_maple_free.NameSettings;

import javax.microedition.khronos.egl.StandInGL;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WallpaperRendererTest {
    /**
     * JUnit makes a new instance of the class for each test method, so every test gets its own
     * renderer and service.
     */
    final WallpaperRenderer renderer = new WallpaperRenderer(Robolectric.setupService(CubeWallpaperService.class));

    /**
     * The reset flag is raised before each surface change so that a second build in the same test
     * reflects settings changed in between, which settingsSwitchSystemsOnAndOff depends on; the
     * named system is taken from the scene produced by that change.
     */
    ParticleSystem build(String system) {
        renderer.needsReset = true;
        renderer.onSurfaceChanged(StandInGL.newGL(), 1080, 1920);
        return renderer.scene.getSystem(system);
    }

    /**
     * Runs after every test so each renderer leaves the theme applied with false before the next
     * test starts.
     */
    @After
    public void stop() {
        renderer.applyTheme(false);
    }

    @Test
    public void settingsSwitchSystemsOnAndOff() {
        NameSettings.showStars = false;
        NameSettings.showBubbles = true;
        NameSettings.touchAdd = false;
        NameSettings.moneyBackground = "NONE";
        assertTrue(build("pe/myname/1").enabled);
        assertFalse(renderer.scene.getSystem("pe/myname/1").ready);
        assertFalse(renderer.scene.getSystem("pe/myname/6").enabled);
        assertTrue(renderer.scene.getSystem("pe/myname/5").enabled);
        assertTrue(renderer.scene.getSystem("pe/myname/2").enabled);
        // The second pass flips stars and touchAdd on and picks an image background, then
        // rebuilds, so the same systems can be compared against the first pass within one
        // renderer.
        NameSettings.showStars = true;
        NameSettings.touchAdd = true;
        NameSettings.moneyBackground = "01_Railway.jpg";
        assertTrue(build("pe/myname/1").ready);
        assertFalse(renderer.scene.getSystem("pe/myname/5").enabled);
        assertTrue(renderer.scene.getSystem("pe/myname/2").ready);
    }

    @Test
    public void backgroundThemeAndAmountReachTheLeaves() {
        NameSettings.moneyBackground = "02_Spring.jpg";
        NameSettings.useTheme = "MT";
        // The custom theme string holds two hex colours, and the palette is expected to have two
        // entries whose first value is 1, matching the full red channel of FF0000.
        NameSettings.myThemeName = "FF0000,00FF00";
        // With moneyAmount 8 the leaves system is expected to have emitnum.max "4" and pe/myname/5
        // emitnum.min "3"; both are read back as strings from the system's settings properties.
        NameSettings.moneyAmount = 8;
        ParticleSystem leaves = build("pe/myname/4");
        assertEquals("addon/02_Spring/1.png,addon/02_Spring/2.png,addon/02_Spring/3.png", leaves.settings.getProperty("img"));
        assertEquals("imgbg/02_Spring.jpg", renderer.scene.getSystem("pe/myname/2").settings.getProperty("img"));
        assertEquals(2, leaves.colorPalette.length);
        assertEquals(1, leaves.colorPalette[0][0], 0);
        assertEquals("4", leaves.settings.getProperty("emitnum.max"));
        assertEquals("3", renderer.scene.getSystem("pe/myname/5").settings.getProperty("emitnum.min"));
        // useTheme is set back to "DF" so the custom theme chosen above does not stay in the
        // shared static field.
        NameSettings.useTheme = "DF";
    }
}
