/* Stand-in for the ad SDK (no network, no ads served): only the members this app calls. */
package remote;

import android.os.RemoteException;

/** Holds the callback of a full-screen ad. */
public final class AdService {
    public CallbackProxy callback;

    public void setCallback(CallbackProxy callback) throws RemoteException {
        this.callback = callback;
    }
}
