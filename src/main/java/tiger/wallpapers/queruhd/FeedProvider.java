/*
 * A SQLite-backed ContentProvider with two tables, channels and entries. Each one is reachable as
 * a whole-table Uri or as a single-row ".../#" Uri. match() turns a Uri into one of four codes.
 * From that code, table(), tableUri(), where() and whereArgs() derive the table, the Uri to
 * notify, and the id filter for row Uris. Every operation goes through these helpers, so the
 * single-row rules behave the same way in query, update and delete.
 */
package tiger.wallpapers.queruhd;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * The feed provider of FeedContract: tables channels and entries in SQLite. Cursors watch their
 * table's content Uri and writes notify it, so CursorLoaders reload.
 */
public class FeedProvider extends ContentProvider
{
	/**
	 * Any Uri outside this authority and the four paths below makes match() throw
	 * IllegalArgumentException.
	 */
	private static final String AUTHORITY = "tiger.wallpapers.queruhd.provider.RSSFeed";

	private static final int CHANNELS = 1;
	private static final int CHANNEL = 2;
	private static final int ENTRIES = 3;
	private static final int ENTRY = 4;

	/**
	 * Newest first; _id breaks ties so that the list and the detail pager see the same positions.
	 */
	private static final String ENTRIES_ORDER = "pubdate DESC, _id ASC";

	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

	static
	{
		matcher.addURI(AUTHORITY, "channels", CHANNELS);
		// "#" matches only a numeric segment. So "channels/abc" is no match and is rejected,
		// rather than being read as an id.
		matcher.addURI(AUTHORITY, "channels/#", CHANNEL);
		matcher.addURI(AUTHORITY, "entries", ENTRIES);
		matcher.addURI(AUTHORITY, "entries/#", ENTRY);
	}

	private DatabaseHelper helper;

	/**
	 * Opens rssfeed.db and creates both tables.
	 */
	static final class DatabaseHelper extends SQLiteOpenHelper
	{
		DatabaseHelper(Context context)
		{
			// Raising this version runs onUpgrade, which throws away all stored data.
			super(context, "rssfeed.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// Because link is UNIQUE, a second channel with the same link would fail to insert.
			// insert() looks up an existing link before inserting.
			db.execSQL("CREATE TABLE channels (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, link TEXT UNIQUE, last_update TEXT)");
			db.execSQL("CREATE TABLE entries (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER, title TEXT, link TEXT, "
					+ "summary TEXT, description TEXT, content TEXT, media_link TEXT, pubdate TEXT, _data TEXT, thumb TEXT, last_update TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// The upgrade migrates nothing. Both tables are dropped and then created again empty.
			db.execSQL("DROP TABLE IF EXISTS channels");
			db.execSQL("DROP TABLE IF EXISTS entries");
			onCreate(db);
		}
	}

	private static int match(Uri uri)
	{
		int match = matcher.match(uri);
		if (match == UriMatcher.NO_MATCH) throw new IllegalArgumentException("Unknown URI " + uri);
		return match;
	}

	private static String table(int match)
	{
		// Only the two channel codes mean channels; every other matched code means entries.
		return match == CHANNELS || match == CHANNEL ? "channels" : "entries";
	}

	private static Uri tableUri(int match)
	{
		return match == CHANNELS || match == CHANNEL ? FeedContract.ChannelsContract.contentUri : FeedContract.EntriesContract.contentUri;
	}

	/**
	 * For a single-row Uri, "_id=?" joined to the selection; else the selection.
	 */
	private static String where(int match, String selection)
	{
		if (match != CHANNEL && match != ENTRY) return selection;
		// For example, "entries/7" with the selection "channel_id=?" becomes "_id=? AND
		// (channel_id=?)". The parentheses keep an OR in the caller's selection from bypassing the
		// id test.
		return TextUtils.isEmpty(selection) ? "_id=?" : "_id=? AND (" + selection + ")";
	}

	/**
	 * For a single-row Uri, its id in front of the selection's arguments; else the arguments.
	 */
	private static String[] whereArgs(int match, Uri uri, String[] selectionArgs)
	{
		if (match != CHANNEL && match != ENTRY) return selectionArgs;
		int count = selectionArgs == null ? 0 : selectionArgs.length;
		String[] args = new String[count + 1];
		// The id comes first to line up with the leading "_id=?". For "entries/7" with args ["3"],
		// the result is ["7", "3"].
		args[0] = uri.getLastPathSegment();
		if (count > 0) System.arraycopy(selectionArgs, 0, args, 1, count);
		return args;
	}

	private void notifyChange(int match)
	{
		// This notifies the table Uri even for a single-row change, which is the Uri every cursor
		// from query() watches.
		getContext().getContentResolver().notifyChange(tableUri(match), null);
	}

	@Override
	public boolean onCreate()
	{
		helper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri)
	{
		// No MIME type is given for any Uri.
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		int match = match(uri);
		// The default applies only when the caller gives no order. Channels have no default and
		// come back in SQLite's own order.
		if (TextUtils.isEmpty(sortOrder) && (match == ENTRIES || match == ENTRY)) sortOrder = ENTRIES_ORDER;
		Cursor cursor = helper.getReadableDatabase().query(table(match), projection, where(match, selection),
				whereArgs(match, uri, selectionArgs), null, null, sortOrder);
		// A single-row cursor also watches the whole table's Uri, so a write to any row of that
		// table reloads it.
		cursor.setNotificationUri(getContext().getContentResolver(), tableUri(match));
		return cursor;
	}

	/**
	 * Inserts into channels or entries and returns the new row's Uri. A channel whose link
	 * already exists is not inserted again: its row's Uri is returned.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		int match = match(uri);
		if (match != CHANNELS && match != ENTRIES) throw new IllegalArgumentException("Cannot insert into " + uri);
		SQLiteDatabase db = helper.getWritableDatabase();
		String link = values == null ? null : values.getAsString("link");
		if (match == CHANNELS && link != null)
		{
			Cursor cursor = db.query("channels", new String[] {
					"_id"
			}, "link=?", new String[] {
					link
			}, null, null, null);
			try
			{
				// When the link already exists, that row's Uri is returned: nothing is written and
				// nothing is notified.
				if (cursor.moveToFirst()) return ContentUris.withAppendedId(tableUri(match), cursor.getLong(0));
			}
			finally
			{
				cursor.close();
			}
		}
		long id = db.insert(table(match), null, values);
		// A failed insert returns null and notifies no one.
		if (id == -1) return null;
		notifyChange(match);
		return ContentUris.withAppendedId(tableUri(match), id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		int match = match(uri);
		int count = helper.getWritableDatabase().update(table(match), values, where(match, selection),
				whereArgs(match, uri, selectionArgs));
		// Observers are notified only when at least one row actually changed, which avoids
		// needless loader reloads.
		if (count > 0) notifyChange(match);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		int match = match(uri);
		int count = helper.getWritableDatabase().delete(table(match), where(match, selection),
				whereArgs(match, uri, selectionArgs));
		if (count > 0) notifyChange(match);
		return count;
	}
}
