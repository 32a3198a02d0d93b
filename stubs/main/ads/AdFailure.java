/* Stand-in for the ad SDK (no network, no ads served): only the members this app calls. */
package ads;

public final class AdFailure {
    public final String message;

    public AdFailure(String message) {
        this.message = message;
    }
}
