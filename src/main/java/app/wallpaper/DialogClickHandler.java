/*
 * Handles the two buttons of the rate-the-app dialog built in SettingsClickHandler and records the
 * choice in the private file opencount.dat. Index 0 writes 0. Any other index dismisses the
 * dialog, writes 100, and opens the app's store page through a market: URI built from the package
 * name.
 */
package app.wallpaper;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.talbevo.ripple_autumn_maple_free.NameSettings;

import java.io.FileOutputStream;

public final class DialogClickHandler implements DialogInterface.OnClickListener {
    /**
     * 0 for the cancel button; any other value for the rate button.
     */
    public final int index;
    public final NameSettings settings;

    public DialogClickHandler(NameSettings nameSettings, int index) {
        this.index = index;
        this.settings = nameSettings;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        FileOutputStream fileOutputStream = null;
        switch (this.index) {
            // MODE_PRIVATE replaces the file, so "opencount.dat" ends up holding the
            // single byte 0. Any error, including one from close, is swallowed.
            case 0:
                try {
                    fileOutputStream = this.settings.openFileOutput("opencount.dat", Context.MODE_PRIVATE);
                    fileOutputStream.write(0);
                } catch (Exception e2) {
                } finally {
                    try {
                        // When openFileOutput throws, fileOutputStream is still null here; the
                        // exception that close then raises is caught too, so a failed write never
                        // reaches the caller.
                        fileOutputStream.close();
                    } catch (Exception e) {
                    }
                }
                return;
            default:
                Context context = this.settings;
                dialogInterface.dismiss();
                try {
                    fileOutputStream = context.openFileOutput("opencount.dat", Context.MODE_PRIVATE);
                    fileOutputStream.write(100);
                } catch (Exception e3) {
                } finally {
                    try {
                        fileOutputStream.close();
                    } catch (Exception e4) {
                    }
                }
                // The store page opens whether or not the write succeeded.
                String packageName = context.getPackageName();
                context.startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse("market://details?id=" + packageName)));
                return;
        }
    }
}
