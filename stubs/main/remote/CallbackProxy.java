/* Stand-in for the ad SDK (no network, no ads served): only the members this app calls. */
package remote;

public final class CallbackProxy {
    public final common.FullScreenCallback callback;

    public CallbackProxy(common.FullScreenCallback callback) {
        this.callback = callback;
    }
}
