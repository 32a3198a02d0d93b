/* Small working replacement for the colour picker library: only the members this app calls. */
package colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;

import common.ColorPickCallback;

/** One hex field per colour; OK hands the edited colours to the callback. */
public final class ColorPickerDialog {
    public final EditText[] fields;
    public final AlertDialog dialog;

    public ColorPickerDialog(Context context, int[] colors, ColorPickCallback callback) {
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        fields = new EditText[colors.length];
        for (int i = 0; i < colors.length; i++) {
            fields[i] = new EditText(context);
            fields[i].setText(String.format("%06X", colors[i] & 0xFFFFFF));
            fields[i].setBackgroundColor(colors[i]);
            fields[i].setTextColor((colors[i] & 0xFF) + (colors[i] >> 8 & 0xFF) + (colors[i] >> 16 & 0xFF) > 384 ? 0xFF000000 : 0xFFFFFFFF);
            list.addView(fields[i]);
        }
        dialog = new AlertDialog.Builder(context).setView(list)
                .setPositiveButton(android.R.string.ok, (d, which) -> {
                    int[] picked = new int[fields.length];
                    for (int i = 0; i < fields.length; i++) {
                        try {
                            picked[i] = Integer.parseInt(fields[i].getText().toString().trim(), 16) | 0xFF000000;
                        } catch (NumberFormatException e) {
                            picked[i] = colors[i];
                        }
                    }
                    callback.onColorsPicked(picked);
                })
                .setNegativeButton(android.R.string.cancel, null).create();
    }
}
