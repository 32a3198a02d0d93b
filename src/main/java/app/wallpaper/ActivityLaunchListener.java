/*
 * Dialog button handler that, when the button is clicked, starts a stored intent from a stored
 * activity and, if asked, then finishes that activity.
 */
package app.wallpaper;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

public final class ActivityLaunchListener implements DialogInterface.OnClickListener
{
	public final int      mode;
	public final Intent   intent;
	public final Activity activity;
	public final boolean  finishAfter;
	
	public ActivityLaunchListener(Intent intent, Activity activity, boolean finishAfter, int mode)
	{
		this.mode       = mode;
		this.intent     = intent;
		this.activity   = activity;
		this.finishAfter = finishAfter;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		Intent        intent   = this.intent;
		Activity      activity = this.activity;
		boolean finishAfter = this.finishAfter;
		// Every mode value takes the same path: a null intent only skips the launch, and
		// finishAfter still closes the activity.
		switch(mode)
		{
		case 0:
			if (intent != null)
				activity.startActivity(intent);
			if (finishAfter)
				activity.finish();
			break;
		default:
			if (intent != null)
				activity.startActivity(intent);
 			if (finishAfter)
				activity.finish();
			break;
		}
	}
	
	
}
