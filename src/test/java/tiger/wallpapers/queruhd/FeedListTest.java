/*
 * Drives the feed screen and its fetch service end to end under Robolectric, against a real HTTP
 * server on the local port that the feed URLs name. Before each test, a fresh temporary folder
 * gets the stub feed and a truncated copy; FeedServer serves that folder, and the server is
 * stopped after the test. Tests either launch the list activity, which registers the feed's
 * channel and starts the service, or call the service's onHandleIntent directly. They then check
 * the content provider rows, the broadcasts sent and the cards shown. start must run before
 * runService or any other helper that reads controller.
 */
package tiger.wallpapers.queruhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedListTest {
    /**
     * Feed address the app is expected to register and fetch; it resolves to feed.xml in the
     * served temporary folder.
     */
    private static final String FEED = "http://localhost:8089/feed.xml";
    /**
     * Prefix of the broadcast actions the service sends; tests append FEED_STARTING or
     * FEED_PROCESSED.
     */
    private static final String ACTION = "tiger.wallpapers.queruhd.intent.action.";

    /**
     * A fresh folder per test keeps the served files from carrying over between tests.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    private HttpServer server;
    /**
     * Set by start and read by runService and staleChannelRefreshesOnResume; it is null until
     * start runs.
     */
    private ActivityController<Rss78976> controller;

    @Before
    public void serve() throws Exception {
        Path root = folder.getRoot().toPath();
        Files.copy(Paths.get("stubs/feed/feed.xml"), root.resolve("feed.xml"));
        // The first item is closed but the second is cut off mid-title, giving a feed that fails
        // to parse partway through.
        Files.write(root.resolve("bad.xml"), ("<rss><channel><item><title>A</title><link>http://localhost:8089/a</link></item>"
                + "<item><title>B").getBytes());
        server = FeedServer.serve(root);
    }

    @After
    public void stop() {
        // A delay of zero closes the listener at once, so the next test's serve can bind the same
        // port.
        server.stop(0);
    }

    /**
     * setup takes the activity through create, start and resume; idling the main looper afterwards
     * runs whatever the launch posted before the test inspects it.
     */
    private Rss78976 start() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, Rss78976.class);
        controller = Robolectric.buildActivity(Rss78976.class, launch).setup();
        idle();
        return controller.get();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts the service through its start command, then polls up to 50 times at 100 ms (about
     * five seconds) until the list shows the four stub entries. A final idle applies any update
     * still queued. The loop itself asserts nothing, so callers check the count.
     */
    private void runService(Intent service) throws InterruptedException {
        Robolectric.buildService(RssService.class, service).create().startCommand(0, 1);
        for (int i = 0; i < 50 && cards(controller.get()).getAdapter().getItemCount() < 4; i++) {
            idle();
            Thread.sleep(100);
        }
        idle();
    }

    private static RecyclerView cards(Rss78976 list) {
        return list.findViewById(R.id.recycler);
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    /**
     * The options menu is found through the appcompat action bar view inside the decor, which
     * hosts the activity's menu.
     */
    private static MenuItem refreshItem(Rss78976 list) {
        Toolbar bar = list.getWindow().getDecorView().findViewById(android.support.v7.appcompat.R.id.action_bar);
        return bar.getMenu().findItem(R.id.refresh);
    }

    private Cursor entries() {
        return resolver.query(FeedContract.EntriesContract.contentUri, null, null, null, null);
    }

    @Test
    public void launchFetchesTheFeedAndListsItsEntries() throws Exception {
        Rss78976 list = start();
        // Matching on link finds the row the activity inserted, whatever its title.
        Cursor channel = resolver.query(FeedContract.ChannelsContract.contentUri, null, "link=?", new String[] {FEED}, null);
        assertTrue(channel.moveToFirst());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(RssService.class.getName(), service.getComponent().getClassName());
        assertEquals(FEED, service.getStringExtra("URL"));
        assertEquals(channel.getLong(channel.getColumnIndex("_id")), service.getLongExtra("CHANNEL_ID", -1));

        runService(service);
        RecyclerView cards = cards(list);
        assertEquals(4, cards.getAdapter().getItemCount());
        View first = cards.getChildAt(0);
        assertEquals("Orange wallpapers added", text(first, R.id.title));
        assertEquals("A set of orange wallpapers is in the gallery.", text(first, R.id.summary));
        // The date view shows a month, day and year rendering, not the stored timestamp text.
        assertEquals("Dec 17, 2026", text(first, R.id.date));
        // Checking the second card pins the order in which entries are listed.
        assertEquals("Blue wallpapers added", text(cards.getChildAt(1), R.id.title));
    }

    @Test
    public void serviceStoresItemsOnceAndAnnouncesTheFetch() {
        // The insert URI ends in the new row id, which the service must copy into each entry's
        // channel_id.
        long channelId = Long.parseLong(resolver.insert(FeedContract.ChannelsContract.contentUri, channel(FEED)).getLastPathSegment());
        Intent intent = new Intent(app, RssService.class).putExtra("URL", FEED).putExtra("CHANNEL_ID", channelId)
                .putExtra("MEDIA_SUPPORT", true);
        RssService service = Robolectric.buildService(RssService.class, intent).create().get();
        service.onHandleIntent(intent);

        // The expected order is a start notice first, then a finish notice carrying the URL and
        // STARTING set to false.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(ACTION + "FEED_STARTING", sent.get(0).getAction());
        Intent done = sent.get(1);
        assertEquals(ACTION + "FEED_PROCESSED", done.getAction());
        assertEquals(FEED, done.getStringExtra("URL"));
        assertFalse(done.getBooleanExtra("STARTING", true));

        Cursor c = entries();
        assertEquals(4, c.getCount());
        c.moveToFirst();
        assertEquals(channelId, c.getLong(c.getColumnIndex("channel_id")));
        assertEquals("Orange wallpapers added", c.getString(c.getColumnIndex("title")));
        assertEquals("http://localhost:8089/news/1.html", c.getString(c.getColumnIndex("link")));
        // Description keeps its HTML markup and content holds the full item body, so neither is
        // stored as stripped text.
        assertTrue(c.getString(c.getColumnIndex("description")).contains("<b>orange</b>"));
        assertTrue(c.getString(c.getColumnIndex("content")).startsWith("<h2>Orange wallpapers added</h2>"));
        // pubdate is stored as year-month-day text rather than in the feed's original date form.
        assertEquals("2026-12-17 09:30:00", c.getString(c.getColumnIndex("pubdate")));
        // Both media_link and thumb hold the item's image URL.
        assertEquals("http://localhost:8089/img1.png", c.getString(c.getColumnIndex("media_link")));
        assertEquals("http://localhost:8089/img1.png", c.getString(c.getColumnIndex("thumb")));

        // Running the same fetch again must still leave four rows, so items already stored are not
        // inserted twice.
        service.onHandleIntent(intent);
        assertEquals(4, entries().getCount());
    }

    @Test
    public void brokenFeedsStoreNothingButStillFinish() {
        String[] urls = {"http://localhost:8089/bad.xml", "http://localhost:8089/missing.xml", "http://localhost:1/feed.xml"};
        RssService service = Robolectric.buildService(RssService.class).create().get();
        for (String url : urls) {
            // Clearing on each pass makes index 1 this URL's finish broadcast.
            shadowOf(app).clearBroadcastIntents();
            // Channel id 1 has no row behind it here; the checks only concern broadcasts and
            // stored entries.
            service.onHandleIntent(new Intent(app, RssService.class).putExtra("URL", url).putExtra("CHANNEL_ID", 1L));
            Intent done = shadowOf(app).getBroadcastIntents().get(1);
            // Passing the URL as the message names the failing case.
            assertEquals(url, ACTION + "FEED_PROCESSED", done.getAction());
            assertEquals(url, done.getStringExtra("URL"));
            assertEquals(url, 0, entries().getCount());
        }
    }

    @Test
    public void refreshForcesAFetchAndShowsProgressOnItsItem() throws Exception {
        Rss78976 list = start();
        runService(shadowOf(app).getNextStartedService());
        MenuItem refresh = refreshItem(list);
        assertFalse(refresh.isActionViewExpanded());

        // Returning true means the activity handled the item itself. It must also start a new
        // fetch even though the channel was just updated.
        assertTrue(list.onOptionsItemSelected(refresh));
        Intent service = shadowOf(app).getNextStartedService();
        assertNotNull(service);
        shadowOf(app).clearBroadcastIntents();
        Robolectric.buildService(RssService.class, service).create().startCommand(0, 1);
        // Polls up to 100 times at 50 ms for both the start and finish broadcasts without idling
        // the main looper, so their delivery is still queued.
        for (int i = 0; i < 100 && shadowOf(app).getBroadcastIntents().size() < 2; i++) {
            Thread.sleep(50);
        }
        // Running a single queued task delivers only the start broadcast, which expands the
        // progress view on the refresh item. idle then delivers the finish broadcast, which
        // collapses it.
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(refresh.isActionViewExpanded());
        idle();
        assertFalse(refresh.isActionViewExpanded());
    }

    @Test
    public void longPressSharesTheEntryLink() throws Exception {
        Rss78976 list = start();
        runService(shadowOf(app).getNextStartedService());
        cards(list).getChildAt(0).performLongClick();

        // A long press must go through a chooser wrapping a plain-text send, not a direct send
        // intent.
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://localhost:8089/news/1.html"));
    }

    @Test
    public void staleChannelRefreshesOnResume() {
        start();
        // The launch fetch is consumed here.
        assertNotNull(shadowOf(app).getNextStartedService());
        long[] agesInMinutes = {4, 6};
        for (long age : agesInMinutes) {
            controller.pause();
            ContentValues values = new ContentValues();
            // age * 60000 turns minutes into milliseconds, and DateUtils.format gives the text
            // form the app stores.
            values.put("last_update", DateUtils.format(new Date(System.currentTimeMillis() - age * 60000)));
            resolver.update(FeedContract.ChannelsContract.contentUri, values, "link=?", new String[] {FEED});
            // Clearing before resume means any service found afterwards was started by that resume
            // alone.
            shadowOf(app).clearStartedServices();
            controller.resume();
            assertEquals("age " + age, age > 5, shadowOf(app).getNextStartedService() != null);
        }
    }

    @Test
    public void channelInsertIsIdempotentAndDatesParse() {
        // Inserting a link already present returns the existing row's URI; a different link gets a
        // new one.
        Uri first = resolver.insert(FeedContract.ChannelsContract.contentUri, channel(FEED));
        assertEquals(first, resolver.insert(FeedContract.ChannelsContract.contentUri, channel(FEED)));
        assertFalse(first.equals(resolver.insert(FeedContract.ChannelsContract.contentUri, channel("http://other/"))));

        // All three strings name the same instant, written with a weekday and GMT, without a
        // weekday, and with a +0200 offset and no seconds. Each must parse to this epoch value.
        long expected = 1055217600000L;
        for (String form : new String[] {"Tue, 10 Jun 2003 04:00:00 GMT", "10 Jun 2003 04:00:00 +0000", "Tue, 10 Jun 2003 06:00 +0200"}) {
            assertEquals(form, expected, DateUtils.parse(form).getTime());
        }
        // Output of now() must parse back to within two seconds of the clock, so format and parse
        // agree.
        assertTrue(Math.abs(DateUtils.parse(DateUtils.now()).getTime() - System.currentTimeMillis()) < 2000);
        // Unparseable text yields null rather than an exception.
        assertNull(DateUtils.parse("yesterday"));
    }

    /**
     * The title is set to the link only to fill the row; lookups match on link.
     */
    private static ContentValues channel(String link) {
        ContentValues values = new ContentValues();
        values.put("title", link);
        values.put("link", link);
        return values;
    }
}
