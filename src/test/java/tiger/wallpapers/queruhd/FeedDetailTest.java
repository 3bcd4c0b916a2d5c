/*
 * Robolectric tests of the feed detail screen. openSecondEntry seeds the provider with a channel
 * and three entries, starts Rss78976 and taps a card to capture the intent it sends, and start
 * builds RSSClassicContentActivity from that intent and waits until its pager adapter holds the
 * three entries. The tests then check the shown page, a swipe, staying on the page through a
 * cursor swap, sharing, up navigation and the menu choice. The last tests cover the content
 * fallback order and how WebViewPager leaves a horizontal drag to a wide ExtendedWebView.
 */
package tiger.wallpapers.queruhd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.MatrixCursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class FeedDetailTest {
    /**
     * Each openSecondEntry call inserts a new channel, so this holds the latest id.
     */
    static long channel;

    /**
     * Polls up to 100 times, draining the main looper and sleeping 50 ms, about 5 s in all; on
     * timeout it returns quietly and leaves the next assertion to fail.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** Three entries (the first without a link) in the list's channel; taps the second card. */
    static Intent openSecondEntry() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        // The channel's link is the same string that Rss78976 returns from getFeedUrl.
        values.put("link", RuntimeEnvironment.getApplication().getString(R.string.Rss78976_feed_url));
        values.put("last_update", DateUtils.now());
        channel = ContentUris.parseId(resolver.insert(FeedContract.ChannelsContract.contentUri, values));
        for (int i = 1; i <= 3; i++) {
            values = new ContentValues();
            values.put("channel_id", channel);
            values.put("title", "T" + i);
            // Entry 1 gets an empty link, which the menu test relies on for page 0.
            values.put("link", i == 1 ? "" : "http://x/" + i);
            values.put("content", "<p>C" + i + "</p>");
            // Two hours before now, so assertPage can expect "2 hours ago".
            values.put("pubdate", DateUtils.format(new Date(System.currentTimeMillis() - 7200000)));
            resolver.insert(FeedContract.EntriesContract.contentUri, values);
        }
        Rss78976 list = Robolectric.buildActivity(Rss78976.class).setup().get();
        RecyclerView cards = list.findViewById(R.id.recycler);
        idleUntil(() -> cards.getChildCount() == 3);
        cards.getChildAt(1).performClick();
        // getNextStartedActivity hands back the intent the tap started and removes it from the
        // shadow's queue.
        return shadowOf(list).getNextStartedActivity();
    }

    static RSSClassicContentActivity start(Intent intent) throws Exception {
        RSSClassicContentActivity detail = Robolectric.buildActivity(RSSClassicContentActivity.class, intent).setup().get();
        idleUntil(() -> detail.adapter.getCount() == 3);
        return detail;
    }

    static void assertPage(RSSClassicContentActivity detail, int position) {
        assertEquals(position, detail.pager.getCurrentItem());
        // The current page and its neighbours already exist, so instantiateItem returns the shown
        // fragment rather than a new one.
        View page = ((Fragment) detail.adapter.instantiateItem(detail.pager, position)).getView();
        assertEquals("T" + (position + 1), ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("2 hours ago", ((TextView) page.findViewById(R.id.date)).getText().toString());
        WebView web = page.findViewById(R.id.webview);
        // The shadow records the last loadDataWithBaseURL call, so both the content and the base
        // link can be checked.
        assertEquals("<p>C" + (position + 1) + "</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertEquals("http://x/" + (position + 1), shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
    }

    @Test
    public void tappedCardOpensPagerAtThatEntryAndSwipes() throws Exception {
        Intent open = openSecondEntry();
        assertEquals(RSSClassicContentActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("POSITION", -1));
        assertEquals(channel, open.getLongExtra("CHANNELID", -1));
        RSSClassicContentActivity detail = start(open);
        assertPage(detail, 1);
        detail.pager.beginFakeDrag();
        // A negative x drags the content left, toward the next page, by 80 % of the pager's width.
        detail.pager.fakeDragBy(-detail.pager.getWidth() * 0.8f);
        detail.pager.endFakeDrag();
        shadowOf(Looper.getMainLooper()).idle();
        assertPage(detail, 2);

        Object before = detail.adapter.getCursor();
        ContentValues values = new ContentValues();
        values.put("summary", "S");
        // A null selection updates every entry, so the loader delivers a new cursor. swapCursor
        // then rebuilds every page through POSITION_NONE, and the check that follows shows the
        // pager is still on page 2.
        RuntimeEnvironment.getApplication().getContentResolver().update(FeedContract.EntriesContract.contentUri, values, null, null);
        idleUntil(() -> detail.adapter.getCursor() != before);
        assertPage(detail, 2);
    }

    @Test
    public void shareSendsTitleAndLinkOfCurrentEntry() throws Exception {
        RSSClassicContentActivity detail = start(openSecondEntry());
        shadowOf(detail).clickMenuItem(R.id.share);
        Intent send = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text is the title, a colon and a space, then the link.
        assertEquals("T2: http://x/2", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void homeStartsTheListWithClearTopElseFinishes() throws Exception {
        Intent open = openSecondEntry();
        RSSClassicContentActivity detail = start(open);
        shadowOf(detail).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(detail).getNextStartedActivity();
        assertEquals(Rss78976.class.getName(), up.getComponent().getClassName());
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // Without the UP_INTENT extra, home finishes the screen instead of starting the list, so
        // the list intent travels in that extra.
        open.removeExtra("UP_INTENT");
        detail = start(open);
        shadowOf(detail).clickMenuItem(android.R.id.home);
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void contentFallsBackToDescriptionSummaryThenEmpty() {
        MatrixCursor cursor = new MatrixCursor(new String[] {"content", "description", "summary"});
        cursor.addRow(new Object[] {"c", "d", "s"});
        cursor.addRow(new Object[] {"", "d", "s"});
        cursor.addRow(new Object[] {null, "", "s"});
        cursor.addRow(new Object[] {null, null, null});
        for (String expected : new String[] {"c", "d", "s", ""}) {
            cursor.moveToNext();
            // Traced over the four rows: "c" is non-empty content; empty content falls to "d";
            // null content with an empty description falls to "s"; all null gives "".
            assertEquals(expected, RSSContentActivity.getContentText(cursor));
        }
    }

    @Test
    public void refreshMenuOnlyWhenLinksOpenInAppAndEntryHasLink() throws Exception {
        Intent open = openSecondEntry();
        RSSClassicContentActivity inApp = start(new Intent(open).putExtra("OPEN_LINK_IN_APP", true));
        // Entry 2 has a link and links open in the app, so the refresh menu shows. Page 0's empty
        // link and a start without the extra both give the menu without refresh.
        assertEquals(R.menu.rss_content_options_menu, inApp.getMenuResId());
        inApp.pager.setCurrentItem(0);
        assertEquals(R.menu.rss_content_options_menu_no_refresh, inApp.getMenuResId());
        assertEquals(R.menu.rss_content_options_menu_no_refresh, start(open).getMenuResId());

        // No channel with this id exists, so the pager stays empty and there is no current entry
        // with a link.
        open.putExtra("OPEN_LINK_IN_APP", true).putExtra("CHANNELID", channel + 1);
        RSSClassicContentActivity empty = Robolectric.buildActivity(RSSClassicContentActivity.class, open).setup().get();
        // It waits for a cursor rather than a count, as the count stays 0.
        idleUntil(() -> empty.adapter.getCursor() != null);
        assertEquals(R.menu.rss_content_options_menu_no_refresh, empty.getMenuResId());
    }

    /**
     * Fakes the scroll metrics: a fixed extent of 100 px, with offset and range set by each test.
     */
    static class Wide extends ExtendedWebView {
        int x, range;

        Wide() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        protected int computeHorizontalScrollOffset() {
            return x;
        }

        @Override
        protected int computeHorizontalScrollRange() {
            return range;
        }

        @Override
        protected int computeHorizontalScrollExtent() {
            return 100;
        }
    }

    @Test
    public void wideWebViewScrollsBeforeThePagerTurns() {
        Wide web = new Wide();
        WebViewPager pager = new WebViewPager(web.getContext());
        web.range = 100;
        assertFalse(web.hasHorizontalScrollRoom(-1) || web.hasHorizontalScrollRoom(1));
        // A range of 300 less the 100 px extent leaves 200 px to scroll; at offset 0 the test
        // expects room only rightward (+1).
        web.range = 300;
        assertFalse(web.hasHorizontalScrollRoom(-1));
        assertTrue(web.hasHorizontalScrollRoom(1));
        // dx -10 asks the web view for room in direction +1, which exists here, so the web view
        // keeps the drag; dx 10 asks for -1, which is absent, so the pager may take it.
        assertTrue(pager.canScroll(web, false, -10, 0, 0));
        assertFalse(pager.canScroll(web, false, 10, 0, 0));
        // At offset 199 the expectations reverse: room leftward, none rightward, so dx 10 stays
        // with the web view.
        web.x = 199;
        assertTrue(web.hasHorizontalScrollRoom(-1));
        assertFalse(web.hasHorizontalScrollRoom(1));
        assertTrue(pager.canScroll(web, false, 10, 0, 0));
    }
}
