/*
 * Defines the content URIs for the channels and entries tables of one provider authority; each
 * contract also inherits the BaseColumns id column names.
 */
package tiger.wallpapers.queruhd;

import android.net.Uri;
import android.provider.BaseColumns;

public final class FeedContract {

    public static final class ChannelsContract implements BaseColumns {
        public static final Uri contentUri = Uri.parse("content://tiger.wallpapers.queruhd.provider.RSSFeed/channels");
    }

    public static final class EntriesContract implements BaseColumns {
        public static final Uri contentUri = Uri.parse("content://tiger.wallpapers.queruhd.provider.RSSFeed/entries");
        /**
         * A separate path for list queries of entries, next to the plain entries URI.
         */
        public static final Uri listContentUri = Uri.parse("content://tiger.wallpapers.queruhd.provider.RSSFeed/entrieslist");
    }
}
