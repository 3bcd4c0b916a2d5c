/*
 * Stand-in for the ad network's manager: ads are not rebuilt, so it loads no ad and hides the
 * screen's ad layout, leaving its room to the content.
 */
package tiger.wallpapers.queruhd;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

public final class AdManager {
    public static void loadAd(Activity activity, LinearLayout adLayout) {
        if (adLayout != null) {
            adLayout.setVisibility(View.GONE);
        }
    }

    public static void loadAd(Activity activity, LinearLayout adLayout, String unit, boolean suppressAdMob) {
        loadAd(activity, adLayout);
    }

    public static void loadBanner(Activity activity, LinearLayout adLayout, AdSettings.Placement placement) {
        loadAd(activity, adLayout);
    }

    public static void onInterstitialHandled() {
        // No interstitial is ever shown, so there is nothing to resume.
    }
}
