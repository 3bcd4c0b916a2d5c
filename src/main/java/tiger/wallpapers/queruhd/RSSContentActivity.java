/*
 * Base for screens that page through one channel's entries. onCreate reads the shared extras, lets
 * the subclass read its own, builds pager and adapter through the abstract hooks and starts loader
 * 1. Each finished load is swapped into the adapter and the pager jumps back to startPosition. The
 * share item sends the current entry's title and link, and the home item launches UP_INTENT when
 * one was given; ads load unless SUPPRESS_ADS is set.
 */
package tiger.wallpapers.queruhd;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Pager over the entries of one channel, opened from RSSActivityBase.onCursorItemClick with its
 * extras.
 */
public abstract class RSSContentActivity extends AndromoActivity
		implements ViewPager.OnPageChangeListener, LoaderManager.LoaderCallbacks
{
	/**
	 * Set in onCreate by createAdapter; onLoadFinished and the share item read its cursor.
	 */
	protected RssPagerAdapter adapter;
	protected ViewPager pager;

	String activityTitle = "";
	boolean openLinkInApp = false;
	int currentPosition = -1;
	/**
	 * 0 without extras and -1 when the extras lack CHANNELID; onCreateLoader selects by it.
	 */
	private long channelId = 0;
	/**
	 * Page shown after each load; onPageSelected keeps it at the last selected page.
	 */
	private int startPosition = -1;
	/**
	 * When present, the home item launches it instead of the default up navigation.
	 */
	private Intent upIntent;
	private boolean suppressAdMob;
	private boolean suppressAds;
	/**
	 * When true, onCreateLoader limits entries to those updated since the refresh time stored for
	 * this channel.
	 */
	private boolean onlyFeedItems = false;

	protected abstract RssPagerAdapter createAdapter();
	protected abstract void readExtras(Bundle extras);
	protected abstract ViewPager createPager();
	protected abstract int getMenuResId();

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return activityTitle;
	}

	// Falls back from content to description to summary
	protected static String getContentText(Cursor cursor)
	{
		String content = cursor.getString(cursor.getColumnIndexOrThrow("content"));
		if (content == null || content.equals(""))
		{
			content = cursor.getString(cursor.getColumnIndexOrThrow("description"));
		}
		if (content == null || content.equals(""))
		{
			content = cursor.getString(cursor.getColumnIndexOrThrow("summary"));
			// Only summary gets a null check, yet the result is never null: content null,
			// description empty and summary "Hi" return "Hi", and all three null return "".
			if (content == null) content = "";
		}
		return content;
	}

	@Override
	public void onPageScrollStateChanged(int position)
	{
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
	}

	@Override
	public void onPageSelected(int position)
	{
		// A reloaded cursor keeps the entry the user is on.
		startPosition = position;
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	public void onClick(View view)
	{
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();

		if (extras != null)
		{
			// POSITION defaults to 0 here, while startPosition stays -1 when there are no extras
			// at all.
			startPosition = extras.getInt("POSITION", 0);
			channelId = extras.getLong("CHANNELID", -1);
			activityTitle = extras.getString("FEED_LIST_ACTIVITY_TITLE");
			openLinkInApp = extras.getBoolean("OPEN_LINK_IN_APP", false);
			suppressAdMob = extras.getBoolean("SUPPRESS_ADMOB", false);
            suppressAds = extras.getBoolean("SUPPRESS_ADS", false);
            upIntent = extras.getParcelable("UP_INTENT");
			onlyFeedItems = extras.getBoolean("ONLY_SHOW_ITEMS_IN_FEED", false);

			// Runs after the shared fields are set, so a subclass sees them and can change them.
			readExtras(extras);
		}
		if (activityTitle == null) activityTitle = "";

		setToolbarTitle(activityTitle);

		pager = createPager();

		pager.setOffscreenPageLimit(2);
		adapter = createAdapter();
		pager.setAdapter(adapter);
		pager.setOnPageChangeListener(this);

		// Started after channelId and onlyFeedItems are read, since onCreateLoader uses both.
		getSupportLoaderManager().initLoader(1, null, this);

		if (!suppressAds)
		{
			LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
			AdManager.loadAd(this, adLayout, AdConfig.Units.contentBanner, suppressAdMob);
		}
    }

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

		String channelIdString = Long.toString(channelId);
		final String selection = "channel_id = ?";
		String[] selectionArgs = {
				channelIdString
		};

		String[] activeSelectionArgs = selectionArgs;
		String activeSelection = selection;
		if (onlyFeedItems)
		{
			// Stored values are keyed by the channel id as a string. Example: channel 7 with
			// stored value S selects channel_id = "7" AND last_update >= S; with no stored value
			// the extra condition is dropped and every entry of the channel is returned.
			SharedPreferences refreshDates = getSharedPreferences("tiger.wallpapers.queruhd.RssRefreshDates", MODE_PRIVATE);
			String sinceString = null;
			if (refreshDates != null)
			{
				sinceString = refreshDates.getString(channelIdString, null);
			}
			if (sinceString != null)
			{
				activeSelection += " AND last_update >= ?";
				activeSelectionArgs = new String[]{
						channelIdString,
						sinceString
				};
			}
		}

		return new android.support.v4.content.CursorLoader(this, FeedContract.EntriesContract.contentUri, projection, activeSelection, activeSelectionArgs, null);
	}

    @Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		// The subclass picks the menu resource before the share item is added in code.
		inflater.inflate(getMenuResId(), menu);

        MenuItem shareMenuItem = menu.add(0, R.id.share, 0, R.string.options_menu_share);
        if (shareMenuItem != null)
        {
	        shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	        shareMenuItem.setIcon(R.drawable.ic_share_black_24dp);
        }

        return super.onCreateOptionsMenu(menu);
	}

    @Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();

		if (!suppressAds)
		{
			LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
			AdManager.loadAd(this, adLayout, AdConfig.Units.contentBanner, suppressAdMob);
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onLoaderReset(android.support.v4.content.Loader loader)
	{
		adapter.swapCursor(null);
	}

	@Override
	public void onLoadFinished(android.support.v4.content.Loader loader, final Object data)
	{
		Cursor newCursor = (Cursor)data;

		switch(loader.getId())
		{
			case 1:
			if (adapter != null) adapter.swapCursor(newCursor);
			if (pager != null)
			{
				// Passing false jumps without the scroll animation, and the direct onPageSelected
				// call stores startPosition again.
				pager.setCurrentItem(startPosition, false);
				onPageSelected(startPosition);
			}
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();

		switch(id)
		{
			case android.R.id.home:
			{
				if (upIntent != null)
				{
					ActivityLauncher.launch(this, upIntent);
					return true;
				}
				return super.onOptionsItemSelected(item);
			}
			case R.id.share:
			{
				// This local value shadows the currentPosition field.
				int currentPosition = pager.getCurrentItem();
				Intent i = null;
				Cursor cursor = adapter.getCursor();
				// Nothing is shared when there is no cursor or it is empty, but the item still
				// counts as handled.
				if (currentPosition >= 0 && cursor != null && cursor.getCount() > 0)
				{
					cursor.moveToPosition(currentPosition);
					String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
					String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
					i = new Intent(Intent.ACTION_SEND);
					i.setType("text/plain");

					String titleText = title == null ? "" : title;
					i.putExtra(Intent.EXTRA_TEXT, (!titleText.equals("") ? titleText + ": " : titleText) + link);
				}
				if (i != null)
				{
					// Unlike the list's long press, this sends the intent without a chooser.
					startActivity(i);
				}

				return true;
			}
			default:
				return super.onOptionsItemSelected(item);
		}
    }

    @Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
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
}
