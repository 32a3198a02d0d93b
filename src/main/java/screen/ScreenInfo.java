package screen;

/**
 * What ModeSpec.fromScreenInfo reads of a screen.
 */
public final class ScreenInfo {
	public boolean expanded;
	public boolean defaultMode;
	public boolean mini;
	public int padding;
	public int size;
}
