/*
 * Presents a list of theme choices read from an asset file of key=value lines. It stores the value
 * the user taps under this preference's key. The constructor fills the parallel keys and values
 * lists once, and both dialog callbacks depend on them. onPrepareDialogBuilder checks the row
 * whose value matches the stored setting. onClick writes the tapped row's value, closes the dialog
 * and reports the new value to any registered listener.
 */
package com.brivirix.party;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import app.theme.ThemeAdapter;

public class ThemePreference extends DialogPreference implements DialogInterface.OnClickListener {
	public final String defaultValue;
	public final ArrayList<String> values;
	public final ArrayList<String> keys;
	public OnPreferenceChangeListener changeListener;
	@SuppressWarnings("UnusedDeclaration")
	public final Context context;

	public ThemePreference(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		this.context = ctx;
		String themeFile = attrs.getAttributeValue(null, "themeFile");
		defaultValue = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "defaultValue");
		values = new ArrayList<String>();
		keys = new ArrayList<String>();
		// A path starting with "/" is not read, so both lists stay empty and the dialog shows no
		// rows.
		if (!themeFile.startsWith("/")) {
			BufferedReader reader = null;
			InputStream is = null;
			InputStreamReader isr = null;
			try {
				String line;
				is = ctx.getAssets().open(themeFile);
				isr = new InputStreamReader(is);
				reader = new BufferedReader(isr);
				while (null != (line = reader.readLine())) {
					// A line such as "Dark=dark" adds "Dark" to keys and "dark" to values. Lines
					// with no '=' or with several are skipped, so both lists stay the same length
					// and index-aligned.
					String[] data = line.split("=");
					if (null != data && data.length == 2) {
						keys.add(data[0]);
						values.add(data[1]);
					}
				}
			} catch (Exception ignored) {
			} finally {
				if (null != is) {
					try {
						is.close();
					} catch (Exception ignored) {
					}
				}
				if (null != isr) {
					try {
						isr.close();
					} catch (Exception ignored) {
					}
				}
				if (null != reader) {
					try {
						reader.close();
					} catch (Exception ignored) {
					}
				}
			}
		}
	}

	@Override
	public final void setOnPreferenceChangeListener(OnPreferenceChangeListener onPreferenceChangeListener) {
		this.changeListener = onPreferenceChangeListener;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The which argument is the tapped row index, so it maps straight into values, and the
		// check rejects any index outside that range.
		if (which >= 0 && which < values.size()) {
			String selectedValue = values.get(which);
			SharedPreferences.Editor editor = getSharedPreferences().edit();
			editor.putString(getKey(), selectedValue);
			// The value is committed before the listener runs, so the listener reads the stored
			// value.
			editor.commit();
			dialog.dismiss();
			if (null != changeListener) {
				changeListener.onPreferenceChange(this, selectedValue);
			}
		}
	}

	@Override
	public final void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);
		int selected = 0;
		String selectedThemeValue = getSharedPreferences().getString(getKey(), defaultValue);
		int ix = 0;
		for (String value : this.values) {
			// There is no break, so when several values match, the last one wins; when none match,
			// row 0 is checked.
			if (value.equalsIgnoreCase(selectedThemeValue)) {
				selected = ix;
			}
			ix++;
		}
		builder.setSingleChoiceItems(new ThemeAdapter(this), selected, this);
		// With no positive button, tapping a row applies the choice at once.
		builder.setPositiveButton(null, null);
	}
}
