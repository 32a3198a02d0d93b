/*
 * A preference row that shows a drawable in its own layout. setIcon stores the drawable and asks
 * for a rebind only when it changes. onBindView copies it into the layout's icon view, stretched
 * to fill, up to 250 px tall.
 */
package app.theme;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.view.View;
import android.widget.ImageView;

import com.talbevo.ripple_autumn_maple_free.R;

public final class IconPreference extends Preference {
	
	public Drawable icon;
	
	public IconPreference(Context context) {
		super(context);
		this.setLayoutResource(R.layout.preference_icon2);
	}	
	
	@Override
	public Drawable getIcon() {
		return this.icon;
	}

	@Override
	public void onBindView(View view) {
		super.onBindView(view);
		
		ImageView icon = (ImageView) view.findViewById(R.id.icon);
		// If the layout has no icon view or no icon is set, the view is left untouched.
		if(icon != null && this.icon != null) {
			icon.setImageDrawable(this.icon);
			icon.setAdjustViewBounds(true);
			icon.setScaleType(ImageView.ScaleType.FIT_XY);
			icon.setMaxHeight(250);
		}
	}

	@Override
	public void setIcon(Drawable icon) {
		// Equal drawables, or null over null, cause no rebind.
		if ((icon == null && this.icon != null) || (icon != null && !icon.equals(this.icon))) {
			this.icon = icon;
            notifyChanged();
        }
	}
}
