/*
 * Checks that ModeSpec.fromScreenInfo picks its mode by flag priority (expanded, then defaultMode,
 * then mini), with UMODE when no flag is set.
 */
package app.layout;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import screen.ScreenInfo;

public class ModeSpecTest {
    /**
     * Every call uses padding 7 and size 40, so only the three flags differ between the cases.
     */
    static ModeSpec pick(boolean expanded, boolean defaultMode, boolean mini) {
        ScreenInfo info = new ScreenInfo();
        info.expanded = expanded;
        info.defaultMode = defaultMode;
        info.mini = mini;
        info.padding = 7;
        info.size = 40;
        return ModeSpec.fromScreenInfo(info);
    }

    @Test
    public void theFirstFlagSetPicksTheModeElseUmodeKeepsPaddingAndSize() {
        assertEquals(ModeSpec.EXPANDED, pick(true, true, true).mode);
        assertEquals(ModeSpec.DEFAULT, pick(false, true, true).mode);
        assertEquals(ModeSpec.MINI, pick(false, false, true).mode);
        ModeSpec umode = pick(false, false, false);
        assertEquals(ModeSpec.UMODE, umode.mode);
        assertEquals(7, umode.padding);
        assertEquals(40, umode.size);
        // An expanded screen reports size 0 although 40 was given, and only UMODE is shown to keep
        // the input padding and size.
        assertEquals(0, pick(true, false, false).size);
    }
}
