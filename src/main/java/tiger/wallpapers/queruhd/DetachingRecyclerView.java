/*
 * RecyclerView that clears its adapter whenever it is detached from a window.
 */
package tiger.wallpapers.queruhd;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {
	public DetachingRecyclerView(Context context) {
		super(context);
	}

	public DetachingRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Passing true also removes and recycles the current item views; once reattached, an
		// adapter must be set again before any items show.
		swapAdapter(null, true);
	}
}
