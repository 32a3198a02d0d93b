/*
 * Checks AdManager's adaptive banner sizing on a 411dp-wide xxhdpi screen, where one dp is three
 * pixels, and checks that a created banner is placed in its container.
 */
package app.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import ads.BannerSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AdManagerTest {
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final FrameLayout container = new FrameLayout(activity);

    /**
     * Lays the container out at containerPx pixels wide and 10 high, then asks for the adaptive
     * size for that container.
     */
    BannerSize size(int containerPx) {
        container.layout(0, 0, containerPx, 10);
        return AdManager.createAdaptiveSize(container, activity.getWindowManager().getDefaultDisplay(), activity);
    }

    @Test
    public void theBannerHeightFollowsTheWidthWithinItsBounds() {
        // A zero-width container still gives an adaptive size, 64 tall.
        BannerSize unlaid = size(0);
        assertEquals(64, unlaid.height);
        assertTrue(unlaid.adaptive);
        // At three pixels per dp, 2400, 600 and 1500 pixels are 800, 200 and 500 dp, giving
        // heights of 90, 50 and 68.
        assertEquals(90, size(2400).height);
        assertEquals(50, size(600).height);
        assertEquals(68, size(1500).height);
        // Without an activity, the result is the shared BannerSize.INVALID instance.
        assertSame(BannerSize.INVALID, AdManager.createAdaptiveSize(container, activity.getWindowManager().getDefaultDisplay(), null));
    }

    @Test
    public void aBannerGoesIntoItsContainer() {
        ads.AdBanner banner = new AdManager(activity).createBannerAd(container, activity);
        assertSame(banner, container.getChildAt(0));
        // The banner is 411 wide, the screen width in dp, although this container was never laid
        // out.
        assertEquals(411, banner.adSize.width);
    }
}
