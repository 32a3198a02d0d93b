/*
 * Supplies a ThemePreference's keys to a single-choice dialog list. Each row shows the key with
 * underscores turned into spaces. Its background is a top-left to bottom-right gradient built from
 * the value at the same position, which is a comma-separated list of hex RGB colours. The codes
 * MT, CM and DF get the stock menu background instead. Keys and values are read by the same index,
 * so both lists must be equally long.
 */
package app.theme;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.brivirix.party.ThemePreference;

public final class ThemeAdapter extends BaseAdapter {
	
	public final ThemePreference preference;
	
	public ThemeAdapter (ThemePreference pref) {
		super();
		this.preference = pref;
	}

	@Override
	public int getCount() {
		return this.preference.keys.size();
	}

	@Override
	public Object getItem(int position) {
		return this.preference.keys.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as its id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled row is reused; a new one is inflated only when none is given.
		if(view == null) {
			view = ((LayoutInflater) this.preference.getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(android.R.layout.select_dialog_singlechoice, parent, false);
		}
		if(view != null) {
			CheckedTextView text = ((CheckedTextView) view.findViewById(android.R.id.text1));
			String hex = (String) this.preference.values.get(position);
			if(!hex.equalsIgnoreCase("MT") && !hex.equalsIgnoreCase("CM") && !hex.equalsIgnoreCase("DF")) {
				String[] colors = hex.split(",");
			    int[] gradientColors = new int[colors.length];
			    for(int i = 0; i < gradientColors.length; i++) {
				    // The parse is in base 16; for example "FF8800" gives 0xFF8800, and the OR
				    // makes it opaque, 0xFFFF8800. Text that isn't hex throws
				    // NumberFormatException.
				    gradientColors[i] = Integer.parseInt(colors[i], 16);
				    gradientColors[i] |= 0xFF000000;
			    }
			    text.setBackground(new GradientDrawable(GradientDrawable.Orientation.TL_BR, gradientColors));
			} 
			else { text.setBackgroundResource(android.R.drawable.menuitem_background); }
			text.setText(((String) this.preference.keys.get(position)).replaceAll("_", " "));
			// Draws a dark grey glow of radius 10 around the text over the gradient.
			text.setShadowLayer(10, 0, 0, 0xFF333333);
		}
		return view;
	}
}
