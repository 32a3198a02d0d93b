package threading;

import android.os.Handler;
import android.os.Looper;

/**
 * A Handler bound to the given looper.
 */
public final class MainHandler extends Handler {
	public MainHandler(Looper looper) {
		super(looper);
	}
}
