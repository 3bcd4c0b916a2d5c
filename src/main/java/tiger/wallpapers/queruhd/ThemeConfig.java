package tiger.wallpapers.queruhd;

/**
 * The colour the app was built with; 0 means none, so the theme's own colours apply.
 */
public final class ThemeConfig {
    public static int customColor = 0;
}
