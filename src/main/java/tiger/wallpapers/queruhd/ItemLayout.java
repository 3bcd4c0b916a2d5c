package tiger.wallpapers.queruhd;

/**
 * The row layout that BaseCursorAdapter inflates for each item.
 */
public final class ItemLayout {

    public final int layoutResId;

    public ItemLayout(int layoutResId) {
        this.layoutResId = layoutResId;
    }
}
