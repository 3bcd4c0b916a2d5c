package tiger.wallpapers.queruhd;

import android.content.Intent;
import android.view.Menu;

/**
 * The news feed list: the feed at R.string.Rss78976_feed_url, whose entries open in
 * RSSClassicContentActivity.
 */
public class Rss78976 extends RSSActivityBase
{
	@Override
	protected String getAnalyticsTitle()
	{
		return getString(R.string.Rss78976_activity_title);
	}

	@Override
	protected String getAnalyticsType()
	{
		return "RSS Feed";
	}

	@Override
	protected String getFeedUrl()
	{
		return getString(R.string.Rss78976_feed_url);
	}

	@Override
	protected int getOpenMode()
	{
		return OpenMode.openDetail;
	}

	@Override
	protected void onRefreshStopped()
	{
		// The list reloads by itself when the entries change.
	}

	@Override
	protected void configureIntent(Intent intent)
	{
		// The detail screen needs no extras beyond the shared ones.
	}

	@Override
	protected void prepareFeedUpdate()
	{
		showRefreshProgress();
	}

	@Override
	protected Intent getUpIntent()
	{
		Intent upIntent = new Intent(this, Rss78976.class);
		upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return upIntent;
	}

	@Override
	protected Class<?> getDetailActivityClass()
	{
		return RSSClassicContentActivity.class;
	}

	@Override
	protected boolean isParentReachable()
	{
		return false;
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		return new String[0];
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.rss_list_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
}
