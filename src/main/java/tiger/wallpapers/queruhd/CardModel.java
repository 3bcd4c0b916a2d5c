/*
 * Each card is filled field by field through its Builder, and the adapter then calls bind() with
 * the thumbnail size already in pixels and its default accent. Every bind sets each view it
 * touches again: text, visibility, date colour, image and both listeners. A recycled row therefore
 * keeps nothing from the card it showed before. Thumbnails load through Glide in the context given
 * to the builder.
 */
package tiger.wallpapers.queruhd;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Key;

import java.text.DateFormat;
import java.util.Date;

/**
 * A list card: title, optional summary and date, a thumbnail and the row's click listeners. The
 * accent colour tints the date. Options, flags, style, position and the full image are carried as
 * given; no card uses them.
 */
public final class CardModel implements ItemModel {

    private CharSequence title;
    private String summary;
    private Date date;
    private String thumbUrl;
    private Key thumbSignature;
    private int thumbPlaceholderResId;
    private String imageUrl;
    private Key imageSignature;
    private int imagePlaceholderResId;
    private int options;
    private int flags;
    private int style;
    private Context context;
    private int position;
    private GridItemClickListener clickListener;
    private GridItemLongClickListener longClickListener;
    private int color;

    /**
     * Only the Builder creates cards.
     */
    private CardModel() {
    }

    @Override
    public void bind(final ItemViewHolder holder, int thumbWidth, int thumbHeight, int defaultColor) {
        holder.title.setText(title);
        setOptionalText(holder.summary, summary);
        // A null date hides the date view. Otherwise the date is formatted in the device's default
        // locale and date style.
        setOptionalText(holder.date, date == null ? null : DateFormat.getDateInstance().format(date));

        // The card's own colour wins, and 0 falls back to the adapter's default. For example,
        // colour 0 with a default of 0xFF2196F3 tints the date blue. When both are 0, the holder's
        // saved colours are put back, because a recycled row could still carry an earlier card's
        // tint.
        int accent = color != 0 ? color : defaultColor;
        if (accent != 0) {
            holder.date.setTextColor(accent);
        } else {
            holder.date.setTextColor(holder.defaultDateColors);
        }

        // A recycled row may still have a request running for its previous card.
        Glide.clear(holder.thumbnail);
        // A null or empty url shows the placeholder directly and starts no request. The earlier
        // clear keeps an old request from later covering it.
        if (thumbUrl == null || thumbUrl.equals("")) {
            holder.thumbnail.setImageResource(thumbPlaceholderResId);
        } else {
            // The override decodes the image at the adapter's pixel size, and centerCrop fills it.
            // The signature goes into Glide's cache key, so a new key reloads an image whose url
            // has not changed.
            Glide.with(context).load(thumbUrl).signature(thumbSignature).placeholder(thumbPlaceholderResId)
                    .override(thumbWidth, thumbHeight).centerCrop().into(holder.thumbnail);
        }

        final GridItemClickListener click = clickListener;
        // The listeners are copied into finals for the anonymous classes. A null listener clears
        // the one a recycled row still holds.
        holder.itemView.setOnClickListener(click == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                click.onItemClick(view, holder);
            }
        });
        final GridItemLongClickListener longClick = longClickListener;
        // The listener's return value decides whether the long press is consumed.
        holder.itemView.setOnLongClickListener(longClick == null ? null : new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return longClick.onItemLongClick(holder);
            }
        });
    }

    private static void setOptionalText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Fills one card; build() hands it over, so use a new Builder per card.
     */
    public static final class Builder {
        /**
         * A Builder owns one card, and build() returns that same instance. Setters called after
         * build() change the card already handed out.
         */
        private final CardModel model = new CardModel();

        public Builder setTitle(CharSequence title) {
            model.title = title;
            return this;
        }

        public Builder setSummary(String summary) {
            model.summary = summary;
            return this;
        }

        public Builder setDate(Date date) {
            model.date = date;
            return this;
        }

        public Builder setThumbnail(String url, Key signature, int placeholderResId) {
            model.thumbUrl = url;
            model.thumbSignature = signature;
            model.thumbPlaceholderResId = placeholderResId;
            return this;
        }

        public Builder setImage(String url, Key signature, int placeholderResId) {
            model.imageUrl = url;
            model.imageSignature = signature;
            model.imagePlaceholderResId = placeholderResId;
            return this;
        }

        public Builder setOptions(int options) {
            model.options = options;
            return this;
        }

        public Builder setFlags(int flags) {
            model.flags = flags;
            return this;
        }

        public Builder setStyle(int style) {
            model.style = style;
            return this;
        }

        /** The context thumbnails load in (Glide.with). */
        public Builder setContext(Context context) {
            model.context = context;
            return this;
        }

        public Builder setPosition(int position) {
            model.position = position;
            return this;
        }

        public Builder setClickListener(GridItemClickListener clickListener) {
            model.clickListener = clickListener;
            return this;
        }

        public Builder setLongClickListener(GridItemLongClickListener longClickListener) {
            model.longClickListener = longClickListener;
            return this;
        }

        /** The accent colour; 0 leaves the adapter's default. */
        public Builder setColor(int color) {
            model.color = color;
            return this;
        }

        public CardModel build() {
            return model;
        }
    }
}
