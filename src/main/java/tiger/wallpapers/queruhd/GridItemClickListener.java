package tiger.wallpapers.queruhd;

import android.view.View;

/**
 * Told when a card's row is tapped.
 */
public interface GridItemClickListener {
    void onItemClick(View view, ItemViewHolder holder);
}
