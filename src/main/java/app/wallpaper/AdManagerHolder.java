/*
 * Holds one AdManager reference, fixed at construction.
 */
package app.wallpaper;

public final class AdManagerHolder {
    public final AdManager adManager;

    public AdManagerHolder(AdManager adManager) {
        this.adManager = adManager;
    }
}
