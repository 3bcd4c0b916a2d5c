/*
 * Puts a loaded bitmap on a PhotoView only if the view still exists and its String tag matches the
 * expected tag, ignoring case. It then clears the tag.
 */
package tiger.wallpapers.queruhd;

import android.graphics.drawable.BitmapDrawable;

import com.github.chrisbanes.photoview.PhotoView;

import java.lang.ref.SoftReference;

public final class PhotoLoadCallback implements CaptionPreferences.BitmapCallback {

    private final SoftReference<PhotoView> viewRef;
    private final String expectedTag;

    public PhotoLoadCallback(PhotoView view, String tag) {
        // If the soft reference has been cleared, the bitmap is dropped without any error.
        viewRef = new SoftReference<>(view);
        expectedTag = tag;
    }

    @Override
    public final void onBitmapReady(BitmapDrawable drawable) {
        PhotoView view = viewRef.get();
        if (view != null) {
            Object tag = view.getTag();
            if (tag instanceof String) {
                if (((String) tag).equalsIgnoreCase(expectedTag)) {
                    view.setImageDrawable(drawable);
                    // Clearing the tag makes any later callback for this view skip it, even one
                    // with the same tag.
                    view.setTag(null);
                }
            }
        }
    }
}
