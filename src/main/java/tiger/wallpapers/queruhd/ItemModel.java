package tiger.wallpapers.queruhd;

/**
 * What BaseCursorAdapter binds onto a row; buildModel makes one per bind.
 */
public interface ItemModel {

    /**
     * Shows this item in the holder. The thumbnail is loaded at thumbWidth x thumbHeight pixels;
     * defaultColor is the adapter's accent, used when the model carries none (0 for none either).
     */
    void bind(ItemViewHolder holder, int thumbWidth, int thumbHeight, int defaultColor);
}
