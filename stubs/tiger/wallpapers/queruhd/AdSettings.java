/*
 * Stand-in for the ad network's settings: where on a screen a banner goes.
 */
package tiger.wallpapers.queruhd;

public final class AdSettings {
    public enum Placement {
        CONTENT
    }
}
