package tiger.wallpapers.queruhd;

/**
 * When an interstitial's pending action runs (see InterstitialHelperBase.getState).
 */
public final class InterstitialState {
    public static final int RUN_IMMEDIATELY = 0;
    public static final int RUN_AFTER_SHOW = 1;
    public static final int RUN_ON_DISMISS = 2;
    public static final int RUN_ON_DISMISS_OR_FAILURE = 3;
}
