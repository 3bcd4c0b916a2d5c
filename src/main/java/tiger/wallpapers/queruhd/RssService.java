/*
 * onHandleIntent runs on the IntentService worker thread and drives the whole fetch. download
 * opens the URL and hands the stream to parse, which collects one map per item and passes it
 * through finish. The maps are then written into the entries table, and every row written by one
 * fetch shares one last_update stamp, which the optional prune step uses to delete the channel's
 * rows this fetch did not touch. FEED_PROCESSED is sent after success or after a caught exception
 * alike, so receivers can always end their progress state.
 */
package tiger.wallpapers.queruhd;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Downloads one RSS 2.0 feed, stores its items under the channel in FeedProvider (updating the
 * row with the same link, so a second fetch adds no duplicates), and announces the start and the
 * end with FEED_STARTING and FEED_PROCESSED broadcasts.
 */
public class RssService extends IntentService
{
	private static final String TAG = "RssService";
	private static final String CONTENT_NS = "http://purl.org/rss/1.0/modules/content/";
	private static final String MEDIA_NS = "http://search.yahoo.com/mrss/";

	public RssService()
	{
		super("RssService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		if (intent == null) return;
		String url = intent.getStringExtra("URL");
		// With the extra missing, the rows are stored and pruned under channel -1.
		long channelId = intent.getLongExtra("CHANNEL_ID", -1);
		boolean mediaSupport = intent.getBooleanExtra("MEDIA_SUPPORT", false);

		broadcast("tiger.wallpapers.queruhd.intent.action.FEED_STARTING", url, true);
		try
		{
			// Taken before downloading and shared by all items, so the delete below can pick out
			// this fetch's rows by exact string equality.
			String now = DateUtils.now();
			List<ContentValues> items = download(url, mediaSupport, now);
			ContentResolver resolver = getContentResolver();
			String channel = Long.toString(channelId);
			for (ContentValues item : items)
			{
				item.put("channel_id", channelId);
				// Update first, insert only when nothing matched. finish gives every item a
				// non-null link, so linkless items all match link "": two linkless items in one
				// fetch end as one row, the second overwriting the first.
				if (resolver.update(FeedContract.EntriesContract.contentUri, item, "channel_id=? AND link=?", new String[] {
						channel, item.getAsString("link")
				}) == 0)
				{
					resolver.insert(FeedContract.EntriesContract.contentUri, item);
				}
			}
			// Every item of this fetch carries the stamp now; rows without it are no longer in the feed.
			if (intent.getBooleanExtra("REMOVE_ITEMS_NOT_IN_FEED", false))
			{
				// An exception in download or the write loop skips this step, so a failed fetch
				// never empties the channel.
				resolver.delete(FeedContract.EntriesContract.contentUri, "channel_id=? AND last_update<>?", new String[] {
						channel, now
				});
			}
		}
		catch (Exception e)
		{
			// Catching broadly keeps FEED_PROCESSED going out; an error inside the write loop
			// leaves the rows already written.
			Log.e(TAG, "Feed " + url + " failed", e);
		}
		broadcast("tiger.wallpapers.queruhd.intent.action.FEED_PROCESSED", url, false);
	}

	/**
	 * STARTING repeats the action as an extra, and setPackage limits delivery to receivers in this
	 * app's package.
	 */
	private void broadcast(String action, String url, boolean starting)
	{
		Intent intent = new Intent(action);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.setPackage(getPackageName());
		intent.putExtra("URL", url);
		intent.putExtra("STARTING", starting);
		sendBroadcast(intent);
	}

	private static List<ContentValues> download(String url, boolean mediaSupport, String now) throws IOException, XmlPullParserException
	{
		// Without these 15 s timeouts a stalled server would hold the single worker thread and
		// delay every queued intent.
		HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		// HttpURLConnection does not follow a redirect between http and https, so such a feed ends
		// as a 3xx code and the IOException below.
		connection.setInstanceFollowRedirects(true);
		try
		{
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) throw new IOException("HTTP " + code);
			InputStream in = connection.getInputStream();
			try
			{
				// The stream is closed before the connection is disconnected, by the nesting of
				// the two finally blocks.
				return parse(in, mediaSupport, now);
			}
			finally
			{
				in.close();
			}
		}
		finally
		{
			connection.disconnect();
		}
	}

	/**
	 * One ContentValues per item, with the entries columns except channel_id.
	 */
	private static List<ContentValues> parse(InputStream in, boolean mediaSupport, String now) throws IOException, XmlPullParserException
	{
		XmlPullParser parser = Xml.newPullParser();
		// With namespaces on, elements are matched by namespace URI plus local name; plain RSS
		// elements have the empty namespace. A null encoding lets the parser take it from the
		// document.
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		parser.setInput(in, null);

		List<ContentValues> items = new ArrayList<>();
		ContentValues item = null;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next())
		{
			// Both are null on events other than START_TAG and END_TAG, and are read only inside
			// the tag branches.
			String ns = parser.getNamespace(), name = parser.getName();
			if (event == XmlPullParser.START_TAG)
			{
				if (ns.equals("") && name.equals("item"))
				{
					item = new ContentValues();
				}
				else if (item == null)
				{
					// Channel-level elements are not stored.
				}
				else if (ns.equals("") && (name.equals("title") || name.equals("link") || name.equals("description") || name.equals("pubDate")))
				{
					// nextText leaves the parser on the element's END_TAG, which the loop's next()
					// then steps past; pubDate is stored under the lowercase column name.
					item.put(name.equals("pubDate") ? "pubdate" : name, parser.nextText().trim());
				}
				else if (ns.equals(CONTENT_NS) && name.equals("encoded"))
				{
					item.put("content", parser.nextText().trim());
				}
				else if (mediaSupport)
				{
					String url = parser.getAttributeValue(null, "url"), type = parser.getAttributeValue(null, "type");
					// The continue still runs parser.next() in the loop header, so an element
					// without a url attribute is just skipped.
					if (url == null) continue;
					if (ns.equals(MEDIA_NS) && name.equals("thumbnail"))
					{
						// Only the first thumbnail of an item is kept.
						if (!item.containsKey("thumb")) item.put("thumb", url);
					}
					else if ((ns.equals(MEDIA_NS) && name.equals("content") && (type == null || type.startsWith("image/")))
							|| (ns.equals("") && name.equals("enclosure") && type != null && type.startsWith("image/")))
					{
						// A media:content without a type counts as an image, while an enclosure
						// needs an image type; the first match wins.
						if (!item.containsKey("media_link")) item.put("media_link", url);
					}
				}
			}
			else if (event == XmlPullParser.END_TAG && item != null && ns.equals("") && name.equals("item"))
			{
				// An item still open at the end of the document is never added.
				items.add(finish(item, now));
				item = null;
			}
		}
		return items;
	}

	/**
	 * Fills the derived columns: defaults for title and link (the list reads both as non-null),
	 * the plain-text summary, the pubdate in DateUtils' sortable form, the image pair.
	 */
	private static ContentValues finish(ContentValues item, String now)
	{
		if (!item.containsKey("title")) item.put("title", "");
		if (!item.containsKey("link")) item.put("link", "");
		String description = item.getAsString("description");
		if (description != null)
		{
			// An <img> leaves an object replacement character in the text.
			item.put("summary", Html.fromHtml(description).toString().replace('\uFFFC', ' ').trim());
		}
		// A pubdate that DateUtils cannot parse keeps its raw text.
		Date pubDate = DateUtils.parse(item.getAsString("pubdate"));
		if (pubDate != null) item.put("pubdate", DateUtils.format(pubDate));
		// Each of the pair fills the other: an item with only a thumbnail at URL A ends with thumb
		// A and media_link A.
		if (!item.containsKey("media_link") && item.containsKey("thumb")) item.put("media_link", item.getAsString("thumb"));
		if (!item.containsKey("thumb") && item.containsKey("media_link")) item.put("thumb", item.getAsString("media_link"));
		item.put("last_update", now);
		return item;
	}
}
