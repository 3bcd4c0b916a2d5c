/*
 * Turns rows of a feed-entry cursor into card models for a grid. For each row, buildModel reads
 * the link, date, title and summary columns and builds a CardModel that uses this adapter as its
 * click handler. Clicks and long clicks map the holder's adapter position back to a cursor and
 * pass both to the listeners given to the constructor. Row changes are diffed with DiffUtil
 * through CursorDiffCallback.
 */
package tiger.wallpapers.queruhd;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.view.View;

import com.bumptech.glide.load.Key;

import java.util.Date;

public final class WallpaperListAdapter extends BaseCursorAdapter implements GridItemClickListener, GridItemLongClickListener {

    private ItemClickListener clickListener;
    private ItemLongClickListener longClickListener;

    public interface ItemClickListener {
        void onCursorItemClick(Cursor cursor, int position);
    }
    public interface ItemLongClickListener {
        void onCursorItemLongClick(Cursor cursor, int position);
    }

    protected boolean showThumbnails;
    protected boolean flagged;
    protected boolean preferMediaLink;
    private int accentColor;

    private int placeholderResId;

    /**
     * Every img tag in a title resolves to the one shared transparent drawable, so titles render
     * without fetching images. The field is read when getDrawable runs, so its later declaration
     * is already set by then.
     */
    static Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            return placeholderDrawable;
        }
    };
    protected static ColorDrawable placeholderDrawable = new ColorDrawable(Color.TRANSPARENT);

    public WallpaperListAdapter(Context context, ItemClickListener clickListener, ItemLongClickListener longClickListener, String thumbSizeString) {
        super(new ItemLayout(R.layout.grid_square_01), thumbSizeString);
        diffEnabled = true;
        colorHelper.setColor(ThemeConfig.customColor);

        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        showThumbnails = true;
        flagged = false;
        accentColor = ThemeUtils.getAttrColor(context, R.attr.colorPrimary);
        // The same placeholder is used for both the thumbnail and the full image of every card.
        placeholderResId = R.drawable.photo_default_padded_01;
    }

    @Override
    protected android.support.v7.util.DiffUtil.DiffResult calculateDiff(Cursor oldCursor, Cursor newCursor, int oldItemPosition, int newItemPosition) {
        // Passing false turns off move detection, so a reordered row is reported as a removal plus
        // an insertion.
        return android.support.v7.util.DiffUtil.calculateDiff(new CursorDiffCallback(
                oldCursor, newCursor, oldItemPosition, newItemPosition), false);
    }

    /**
     * A non-empty date string becomes the image signature, so a changed date gives a new cache
     * key. A null or empty date uses the shared empty signature.
     */
    private static Key createSignature(String pubDate) {
        return (pubDate != null && !pubDate.equals("")) ? new com.bumptech.glide.signature.StringSignature(pubDate)
                : com.bumptech.glide.signature.EmptySignature.obtain();
    }

    @Override
    public final ItemModel buildModel(Context context, Cursor cursor, int position) {
        if (cursor == null) {
            return null;
        }

        String thumbLink = null;
        String photoLink = null;

        // With thumbnails off, both links stay null and the card gets no image sources.
        if (showThumbnails) {
            photoLink = cursor.getString(cursor.getColumnIndexOrThrow("media_link"));
            // Example: if preferMediaLink is true and media_link is non-empty, the thumbnail also
            // uses the full media link. Otherwise it reads the thumb column, which may itself be
            // null.
            if (preferMediaLink && photoLink != null && !photoLink.equals(""))
                thumbLink = photoLink;
            else
                thumbLink = cursor.getString(cursor.getColumnIndexOrThrow("thumb"));
        }

        // getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks this column,
        // and the same holds for every column read here.
        String pubDate = cursor.getString(cursor.getColumnIndexOrThrow("pubdate"));

        Spanned title = Html.fromHtml(cursor.getString(cursor
                .getColumnIndexOrThrow("title")), imageGetter, null);

        String summary = cursor.getString(cursor.getColumnIndexOrThrow("summary"));

        // A null or empty date is never parsed and gives a null date.
        Date pubDateObj = (pubDate != null) && !pubDate.equals("") ? DateUtils.parseDate(pubDate) : null;

        // Summary with leading whitespace removed; dropped when empty
        String subtitle = null;
        if (summary != null) {
            // Summary is a String and title is a Spanned, so this equality check does not match on
            // equal text; only the empty check filters here.
            if (!summary.equals(title) && !summary.equals("")) {
                // Example: "  \nText " becomes "Text ", since only leading whitespace is matched.
                subtitle = summary.replaceAll("^\\s+", "");
            }
        }

        // Thumbnail and image share the same date signature and placeholder. The accent uses
        // ThemeConfig.customColor unless it is 0, and then falls back to the colorPrimary read in
        // the constructor.
        return new CardModel.Builder()
                .setTitle(title)                                               // title
                .setSummary(subtitle)                                          // subtitle
                .setDate(pubDateObj)                                           // pubDateObj
                .setThumbnail(thumbLink, createSignature(pubDate), placeholderResId) // thumbSrc
                .setImage(photoLink, createSignature(pubDate), placeholderResId)          // photoSrc
                .setOptions(itemOptions)
                .setFlags(itemFlags)
                .setStyle(itemStyle.style)
                .setContext(context)
                .setPosition(position)                                         // index
                .setClickListener(this)                                        // click listener
                .setLongClickListener(this)
                .setColor(ThemeConfig.customColor != 0 ? ThemeConfig.customColor : accentColor) // accent color
                .build();
    }

    @Override
    public final boolean onItemLongClick(ItemViewHolder vh) {
        int position = vh.getAdapterPosition();
        Cursor cursor = getCursorAt(position);
        if (longClickListener != null) {
            longClickListener.onCursorItemLongClick(cursor, position);
            // Returning true marks the long click as handled only when a listener exists. Without
            // one, false lets the event go on.
            return true;
        }
        return false;
    }

    @Override
    public final void onItemClick(View view, ItemViewHolder vh) {
        int position = vh.getAdapterPosition();
        Cursor cursor = getCursorAt(position);
        // With no click listener the click is simply ignored, but the cursor lookup has still run.
        if (clickListener != null)
            clickListener.onCursorItemClick(cursor, position);
    }
}
