package tiger.wallpapers.queruhd;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.chrisbanes.photoview.PhotoView;

/**
 * The pager of the photo pages. It leaves a swipe to a zoomed-in photo, which pans, and survives
 * the IllegalArgumentException that multi-touch on a PhotoView is known to raise in ViewPager.
 */
public class PhotoViewPager extends ViewPager {

    /**
     * The current page's photo, looked up when null; the activity clears it on page change.
     */
    PhotoView cachedPhoto;

    public PhotoViewPager(Context context) {
        super(context);
    }

    public PhotoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        PhotoView photo = currentPhoto();

        // A small tolerance, as a photo zoomed back out may not land exactly on its minimum.
        if (photo != null && photo.getScale() > photo.getMinimumScale() + 0.01f) {
            return false;
        }

        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // "pointerIndex out of range" when a pointer leaves while the photo handles the gesture.
            return false;
        }
    }

    private PhotoView currentPhoto() {
        PagerAdapter adapter = getAdapter();

        if (cachedPhoto == null && adapter != null && getCurrentItem() < adapter.getCount()) {
            // The current page is always instantiated, so this returns the existing page.
            Object page = adapter.instantiateItem(this, getCurrentItem());

            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);

                if (adapter.isViewFromObject(child, page)) {
                    View photo = child.findViewById(R.id.photo);
                    cachedPhoto = photo instanceof PhotoView ? (PhotoView) photo : null;
                }
            }
        }

        return cachedPhoto;
    }
}
