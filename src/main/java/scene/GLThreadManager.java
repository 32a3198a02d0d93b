package scene;

import android.content.Context;

import app.wallpaper.ParticleSystem;

import java.io.IOException;
import java.util.Arrays;

/**
 * The leaves scene: one ParticleSystem per asset file under pe/myname/, named by its path.
 */
public final class GLThreadManager {
	public static final String FOLDER = "pe/myname";
	public final ParticleSystem[] systems;

	public GLThreadManager(Context context) {
		String[] names;
		try {
			names = context.getAssets().list(FOLDER);
		} catch (IOException e) {
			names = new String[0];
		}
		// Sorted, so the systems draw in file order: stars, background, leaves, touch leaves, bubbles.
		Arrays.sort(names);
		this.systems = new ParticleSystem[names.length];
		for (int i = 0; i < names.length; i++) {
			this.systems[i] = new ParticleSystem(context, FOLDER + "/" + names[i]);
		}
	}

	/**
	 * The system loaded from the given asset path, or null.
	 */
	public final ParticleSystem getSystem(String name) {
		for (ParticleSystem ps : this.systems) {
			if (ps.name.equals(name)) {
				return ps;
			}
		}
		return null;
	}
}
