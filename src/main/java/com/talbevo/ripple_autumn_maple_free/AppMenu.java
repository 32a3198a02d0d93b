/*
 * Shows the launcher menu layout and gives each button a MenuClickListener carrying that button's
 * index in BUTTONS.
 */
package com.talbevo.ripple_autumn_maple_free;

import android.app.Activity;
import android.os.Bundle;

import app.wallpaper.MenuClickListener;

/**
 * Launcher menu: one button per MenuClickListener choice.
 */
public class AppMenu extends Activity {
	/**
	 * The array position is the index each listener receives, so reordering entries changes which
	 * menu choice a button triggers.
	 */
	public static final int[] BUTTONS = {R.id.setleaves, R.id.setwater, R.id.leavessettings, R.id.watersettings, R.id.share};

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appmenu);
		for (int i = 0; i < BUTTONS.length; i++) {
			findViewById(BUTTONS[i]).setOnClickListener(new MenuClickListener(this, i));
		}
	}
}
