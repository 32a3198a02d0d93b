/* Stand-in for the ad SDK (no network, no ads served): only the members this app calls. */
package ads;

public final class LoadRequest {
    public final options.CropOptions builder;

    public LoadRequest(options.CropOptions builder) {
        this.builder = builder;
    }
}
