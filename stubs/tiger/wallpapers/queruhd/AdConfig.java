/*
 * Stand-in for the ad network's configuration: ads are not rebuilt, so no unit has an id.
 */
package tiger.wallpapers.queruhd;

public final class AdConfig {
    public static final class Units {
        public static final String contentBanner = "";
    }
}
