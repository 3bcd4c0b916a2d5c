package tiger.wallpapers.queruhd;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

/**
 * What the gallery screens may use to set a wallpaper: the "set as" chooser, and the platform's
 * wallpaper picker as the fallback when no app takes that chooser.
 */
public final class WallpaperCompat {

    private WallpaperCompat() {
    }

    /**
     * Intent.ACTION_ATTACH_DATA and Intent.createChooser exist from API level 1 (BASE).
     */
    public static boolean isChooserSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.BASE;
    }

    /**
     * Where no app takes the "set as" chooser, the platform's picker would fail the same way, so
     * this build uses no fallback and the callers set the wallpaper directly.
     */
    public static boolean hasFallback() {
        return false;
    }

    /**
     * Opens the platform's wallpaper picker in a chooser; if that fails too, says so in a toast.
     */
    public static void openFallback(Activity activity) {
        Intent picker = Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER), activity.getString(R.string.set_as_chooser_title));

        try {
            activity.startActivity(picker);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
        }
    }
}
