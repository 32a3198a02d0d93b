/* Stand-in for the ad SDK (no network, no ads served): only the members this app calls. */
package logging;

import android.util.Log;

public final class AdLog {
    public static void logError(String message, Throwable error) {
        Log.e("Ads", message, error);
    }
}
