package app.wallpaper;

import android.content.DialogInterface;

/**
 * The cancel button of a dialog: closes it.
 */
public final class CancelClickListener implements DialogInterface.OnClickListener {
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
