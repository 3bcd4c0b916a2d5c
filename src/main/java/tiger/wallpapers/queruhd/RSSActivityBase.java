/*
 * Shows the entries of one feed channel in a list and keeps that channel fresh through RssService.
 * onCreate takes the URL from getFeedUrl, registers the start receiver, runs refreshFeed(false)
 * and then starts loader 1, which queries entries by the channelId that refreshFeed found.
 * refreshFeed registers a response receiver and starts the service; when the service broadcasts
 * that this feed was processed, the receiver hides the progress, unregisters itself and stamps
 * last_update. onPause unregisters both receivers and stops the service, and onResume registers
 * and refreshes again. Taps open a detail screen or the browser depending on getOpenMode, and long
 * taps share the entry.
 */
package tiger.wallpapers.queruhd;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

/**
 * Subclasses supply the feed URL, open mode, detail class, up intent and analytics strings, while
 * the loader callbacks and the adapter's click listeners are handled here.
 */
public abstract class RSSActivityBase extends AndromoRecyclerActivity
		implements LoaderManager.LoaderCallbacks, WallpaperListAdapter.ItemClickListener, WallpaperListAdapter.ItemLongClickListener
{
	/**
	 * This screen's feed, set in onCreate. The receivers compare incoming URLs against it.
	 */
	private String feedUrl;

	/**
	 * Non-null only while registered; onPause sets it back to null and registerStartReceiver
	 * relies on that null to avoid registering twice.
	 */
	private RSSStartReceiver startReceiver;
	/**
	 * Non-null from the moment refreshFeed starts the service until the matching finished
	 * broadcast or onPause, so it also marks a refresh in flight and makes refreshFeed return
	 * early.
	 */
	private RSSResponseReceiver responseReceiver;

	/**
	 * Stays -1 until onCreate reads it from CategoryHelper; it is passed to
	 * CategoryHelper.getTitle for the detail screen's title extra.
	 */
	int feedIndex = -1;
	/**
	 * Row id of this feed's channel, parsed from the URI returned by the insert in refreshFeed;
	 * the loader's selection and the service extras both use it.
	 */
	private long channelId = -1;
	/**
	 * Null until onCreateOptionsMenu runs, so progress requests made before then are only
	 * remembered in refreshPending.
	 */
	private MenuItem refreshMenuItem;

	private boolean refreshPending;

	/**
	 * Values getOpenMode may return; for any other value onCursorItemClick launches nothing.
	 */
	public static final class OpenMode
	{
		public static final int openDetail = 1;
		public static final int openDetailInApp = 2;
		public static final int openBrowser = 3;
	}

	protected abstract String getAnalyticsTitle();

	protected abstract String getAnalyticsType();

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getAnalyticsTitle();
	}

	protected abstract String getFeedUrl();

	protected abstract int getOpenMode();

	protected abstract void onRefreshStopped();

	protected abstract void configureIntent(Intent intent);

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return getAnalyticsType();
	}

	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	protected abstract Intent getUpIntent();

	/**
	 * The null check means onCreate followed by onResume registers the receiver only once.
	 */
	private void registerStartReceiver()
	{
		if (startReceiver == null)
		{
			IntentFilter startFilter = new IntentFilter("tiger.wallpapers.queruhd.intent.action.FEED_STARTING");
			startFilter.addCategory(Intent.CATEGORY_DEFAULT);
			startReceiver = new RSSStartReceiver();
			registerReceiver(startReceiver, startFilter);
		}
	}

	protected abstract Class<?> getDetailActivityClass();

	/**
	 * The null check and reset let onPause, refreshFeed and the receiver itself call this in any
	 * order without unregistering twice.
	 */
	protected final void unregisterResponseReceiver()
	{
		if (responseReceiver != null)
		{
			unregisterReceiver(responseReceiver);
			responseReceiver = null;
		}
	}

	/**
	 * Starts RssService only when forced, or when the channel's last_update is empty, unparsable
	 * or more than five minutes old; the channel row is looked up by inserting the feed URL as
	 * title and link.
	 */
	public final void refreshFeed(boolean forced)
	{
		// Only one refresh at a time: a registered response receiver means the service has not
		// reported back yet.
		if (responseReceiver != null) return;

		if (feedUrl == null || feedUrl.equals("")) return;

		ContentResolver resolver = getContentResolver();
		ContentValues feedValues = new ContentValues();
		feedValues.put("title", feedUrl);
		feedValues.put("link", feedUrl);

		Uri feedUri = resolver.insert(FeedContract.ChannelsContract.contentUri, feedValues);
		String now = DateUtils.now();
		boolean channelMustBeUpdated = false;
		Cursor channelCursor = resolver.query(feedUri, null, null, null, null);
		if (channelCursor != null && channelCursor.moveToFirst())
		{
			// When the query returns no row, channelId keeps its previous value and
			// channelMustBeUpdated stays false, so nothing is fetched.
			channelId = ContentUris.parseId(feedUri);

			if (!forced)
			{
				String lastUpdate = channelCursor.getString(channelCursor.getColumnIndexOrThrow("last_update"));
				// An empty value is also what a started refresh writes below, so a refresh cut
				// short by onPause is retried on the next resume.
				if (lastUpdate == null || lastUpdate.equals(""))
				{
					channelMustBeUpdated = true;
				}
				else
				{
					Date lastUpdateDate = DateUtils.parse(lastUpdate);
					if (lastUpdateDate != null)
					{
						// Only refresh when the last update is more than five minutes old
						Calendar nextUpdateTime = Calendar.getInstance();
						nextUpdateTime.setTime(lastUpdateDate);
						// Example: a last update three minutes old gives a next-update time two
						// minutes ahead, compareTo is positive and nothing is fetched; at six
						// minutes old it is one minute behind and the feed is refreshed.
						nextUpdateTime.add(Calendar.MINUTE, 5);
						Date nextUpdate = nextUpdateTime.getTime();
						Date nowDate = DateUtils.parse(now);

						// A failed parse of either time forces a refresh rather than skipping it.
						if (nextUpdate != null && nowDate != null)
						{
							channelMustBeUpdated = nextUpdate.compareTo(nowDate) < 0;
						}
						else channelMustBeUpdated = true;
					}
					else
					{
						channelMustBeUpdated = true;
					}
				}
			}
			else
			{
				channelMustBeUpdated = true;
			}
			channelCursor.close();
		}

		if (channelMustBeUpdated)
		{
			if (!forced)
			{
				prepareFeedUpdate();
			}
			// The receiver is registered before startService so the finished broadcast has a
			// listener when it arrives.
			IntentFilter intentFilter = new IntentFilter("tiger.wallpapers.queruhd.intent.action.FEED_PROCESSED");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			responseReceiver = new RSSResponseReceiver();

			// Registers the ResponseReceiver and its intent filters
			registerReceiver(responseReceiver, intentFilter);
			ContentValues channelValues = new ContentValues();
			// Clearing last_update marks the channel as due; only RSSResponseReceiver writes a
			// real time back, after the service finishes.
			channelValues.put("last_update", "");
			resolver.update(FeedContract.ChannelsContract.contentUri, channelValues, "_id=?", new String[] {
					"" + channelId
			});

			// RssService gets the URL and channel id to fill the entries the loader shows, with
			// media support on and entries missing from the feed kept.
			Intent rssServiceIntent = new Intent(this, RssService.class);
			rssServiceIntent.putExtra("URL", feedUrl);
			rssServiceIntent.putExtra("CHANNEL_ID", channelId);
			rssServiceIntent.putExtra("MEDIA_SUPPORT", true);
			rssServiceIntent.putExtra("REMOVE_ITEMS_NOT_IN_FEED", false);
			startService(rssServiceIntent);
		}
		else
		{
			unregisterResponseReceiver();
		}
	}

	protected abstract void prepareFeedUpdate();

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		feedUrl = getFeedUrl();

		if (feedIndex == -1)
		{
			feedIndex = CategoryHelper.getIndex(this);
		}

		registerStartReceiver();

		// Runs before initLoader because onCreateLoader selects by channelId, which refreshFeed
		// sets.
		refreshFeed(false);

		// Without a URL there is no channel, so no loader is started and the list stays empty.
		if (feedUrl != null && !feedUrl.equals(""))
		{
			getSupportLoaderManager().initLoader(1, null, this);
		}

		LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdManager.loadAd(this, adLayout);
	}

	/**
	 * Selects the entries whose channel_id equals channelId, with no sort order;
	 * RSSContentActivity runs the same query when ONLY_SHOW_ITEMS_IN_FEED is false, as sent from
	 * here, so a list position is also a pager position.
	 */
	@Override
	public android.support.v4.content.Loader<Cursor> onCreateLoader(int id, final Bundle args)
	{
		final String[] projection = new String[]{
				"_id",
				"title",
				"summary",
				"description",
				"content",
				"link",
				"media_link",
				"pubdate",
				"_data",
				"thumb"
		};

		String[] selectionArgs = {
				Long.toString(channelId)
		};
		final String selection = "channel_id = ?";

		return new android.support.v4.content.CursorLoader(this, FeedContract.EntriesContract.contentUri, projection, selection, selectionArgs, null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Picks up a progress request made before the menu existed.
		refreshMenuItem = menu.findItem(R.id.refresh);
		if (refreshPending)
		{
			showRefreshProgress();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();

		LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
		AdManager.loadAd(this, adLayout);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public final void onCursorItemClick(Cursor cursor, int position)
	{
		if (position < 0) return;
		String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
		boolean isDetail = true;
		boolean openInApp = false;

		Intent i = null;
		switch(getOpenMode())
		{
			// Browser mode hands the link to BuildFlags.openLink and shows a toast when no app can
			// open it.
			case OpenMode.openBrowser:
				try
				{
					BuildFlags.openLink(RSSActivityBase.this, link);
				}
				catch(ActivityNotFoundException anf)
				{
					Toast.makeText(RSSActivityBase.this, R.string.error_loading_url, Toast.LENGTH_SHORT).show();
				}
				isDetail = false;
			break;
			// In-app mode opens the same detail screen as openDetail, with OPEN_LINK_IN_APP set to
			// true.
			case OpenMode.openDetailInApp:
				i = new Intent(RSSActivityBase.this, getDetailActivityClass());
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				openInApp = true;
			break;
			case OpenMode.openDetail:
				i = new Intent(RSSActivityBase.this, getDetailActivityClass());
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			break;
			default:
				isDetail = false;
			break;
		}
		if (isDetail)
		{
			// RSSContentActivity.onCreate reads these extras: POSITION becomes the pager's start
			// page and CHANNELID selects the entries.
			i.putExtra("POSITION", position);
			i.putExtra("CHANNELID", channelId);
			i.putExtra("FEED_LIST_ACTIVITY_TITLE", CategoryHelper.getTitle(this, feedIndex));
			i.putExtra("OPEN_LINK_IN_APP", openInApp);
			i.putExtra("SUPPRESS_ADMOB", false);
			i.putExtra("SUPPRESS_ADS", false);
			i.putExtra("UP_INTENT", getUpIntent());
			i.putExtra("ONLY_SHOW_ITEMS_IN_FEED", false);
			i.putExtra("ThemeResourceId", R.style.ActivityTheme_Rss78976);
		}
		if (i != null)
		{
			// Subclasses may add or change extras before the launch.
			configureIntent(i);
			try
			{
				// A missing detail activity is ignored without any message.
				ActivityLauncher.launch(RSSActivityBase.this, i);
			}
			catch(ActivityNotFoundException anf)
			{
			}
		}
	}

	@Override
	public final void onCursorItemLongClick(Cursor cursor, int position)
	{
		if (position < 0) return;

		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
		String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));

		// Example: title "News" and link L give "News: L"; a null or empty title gives only the
		// link.
		i.putExtra(Intent.EXTRA_TEXT, (title == null || title.equals("") ? "" : title + ": ") + link);
		startActivity(Intent.createChooser(i, getString(R.string.share_using)));
	}

	@Override
	public void onLoaderReset(android.support.v4.content.Loader loader)
	{
		swapCursor(null);
	}

	@Override
	public void onLoadFinished(android.support.v4.content.Loader loader, final Object data)
	{
		Cursor newCursor = (Cursor)data;

		// Only loader 1 is started by this class, so other ids are ignored.
		switch(loader.getId())
		{
			case 1:
				swapCursor(newCursor);
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int itemId = item.getItemId();

		switch(itemId)
		{
			case R.id.refresh:
				// A forced refresh skips the age check and prepareFeedUpdate, but still does
				// nothing while a refresh is in flight.
				refreshFeed(true);
				return true;
		}

	    return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause()
	{
		super.onPause();

		if (startReceiver != null)
		{
			unregisterReceiver(startReceiver);
			startReceiver = null;
		}
		// The service is stopped while last_update is still empty, so onResume's
		// refreshFeed(false) treats the channel as due.
		unregisterResponseReceiver();
		// This also calls onRefreshStopped even when no refresh was running.
		hideRefreshProgress();
		stopService(new Intent(this, RssService.class));
	}

	@Override
	public void onResume()
	{
		super.onResume();

		registerStartReceiver();

		refreshFeed(false);
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	protected final void showRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			// Expanding the refresh item's action view is what shows the progress.
			android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
			refreshPending = false;
		}
		else
		{
			// The menu is not created yet; show the progress once it is
			refreshPending = true;
		}
	}

	protected final void hideRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
		}

		// The subclass hook runs on every hide, including the one from onPause.
		onRefreshStopped();

		refreshPending = false;
	}

	public class RSSResponseReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String url = intent.getStringExtra("URL"), action = intent.getAction();

			boolean starting = intent.getBooleanExtra("STARTING", false);

			if (action.equals("tiger.wallpapers.queruhd.intent.action.FEED_STARTING"))
			{
				showRefreshProgress();
			}
			else
			{
				// Broadcasts for other feeds, or without a URL, are ignored.
				if (url == null || !url.equals(feedUrl)) return;

				// A true STARTING extra marks a progress broadcast; anything else counts as
				// finished.
				if (starting)
				{
					showRefreshProgress();
				}
				else
				{
					hideRefreshProgress();

					// Unregistering clears the in-flight mark so a later refreshFeed can start.
					unregisterResponseReceiver();
					String dateString = DateUtils.now();
					ContentResolver resolver = getContentResolver();
					ContentValues channelValues = new ContentValues();
					// This time is what refreshFeed's five-minute check reads next.
					channelValues.put("last_update", dateString);
					resolver.update(FeedContract.ChannelsContract.contentUri, channelValues, "_id=?", new String[] {
							"" + channelId
					});
				}
			}
		}
	}

	public class RSSStartReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String url = intent.getStringExtra("URL");

			// Only this screen's feed shows progress; a null URL is ignored.
			if (url != null && url.equals(feedUrl))
			{
				showRefreshProgress();
			}
		}
	}
}
