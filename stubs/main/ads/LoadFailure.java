/* Stand-in for the ad SDK (no network, no ads served): only the members this app calls. */
package ads;

public final class LoadFailure {
    public final String message;

    public LoadFailure(String message) {
        this.message = message;
    }
}
