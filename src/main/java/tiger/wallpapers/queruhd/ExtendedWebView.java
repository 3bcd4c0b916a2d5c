/*
 * WebView with nested scrolling that reports whether its content can still scroll horizontally in
 * a given direction.
 */
package tiger.wallpapers.queruhd;

import android.content.Context;
import android.util.AttributeSet;

public class ExtendedWebView extends NestedScrollWebView {
	public ExtendedWebView(Context context) {
		super(context);
	}
	
	public ExtendedWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public final boolean hasHorizontalScrollRoom(int direction) {
		int x = computeHorizontalScrollOffset();
		int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
		if (range == 0) return false;
		// A negative direction asks about leftward room; rightward room stops one short of the
		// range, so range 300 with offset 299 gives false.
		return direction < 0 ? x > 0 : x < range - 1;
	}
} // ExtendedWebView
