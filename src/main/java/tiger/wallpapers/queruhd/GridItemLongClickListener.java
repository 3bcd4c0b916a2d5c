package tiger.wallpapers.queruhd;

/**
 * Told when a card's row is long-pressed; returns whether it consumed the press.
 */
public interface GridItemLongClickListener {
    boolean onItemLongClick(ItemViewHolder holder);
}
