/*
 * Detail screen for feed entries that builds one RSSContentFragment per entry row. The fragment
 * gets the title, link, text picked by getContentText, a publication time relative to now, and
 * openLinkInApp from the base class. The pager is the WebViewPager with id pager, and the options
 * menu includes refresh only when links open in-app and the current entry has a link. readExtras
 * does nothing, so only the shared extras are used.
 */
package tiger.wallpapers.queruhd;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import java.util.Date;

public class RSSClassicContentActivity extends RSSContentActivity
{
	public final class ClassicPagerAdapter extends RssPagerAdapter
	{
		public ClassicPagerAdapter(Context context, FragmentManager fm)
		{
			super(context, fm);
		}

		/**
		 * pubDate stays empty when the column is null or empty or DateUtils.parse fails; otherwise
		 * it is relative to the moment this fragment is built.
		 */
		@Override
		public final Fragment createFragment(Cursor cursor)
		{
			String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
			String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
			String content = getContentText(cursor);
			String pubDate = "";
			String pubDateString = cursor.getString(cursor.getColumnIndexOrThrow("pubdate"));
			if (pubDateString != null && !pubDateString.equals(""))
			{
				Date date = DateUtils.parse(pubDateString);
				Date now = new Date();

				if (date != null)
				{
					pubDate = DateUtils.formatRelative(date, now);
				}
			}
			return RSSContentFragment.newInstance(title, link, content, pubDate, openLinkInApp);
		}
	}

	@Override
	protected final RssPagerAdapter createAdapter()
	{
		return new ClassicPagerAdapter(this, getSupportFragmentManager());
	}

	@Override
	protected final ViewPager createPager()
	{
		// The view with id pager must be a WebViewPager, or this cast throws.
		return (WebViewPager)findViewById(R.id.pager);
	}

	@Override
	protected final void readExtras(Bundle extras)
	{
	}

	/**
	 * Moves the adapter's cursor to the current page to read its link. Example: openLinkInApp true
	 * with an empty link gives the no_refresh menu, and before the first load the cursor is null,
	 * so the same menu is chosen.
	 */
	@Override
	protected final int getMenuResId()
	{
		String link = "";
		Cursor cursor = adapter.getCursor();
		if (cursor != null && pager != null && cursor.moveToPosition(pager.getCurrentItem()))
		{
			link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
		}

		if (openLinkInApp && link != null && !link.equals(""))
		{
			return R.menu.rss_content_options_menu;
		}
		else
		{
			return R.menu.rss_content_options_menu_no_refresh;
		}
	}


	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "RSS Content";
	}


	@Override
	protected void setContentView()
	{
		setContentView(R.layout.rss_details_main);
	}


	@Override
	protected boolean isDetailActivity()
	{
		return true;
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	@Override
	protected boolean isParentReachable()
	{
		return true;
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		// An empty array: no parent class names are given.
		return new String[0];
	}
}
