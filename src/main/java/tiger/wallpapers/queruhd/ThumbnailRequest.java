package tiger.wallpapers.queruhd;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * The load callback of a grid thumbnail: shows the image only if the view still exists and still
 * waits for this path (a recycled view carries a newer tag), then clears the tag.
 */
public final class ThumbnailRequest implements CaptionPreferences.BitmapCallback {

    private final WeakReference<ImageView> viewRef;
    private final String tag;

    public ThumbnailRequest(ImageView view, String tag) {
        viewRef = new WeakReference<>(view);
        this.tag = tag;
    }

    @Override
    public void onBitmapReady(BitmapDrawable drawable) {
        ImageView view = viewRef.get();

        if (view != null && tag != null && tag.equals(view.getTag())) {
            view.setImageDrawable(drawable);
            view.setTag(null);
        }
    }
}
