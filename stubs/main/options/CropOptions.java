/* Stand-in for the ad SDK (no network, no ads served): only the members this app calls. */
package options;

/** Builder of an ad request. */
public final class CropOptions {
    public final int kind;

    public CropOptions(int kind) {
        this.kind = kind;
    }
}
