package tiger.wallpapers.queruhd;

import android.content.res.ColorStateList;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the views of one grid_square_01 row.
 */
public class ItemViewHolder extends RecyclerView.ViewHolder {

    public final ImageView thumbnail;
    public final TextView title;
    public final TextView summary;
    public final TextView date;
    /** The layout's date colour, put back when a card has no accent. */
    final ColorStateList defaultDateColors;

    public ItemViewHolder(View itemView) {
        super(itemView);
        thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
        title = (TextView) itemView.findViewById(R.id.title);
        summary = (TextView) itemView.findViewById(R.id.summary);
        date = (TextView) itemView.findViewById(R.id.date);
        defaultDateColors = date.getTextColors();
    }
}
