package common;

import app.wallpaper.SettingsChangeHandler;

/**
 * The colour picker's answer: the picked colours are saved as comma-separated 6-digit hex under
 * "name_mytheme" in the settings' preferences.
 */
public final class ColorPickCallback {
	public final int kind;
	public final SettingsChangeHandler handler;

	public ColorPickCallback(int kind, SettingsChangeHandler handler) {
		this.kind = kind;
		this.handler = handler;
	}

	public final void onColorsPicked(int[] colors) {
		StringBuilder value = new StringBuilder();
		for (int color : colors) {
			if (value.length() > 0) {
				value.append(',');
			}
			value.append(String.format("%06X", color & 0xFFFFFF));
		}
		this.handler.settings.getPreferenceManager().getSharedPreferences().edit()
				.putString("name_mytheme", value.toString()).commit();
	}
}
