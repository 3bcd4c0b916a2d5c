/*
 * Exercises the photo gallery: the thumbnail grid, the swipeable detail pager with its captions
 * toggle, and the set-as-wallpaper and share actions reachable from both screens. Native graphics
 * mode lets decoded bitmaps be compared pixel by pixel against the bundled asset files. Before
 * each test, a fake MediaStore provider is installed to record the file paths the app registers.
 * That lets assertWallpaperChooser map the chooser's content id back to the exported file. Helpers
 * poll the main looper for asynchronous image loading and drive permission results and context
 * menus by hand.
 */
package tiger.wallpapers.queruhd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {
    /**
     * Asset subfolder holding the photos; FILES lists them in the order the grid and pager show
     * them.
     */
    static final String DIR = "Gallery97886/gallery_0/";
    static final String[] FILES = {"tiger_amber.jpg", "tiger_jungle.jpg", "tiger_river.jpg", "tiger_night.jpg"};
    static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by legacyMediaStore before each test; its paths list is what assertWallpaperChooser
     * reads.
     */
    LegacyMediaStore media;

    /** MediaStore as it is for this app's target SDK 28 (legacy storage: _data may be written). */
    public static class LegacyMediaStore extends ContentProvider {
        /**
         * Registered paths in insertion order; a path's row id is its index plus one.
         */
        final List<String> paths = new ArrayList<>();
        @Override public boolean onCreate() { return true; }
        /**
         * Looks up the first selection argument as a path and returns a one-column cursor holding
         * its id, or an empty cursor if it was never inserted. Projection, selection text and sort
         * order are ignored.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] args, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media._ID});
            if (paths.contains(args[0])) c.addRow(new Object[]{paths.indexOf(args[0]) + 1});
            return c;
        }
        /**
         * Appends the DATA path and returns the base URI with the new list size as id, so ids
         * start at 1.
         */
        @Override public Uri insert(Uri u, ContentValues v) {
            paths.add(v.getAsString(MediaStore.Images.Media.DATA));
            return ContentUris.withAppendedId(u, paths.size());
        }
        @Override public String getType(Uri u) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void legacyMediaStore() {
        // Registering the fake under the real MediaStore authority makes the app's media inserts
        // land in media.paths.
        media = Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
    }

    /**
     * Polls up to 100 times, idling the main looper and then sleeping 30 ms (about three seconds
     * in all), and fails if the condition still does not hold.
     */
    static void await(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        assertTrue(done.getAsBoolean());
    }

    byte[] asset(String file) throws Exception {
        try (InputStream in = app.getAssets().open(DIR + file)) {
            return in.readAllBytes();
        }
    }

    /**
     * Waits for the image to load, then requires the shown bitmap to equal the asset decoded here.
     */
    void assertPhoto(ImageView view, String file) throws Exception {
        await(() -> view.getDrawable() != null);
        byte[] bytes = asset(file);
        assertTrue(file, ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeByteArray(bytes, 0, bytes.length)));
    }

    /**
     * Launches the gallery and waits for one child per file, so every thumbnail exists before
     * tests read children by position.
     */
    RecyclerView grid() throws Exception {
        Gallery97886 a = Robolectric.buildActivity(Gallery97886.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        RecyclerView grid = a.findViewById(R.id.recycler);
        await(() -> grid.getChildCount() == FILES.length);
        return grid;
    }

    /**
     * Asks the pager's adapter for the fragment at position i and returns its view, so a page can
     * be read without swiping to it.
     */
    static View page(Activity a, int i) {
        ViewPager pager = a.findViewById(R.id.pager);
        return ((Fragment) pager.getAdapter().instantiateItem(pager, i)).getView();
    }

    /**
     * The detail screen reads its start page from the index_position extra.
     */
    static ActivityController<Gallery97886_Content> detail(int index) {
        return Robolectric.buildActivity(Gallery97886_Content.class, new Intent().putExtra("index_position", index)).setup();
    }

    /**
     * A dynamic proxy forwards Menu calls to a RoboMenu. Methods declared on ContextMenu itself,
     * such as the header setters, get the proxy back, so chained calls keep working.
     */
    static MenuItem contextItem(RecyclerView grid, int position, int group) {
        RoboMenu menu = new RoboMenu(grid.getContext());
        ContextMenu proxy = (ContextMenu) Proxy.newProxyInstance(ContextMenu.class.getClassLoader(), new Class<?>[]{ContextMenu.class},
                (p, m, args) -> m.getDeclaringClass() == ContextMenu.class ? p : m.invoke(menu, args));
        // The view holder builds the menu, so its listener is called directly instead of
        // long-pressing the grid.
        View item = grid.getChildAt(position);
        ((View.OnCreateContextMenuListener) grid.getChildViewHolder(item)).onCreateContextMenu(proxy, item, null);
        // The loop has no bound and returns the first item in the requested group, so that group
        // must exist.
        for (int i = 0; ; i++) {
            if (menu.getItem(i).getGroupId() == group) return menu.getItem(i);
        }
    }

    /**
     * Takes the next started activity, requires it to be a chooser, and returns the wrapped intent
     * after checking its action.
     */
    Intent chooserTarget(Activity a, String action) {
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, target.getAction());
        return target;
    }

    /**
     * Checks that the chooser wraps an ATTACH_DATA image intent. Its id, looked up in the fake
     * media store, must point at the exported file under Pictures/Tiger Wallpapers, and that
     * file's bytes must equal the asset.
     */
    void assertWallpaperChooser(Activity a, String exported, String file) throws Exception {
        Intent target = chooserTarget(a, Intent.ACTION_ATTACH_DATA);
        assertEquals("image/*", target.getType());
        File out = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Tiger Wallpapers/" + exported);
        assertEquals(out.getAbsolutePath(), media.paths.get((int) ContentUris.parseId(target.getData()) - 1));
        assertArrayEquals(asset(file), Files.readAllBytes(out.toPath()));
    }

    /**
     * The grant is made in the shadow first, so checks made while handling the result see it; then
     * the result is delivered as the system would.
     */
    void grant(Activity a, int code) {
        shadowOf(app).grantPermissions(WRITE);
        a.onRequestPermissionsResult(code, new String[]{WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    @Test
    public void gridShowsSquareThumbnailsAndOpensTappedPhoto() throws Exception {
        RecyclerView grid = grid();
        for (int i = 0; i < FILES.length; i++) {
            ImageView thumb = grid.getChildAt(i).findViewById(R.id.thumbnail);
            // A positive width equal to the height means each thumbnail is sized square at
            // runtime.
            assertTrue(thumb.getLayoutParams().width > 0);
            assertEquals(thumb.getLayoutParams().width, thumb.getLayoutParams().height);
            assertPhoto(thumb, FILES[i]);
        }

        // Tapping the third cell must open the detail screen at index 2.
        grid.getChildAt(2).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Gallery97886_Content.class.getName(), open.getComponent().getClassName());
        assertEquals(2, open.getIntExtra("index_position", -1));

        Activity detail = Robolectric.buildActivity(Gallery97886_Content.class, open).setup().get();
        ViewPager pager = detail.findViewById(R.id.pager);
        assertEquals(2, pager.getCurrentItem());
        View page = page(detail, 2);
        assertEquals("River", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("A tiger by the river", ((TextView) page.findViewById(R.id.caption)).getText().toString());
        assertPhoto(page.findViewById(R.id.photo), FILES[2]);

        // Swiping to page 3 and idling lets the pager create that page before it is read.
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        page = page(detail, 3);
        assertEquals("Night", ((TextView) page.findViewById(R.id.title)).getText().toString());
        assertEquals("A tiger at night", ((TextView) page.findViewById(R.id.caption)).getText().toString());
        assertPhoto(page.findViewById(R.id.photo), FILES[3]);
    }

    /**
     * Checks the caption panel's visibility on each listed page.
     */
    static void assertCaptions(Activity a, int visibility, int... pages) {
        for (int i : pages) {
            assertEquals("page " + i, visibility, page(a, i).findViewById(R.id.caption_panel).getVisibility());
        }
    }

    @Test
    public void captionsToggleOnLivePagesAndSurviveRecreate() throws Exception {
        ActivityController<Gallery97886_Content> controller = detail(1);
        Activity a = controller.get();
        assertCaptions(a, View.VISIBLE, 0, 1, 2);
        shadowOf(a).clickMenuItem(R.id.captions);
        assertCaptions(a, View.GONE, 0, 1, 2);
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertCaptions(a, View.GONE, 2, 3);

        a = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertCaptions(a, View.GONE, 2, 3);
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertCaptions(a, View.GONE, 0, 1);
        shadowOf(a).clickMenuItem(R.id.captions);
        assertCaptions(a, View.VISIBLE, 0, 1);
    }

    @Test
    public void setAsWallpaperFromDetail() throws Exception {
        Activity a = detail(2).get();
        ShadowActivity shadow = shadowOf(a);
        shadow.clickMenuItem(R.id.set_as_wallpaper);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // Request code 2 is what grant must echo back for the pending action to resume.
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[]{WRITE}, request.requestedPermissions);
        // Without a rationale the permission is requested directly, with no dialog and no chooser.
        assertNull(ShadowDialog.getLatestDialog());
        assertNotEquals(Intent.ACTION_CHOOSER, shadow.getNextStartedActivity().getAction());

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        shadow.clickMenuItem(R.id.set_as_wallpaper);
        // When a rationale is wanted, clicking shows a dialog instead of requesting again; only
        // its positive button re-requests.
        assertSame(request, shadow.getLastRequestedPermission());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(request, shadow.getLastRequestedPermission());
        assertEquals(2, shadow.getLastRequestedPermission().requestCode);

        grant(a, 2);
        // Granting resumes the pending action, which exports the photo and offers it through the
        // chooser.
        assertWallpaperChooser(a, "wallpaper.jpg", FILES[2]);
        a.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // A wallpaper-changed broadcast after the chooser path shows no toast.
        assertEquals(0, ShadowToast.shownToastCount());

        shadow.clickMenuItem(R.id.set_as_wallpaper);
        // The second export takes a new name instead of overwriting the first.
        assertWallpaperChooser(a, "wallpaper1.jpg", FILES[2]);

        // checkActivities makes Robolectric fail startActivity for intents that nothing resolves.
        // The chooser then cannot launch, and the app sets the wallpaper through WallpaperManager
        // itself.
        shadowOf(app).checkActivities(true);
        shadow.clickMenuItem(R.id.set_as_wallpaper);
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        a.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // Only this direct path shows the success toast, and a second broadcast does not add
        // another.
        assertEquals(app.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
        a.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void setAsWallpaperFromGridLongPress() throws Exception {
        RecyclerView grid = grid();
        Activity a = (Activity) grid.getContext();
        // Group 1 on the second cell asks for the same permission with code 2 and starts no
        // chooser until it is granted.
        assertTrue(a.onContextItemSelected(contextItem(grid, 1, 1)));
        assertEquals(2, shadowOf(a).getLastRequestedPermission().requestCode);
        assertNotEquals(Intent.ACTION_CHOOSER, shadowOf(a).getNextStartedActivity().getAction());

        grant(a, 2);
        assertWallpaperChooser(a, "wallpaper.jpg", FILES[1]);
    }

    @Test
    public void shareFromDetailCopiesPhotoForFileProvider() throws Exception {
        // Sharing from detail must copy the photo into the app's files dir and hand it out through
        // the app's provider; the copy's name is the URI's last segment.
        Activity a = detail(3).get();
        shadowOf(a).clickMenuItem(R.id.share);
        Intent share = chooserTarget(a, Intent.ACTION_SEND);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("tiger.wallpapers.queruhd.provider", uri.getAuthority());
        assertArrayEquals(asset(FILES[3]), Files.readAllBytes(new File(app.getFilesDir(), uri.getLastPathSegment()).toPath()));

        File files = app.getFilesDir();
        for (File copy : files.listFiles()) copy.delete();
        // Replacing the files dir with a plain file makes the copy fail, so sharing must then
        // start nothing.
        assertTrue(files.delete() && files.createNewFile());
        shadowOf(a).clickMenuItem(R.id.share);
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void shareFromGridServesAssetThroughProvider() throws Exception {
        RecyclerView grid = grid();
        Activity a = (Activity) grid.getContext();
        // Group 3 on the third cell shares straight from the assets, without copying.
        assertTrue(a.onContextItemSelected(contextItem(grid, 2, 3)));
        Uri uri = chooserTarget(a, Intent.ACTION_SEND).getParcelableExtra(Intent.EXTRA_STREAM);
        // The asset path forms the URI path after the asset provider authority.
        assertEquals("content://tiger.wallpapers.queruhd.provider.FileAssetProvider/" + DIR + FILES[2], uri.toString());

        ContentResolver resolver = app.getContentResolver();
        byte[] bytes = asset(FILES[2]);
        assertEquals("image/jpeg", resolver.getType(uri));
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(FILES[2], c.getString(c.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)));
            assertEquals(bytes.length, c.getLong(c.getColumnIndexOrThrow(OpenableColumns.SIZE)));
            assertEquals("image/jpeg", c.getString(c.getColumnIndexOrThrow("mime_type")));
            // _data holds the file name.
            assertEquals(FILES[2], c.getString(c.getColumnIndexOrThrow("_data")));
        }
        // A missing asset still yields a row, but without a SIZE column.
        try (Cursor c = resolver.query(Uri.parse(uri.toString().replace(FILES[2], "missing.jpg")), null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(-1, c.getColumnIndex(OpenableColumns.SIZE));
        }
        // Opening the URI streams the asset bytes unchanged.
        try (InputStream in = resolver.openAssetFileDescriptor(uri, "r").createInputStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }
}
