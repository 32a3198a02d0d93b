/* Stand-in for the ad SDK (no network, no ads served): only the members this app calls. */
package common;

public final class DisplayHelper {
}
