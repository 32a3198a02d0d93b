package app.egl;

/**
 * Marks which EGL resource a GLThread releases (27 the context, 28 the surface).
 */
public final class ConfigFactory {
	public final int kind;

	public ConfigFactory(int kind) {
		this.kind = kind;
	}
}
