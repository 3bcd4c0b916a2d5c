package tiger.wallpapers.queruhd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Switches fixed when the app is built, and the way it opens outside links.
 */
public final class BuildFlags {
    /**
     * This build lets the user set wallpapers.
     */
    public static boolean isWallpaperDisabled() {
        return false;
    }

    /**
     * Opens the link in the browser; throws ActivityNotFoundException when none takes it.
     */
    public static void openLink(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
