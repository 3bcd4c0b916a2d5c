package tiger.wallpapers.queruhd;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

/**
 * RecyclerView adapter over a Cursor: one row per cursor row, inflated from the ItemLayout and
 * bound through the ItemModel that the subclass builds. The cursor belongs to the loader that
 * delivers it, which also closes it; this adapter never closes one.
 */
public abstract class BaseCursorAdapter extends RecyclerView.Adapter<ItemViewHolder> {

    /**
     * The accent that cards show when their model carries no colour.
     */
    public static final class ColorHelper {
        private int color;

        public void setColor(int color) {
            this.color = color;
        }
    }

    /**
     * The style value handed to each model.
     */
    public static final class ItemStyle {
        public int style;
    }

    /** When set, swapCursor diffs the old and new cursor instead of refreshing every row. */
    protected boolean diffEnabled;
    protected final ColorHelper colorHelper = new ColorHelper();
    protected int itemOptions;
    protected int itemFlags;
    protected final ItemStyle itemStyle = new ItemStyle();

    private final ItemLayout itemLayout;
    private final int thumbWidthDp;
    private final int thumbHeightDp;
    private Cursor cursor;

    /**
     * @param thumbSizeString the thumbnail size in dp as "WxH", for example "96x96", both
     *     positive; thumbnails are decoded at that size (Glide's override) whatever the view's size
     */
    public BaseCursorAdapter(ItemLayout itemLayout, String thumbSizeString) {
        this.itemLayout = itemLayout;
        String[] size = thumbSizeString.split("x");
        if (size.length != 2) {
            throw new IllegalArgumentException("Thumbnail size is not WxH: " + thumbSizeString);
        }
        thumbWidthDp = Integer.parseInt(size[0].trim());
        thumbHeightDp = Integer.parseInt(size[1].trim());
        if (thumbWidthDp <= 0 || thumbHeightDp <= 0) {
            throw new IllegalArgumentException("Thumbnail size is not positive: " + thumbSizeString);
        }
    }

    protected abstract DiffUtil.DiffResult calculateDiff(Cursor oldCursor, Cursor newCursor, int oldItemPosition, int newItemPosition);

    public abstract ItemModel buildModel(Context context, Cursor cursor, int position);

    /**
     * Moves the cursor to the position and returns it; null without a cursor or out of range.
     */
    public Cursor getCursorAt(int position) {
        if (cursor == null || !cursor.moveToPosition(position)) {
            return null;
        }
        return cursor;
    }

    public Cursor getCursor() {
        return cursor;
    }

    /**
     * Shows the new cursor (null for none). With diffing on and both cursors present, only the
     * rows that changed are updated; the old cursor is left open for its loader to close.
     */
    public void swapCursor(Cursor newCursor) {
        if (newCursor == cursor) {
            return;
        }
        Cursor oldCursor = cursor;
        cursor = newCursor;
        if (diffEnabled && oldCursor != null && newCursor != null) {
            calculateDiff(oldCursor, newCursor, oldCursor.getPosition(), newCursor.getPosition())
                    .dispatchUpdatesTo(this);
        } else {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(itemLayout.layoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        Context context = holder.itemView.getContext();
        ItemModel model = buildModel(context, getCursorAt(position), position);
        if (model != null) {
            float density = context.getResources().getDisplayMetrics().density;
            model.bind(holder, Math.round(thumbWidthDp * density), Math.round(thumbHeightDp * density),
                    colorHelper.color);
        }
    }
}
