/*
 * Shows a swipeable pager of bundled gallery photos, with captions the user can toggle and actions
 * to share the current photo or set it as wallpaper. Photo paths come from string-array resources
 * prefixed with the gallery asset folder; the adapter builds one viewer fragment per page and
 * keeps weak references to them so a caption change can reach every live page. Sharing copies the
 * asset into app-private storage and hands it out through a file provider. Setting a wallpaper
 * first checks storage write permission, then copies the asset into the public Pictures folder,
 * registers it with the media store and offers an attach-data chooser, using WallpaperManager
 * directly when no chooser can run. A wallpaper-changed receiver shows a success toast only while
 * a direct set is pending.
 */
package tiger.wallpapers.queruhd;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery97886_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Shared by every instance of this activity; used only to decide whether up navigation is
     * offered.
     */
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    int selectedIndex = -1;
    /**
     * When true, onCreate jumps to the page given by the launching intent's index_position extra.
     */
    private boolean useIntentIndex = true;
    /**
     * Fixed when the activity is constructed; gates the wallpaper option and context entries as
     * well as both wallpaper methods.
     */
    private boolean wallpaperEnabled = !BuildFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;
    private boolean captionsAvailable = true;
    /**
     * Registered in onCreate and unregistered in onDestroy; it reacts only while wallpaperPending
     * is set.
     */
    private final BroadcastReceiver wallpaperSetReceiver = new WallpaperSetReceiver();
    /**
     * Set to 2 by ensureStoragePermission and read later by the rationale dialog's listener, so
     * both request paths report the same code to onRequestPermissionsResult.
     */
    private int permissionRequestCode;
    /**
     * True only from the start of a direct WallpaperManager set until the next wallpaper-changed
     * broadcast, or until that set fails.
     */
    private boolean wallpaperPending = false;
    /**
     * Starts from captionsAvailable, then onCreate and onRestoreInstanceState replace it with the
     * saved CaptionState value when there is one.
     */
    private boolean captionsVisible = captionsAvailable;
    /**
     * Null until onCreate fetches the shared instance; every fragment the adapter creates receives
     * it, so pages are only built after onCreate has run.
     */
    private CaptionPreferences imageLoader = null;
    
    @Override
    protected String getActivityTitleForAnalytics() {
        return this.getString(R.string.Gallery97886_activity_title);
    }
    
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }
    
    @Override
    public String[] getParentClassNamesArray() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }
    
    @Override
    protected boolean isParentReachable() {
        // Up navigation is offered only when the helper allows it for the material style.
        return navigationHelper.canNavigateUp(this, "material");
    }
    
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }
    
    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }
    
    @Override
    protected int getDetailOverridesResId() {
        // Swaps each unpinned detail style for its pinned counterpart and keeps the with-image or
        // no-image choice; any other style passes through unchanged.
        int oldDetails = super.getDetailOverridesResId();
        
        if (oldDetails == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (oldDetails == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        else {
            return oldDetails;
        }
    }
    
    /**
     * Page count is the length of the photo file array. fragmentCache maps a position to a weak
     * reference to the last fragment instantiated there, so the caption toggle can reach pages
     * without keeping them alive.
     */
    public class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();
        
        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Reads the three parallel arrays on every call; index i must be valid in all three,
            // so the title and caption arrays must be at least as long as the file array.
            Resources res = getResources();
            
            if (res != null) {
                String[] photo_file_array = res.getStringArray(R.array.Gallery97886_photo_files);
                String[] photo_title_array = res.getStringArray(R.array.Gallery97886_photo_titles);
                String[] photo_description_array = res.getStringArray(R.array.Gallery97886_photo_captions);
                
                if (photo_file_array != null && photo_title_array != null && photo_description_array != null) {
                    // For example, a file entry tiger1.jpg at position i becomes the asset path
                    // Gallery97886/gallery_0/tiger1.jpg.
                    return PhotoViewerFragment.newInstance("Gallery97886/gallery_0/" + photo_file_array[i], photo_title_array[i], photo_description_array[i], captionsVisible, imageLoader);
                }
            }
            
            return null;
        }

        @Override
        public int getCount() {
            // Re-reads the resource array on every call, including once per pass of the caption
            // loop in onOptionsItemSelected.
            return getResources().getStringArray(R.array.Gallery97886_photo_files).length;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Clears the weak reference but keeps its map entry, so a later lookup for this
            // position yields null until instantiateItem stores a new one.
            WeakReference<Fragment> weakReference = fragmentCache.get(position);
            
            if (weakReference != null) {
                weakReference.clear();
            }
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment the manager already holds when there is one, so
            // this runs both for new pages and for lookups from updateFragmentCaptions; the cast
            // relies on getItem returning PhotoViewerFragment.
            Object object = super.instantiateItem(container, position);
            
            if (object != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) object;
                WeakReference<Fragment> weakReference = fragmentCache.get(position);
                
                if (weakReference != null) {
                    // The old reference for this position is cleared before the new one replaces
                    // it.
                    weakReference.clear();
                }
                
                fragmentCache.put(position, new WeakReference<Fragment>(fragment));
            }
            
            return object;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final int index = pager.getCurrentItem();
    
        if (index != -1) {
            // The group id chooses the action and matches the groups added in onCreateContextMenu:
            // 1 sets the wallpaper, 3 shares, 2 is consumed with no action, and any other group
            // goes to the superclass.
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        // The wallpaper is set through the permission check, which calls
                        // setWallpaper at once when write access is already granted.
                        ensureStoragePermission();
                    }
                    
                    break;
                case 2:
                    break;
                case 3:
                    if (shareEnabled) {
                        Intent intent = createShareChooser(index);
                        
                        if (intent != null) {
                            // A null chooser means sharing produced no intent, so nothing is
                            // started.
                            startActivity(intent);
                        }
                    }
                    
                    break;
                default:
                    return super.onContextItemSelected(item);
            }

            return true;
        }
        else {
            return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery97886_activity_title);
        // A saved state wins over the default, and a saved bundle that lacks the key yields true.
        captionsVisible = savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : captionsAvailable;
        imageLoader = CaptionPreferences.getInstance(this);
        IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // The receiver stays registered until onDestroy, so a broadcast that arrives while the
        // activity is in the background still ends the pending state.
        registerReceiver(wallpaperSetReceiver, wallpaperFilter);
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);
        // Puts 16 dp between pages, converted to pixels for the current density; at density 2.0
        // that is 32 px.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, getResources().getDisplayMetrics()));
        // The adapter is attached before the intent index is applied, because setCurrentItem needs
        // a page count.
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);
        
        if (useIntentIndex) {
            int selectItem = -1;
            Bundle extras = getIntent().getExtras();
            
            if (extras != null) {
                selectItem = extras.getInt("index_position", -1);
            }
            
            // A missing extra or a value of -1 leaves the pager on its first page; a valid index
            // is shown without the scroll animation.
            if (selectItem != -1) {
                pager.setCurrentItem(selectItem, false);
            }
        }
    
        // The same banner request is repeated in onDelayedAdLoad.
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSettings.Placement.CONTENT);
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        
        if (wallpaperEnabled) {
            // Group ids here are what onContextItemSelected switches on; every item id is 0.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem shareItem;
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        
        if (menu != null) {
            // The captions and wallpaper items come from the inflated menu and are removed when
            // their feature is off.
            if (!captionsAvailable) {
                menu.removeItem(R.id.captions);
            }
            
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        
        if (shareEnabled) {
            // The share item is added in code with the R.id.share id so onOptionsItemSelected can
            // match it, and it is always shown in the toolbar.
            shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
    
        AdManager.loadBanner(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdSettings.Placement.CONTENT);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(wallpaperSetReceiver);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        
        if (itemId == R.id.captions) {
            captionsVisible = !captionsVisible;
            int currentPosition = pager.getCurrentItem();
            // Only the current page is updated with the handle flag set to true; the other pages
            // are updated with false in the loop below.
            updateFragmentCaptions(currentPosition, captionsVisible, true);
            
            // Pages whose fragment was destroyed or collected are skipped; getItem gives them the
            // current captionsVisible when it rebuilds them.
            for (int i = 0; i < pagerAdapter.getCount(); ++i) {
                Fragment cached = null;
                WeakReference<Fragment> weakReference = pagerAdapter.fragmentCache.get(i);
                
                if (weakReference != null) {
                    cached = weakReference.get();
                }
                
                PhotoViewerFragment fragment = (PhotoViewerFragment) cached;
                
                if (i != currentPosition && fragment != null) {
                    fragment.setCaptionsVisible(captionsVisible, false);
                }
            }
        }
        else if (itemId == R.id.share) {
            // createShareChooser returns null when copying the asset fails, as in the context menu.
            Intent intent = createShareChooser(pager.getCurrentItem());

            if (intent != null) {
                startActivity(intent);
            }
        }
        else if (itemId == R.id.set_as_wallpaper) {
            // Reached only when the wallpaper feature is on, because onCreateOptionsMenu removes
            // this item otherwise.
            ensureStoragePermission();
        }
        else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a swipe, both the page being left and the page coming in are updated;
        // updateFragmentCaptions ignores position + 1 when it passes the last page.
        updateFragmentCaptions(position, captionsVisible, false);
        updateFragmentCaptions(position + 1, captionsVisible, false);
    }

    @Override
    public void onPageSelected(int position) {
        pager.cachedPhoto = null;
        updateFragmentCaptions(position, captionsVisible, false);
    }

    @Override
    public void onPageScrollStateChanged(int index) {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 2 is the storage request from ensureStoragePermission. A grant sets the
            // wallpaper for the page that is current when the result arrives; a denial or an empty
            // result does nothing.
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setWallpaper(pager.getCurrentItem());
                }
            
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Read here as well as in onCreate, and both default to true when the key is missing.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
        if (outState != null) {
            // Stored under the CaptionState key that onCreate and onRestoreInstanceState read
            // back.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
    
    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }
    
    private void ensureStoragePermission() {
        // There are three outcomes. If access is already granted, the wallpaper is set at once. If
        // the platform asks for a rationale, a dialog is shown and only its OK button requests the
        // permission. Otherwise the permission is requested directly. Both requests end in
        // onRequestPermissionsResult.
        permissionRequestCode = 2;
        
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionRationale(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Uses the stored field because this listener runs later, after
                                // ensureStoragePermission has returned.
                                ActivityCompat.requestPermissions(Gallery97886_Content.this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                });
            }
            else {
                ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
            }
        }
        else {
            setWallpaper(pager.getCurrentItem());
        }
    }
    
    private void updateFragmentCaptions(int pos, boolean captionsVisible, boolean updateHandle) {
        // Out-of-range positions are ignored, for example position + 1 on the last page.
        // instantiateItem returns the fragment the manager holds or builds one through getItem,
        // and it refreshes the weak cache either way.
        if (pos >= 0 && pos < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, pos);
            
            if (fragment != null) {
                fragment.setCaptionsVisible(captionsVisible, updateHandle);
            }
        }
    }
    
    private static void copyAssetToFile(AssetFileDescriptor input, File to) throws IOException {
        InputStream in = null;
        OutputStream out = null;
    
        try {
            // Copies in 8 KB chunks until read returns -1; read and write errors are printed and
            // rethrown to the caller.
            byte[] buffer = new byte[8 * 1024];
            int bytesRead;
            in = new BufferedInputStream(input.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(to));

            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            // A failure while closing is also printed and rethrown.
            try {
                if (in != null) {
                    in.close();
                }
            
                if (out != null) {
                    out.close();
                }
            }
            catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }
    
    private void showPermissionRationale(String message, DialogInterface.OnClickListener listener) {
        // One listener handles both buttons and switches on which button was pressed.
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
    }
    
    /**
     * Copies the asset into the app's private files directory under a name made of the current
     * millisecond count plus the asset's extension, such as the count followed by .jpg. It then
     * shares that copy through the provider registered at the package name plus .provider and
     * grants the receiving app read access.
     */
    private Intent buildShareIntent(int index) {
        if (shareEnabled) {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            String filename = getPhotoPath(index);
            
            if (filename != "") {
                String ext = filename.substring(filename.lastIndexOf("."));
                String shareFileLabel = String.valueOf(System.currentTimeMillis()) + ext;
                File f = new File(getFilesDir(), shareFileLabel);
                
                InputStream is = null;
                FileOutputStream fos = null;

                try {
                    is = getAssets().open(filename);
                    byte[] buffer = new byte[1024];
                    fos = new FileOutputStream(f);
                    int bytesread = 0;
    
                    // Reads 1 KB at a time; the loop stops at the first read that returns 0 or -1.
                    while ((bytesread = is.read(buffer, 0, 1024)) > 0) {
                        fos.write(buffer, 0, bytesread);
                    }
    
                    // Closing before the URI is built makes the copy complete; the finally block
                    // closes both streams again.
                    fos.close();
                    is.close();
                    Uri fileUri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider", f);
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                    return shareIntent;
                }
                catch (Exception e) {
                    // Any failure, including one from the file provider, yields null, and callers
                    // then start nothing.
                    return null;
                }
                finally {
                    try {
                        if (is != null) {
                            is.close();
                        }

                        if (fos != null) {
                            fos.close();
                        }
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        
        return null;
    }
    
    /**
     * Wraps the share intent in a titled chooser; the result is null when sharing is off or the
     * copy failed.
     */
    private Intent createShareChooser(int position) {
        if (shareEnabled) {
            Intent shareIntent = buildShareIntent(position);
            
            if (shareIntent != null) {
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        
        return null;
    }
    
    private String getPhotoPath(int position) {
        String[] photosArray = getResources().getStringArray(R.array.Gallery97886_photo_files);
        
        // An out-of-range position yields an empty string instead of a path, for example position
        // 5 with a three-entry array.
        if (position >= 0 && position < photosArray.length && photosArray[position] != "") {
            return "Gallery97886/gallery_0/" + photosArray[position];
        }
        else {
            return "";
        }
    }
    
    /**
     * Acts only while wallpaperPending is set, so wallpaper changes from other sources or from the
     * chooser path show no toast; clearing the flag limits the toast to one per direct set.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
    
    private Uri saveToPictures(int index, boolean isWallpaper) {
        String path = getPhotoPath(index);
        
        if (path != "") {
            Uri assetUri = Uri.parse(path);
    
            if (assetUri != null) {
                String name = assetUri.getLastPathSegment();
                int extpos = name.lastIndexOf(".");
                String ext = name.substring(extpos);
                
                if (isWallpaper) {
                    if (name == null || "".equals(name)) {
                        name = "wallpaper";
                        ext = ".jpg";
                    }
                    else {
                        extpos = name.lastIndexOf(".");
                        ext = name.substring(extpos);
    
                        // Special case for the default label
                        name = "wallpaper";
                    }
                }
                else {
                    if (name == null || "".equals(name)) {
                        name = "image";
                        ext = ".jpg";
                    }
                }
                
                File outputDir;
                
                // FROYO and later ask the platform for the public Pictures directory; older
                // versions build the same path under external storage by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    outputDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Tiger Wallpapers");
                }
                else {
                    outputDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Tiger Wallpapers");
                }
                
                if (!outputDir.exists()) {
                    // The folder is created on first use, and later saves reuse it.
                    outputDir.mkdirs();
                }
                
                String filePath = null;

                if (outputDir != null) {
                    filePath = outputDir.getAbsolutePath();
                }
    
                if (filePath != null) {
                    filePath = uniqueFilePath(filePath, name, ext);
                }
                
                Uri fileUri = null;
    
                if (filePath != null) {
                    fileUri = Uri.parse(filePath);
                }
    
                if (fileUri != null) {
                    File file = new File(fileUri.getPath());
                    
                    if (file != null) {
                        try {
                            // If the copy fails, the error is logged and null is returned.
                            copyAssetToFile(getResources().getAssets().openFd(path), file);
                            
                            // Asks the media scanner to index the new file; getMediaStoreUri
                            // inserts a row itself if the scanner has not added one yet.
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                        }
                        catch (IOException e) {
                            e.printStackTrace();
                            fileUri = null;
                        }
                    }
                }
                
                return fileUri;
            }
        }
        
        return null;
    }
    
    private static String uniqueFilePath(String dirPath, String baseName, String ext) {
        String fileName = baseName + ext;
        int suffix = 0;
        File candidate = new File(dirPath, fileName);
    
        while (candidate.exists()) {
            suffix += 1;
            fileName = String.format("%s%s%s", baseName, suffix, ext);
            candidate = new File(dirPath, fileName);
        }
    
        return "file://" + dirPath + File.separator + fileName;
    }
    
    /**
     * Looks up the image row whose _data column equals the file's absolute path and builds a
     * content URI from its id. If no row matches and the file exists, it inserts a row holding
     * just that path. The result is null when no row matches and the file is missing.
     */
    private static Uri getMediaStoreUri(Context context, File file) {
        Uri contentUri = null;
        String filePath = file.getAbsolutePath();
    
        Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, "_data=? ", new String[] { filePath }, null);
    
        if (c != null && c.moveToFirst()) {
            int id = c.getInt(c.getColumnIndex(MediaStore.MediaColumns._ID));
        
            contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        }
        else {
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                
                contentUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
    
        if (c != null) {
            c.close();
        }
    
        return contentUri;
    }
    
    /**
     * Gingerbread and later, or any platform where WallpaperCompat reports chooser support, go
     * through the chooser. Otherwise the asset stream goes straight to WallpaperManager.
     */
    private void setWallpaper(int index) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperCompat.isChooserSupported()) {
                setWallpaperViaChooser(index);
            }
            else {
                // Older platforms set the wallpaper directly from the asset
                String imagePath = getPhotoPath(index);
                
                if (imagePath != "") {
                    InputStream source = null;

                    try {
                        // Set before the call so the broadcast after a successful set finds it
                        // true; it is reset on failure so a later unrelated change shows no toast.
                        wallpaperPending = true;
                        source = getResources().getAssets().open(imagePath);
                        WallpaperManager wm = WallpaperManager.getInstance(this);
                        wm.setStream(source);
                        getActivityTitleForAnalytics();
                    }
                    catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                    finally {
                        if (source != null) {
                            try {
                                source.close();
                            }
                            catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Saves a copy to Pictures, resolves a media-store content URI for it, and starts an
     * ACTION_ATTACH_DATA chooser with read and write grants. A failed copy shows the failure
     * toast, while a null media-store URI ends with nothing shown.
     */
    private void setWallpaperViaChooser(int index) {
        if (wallpaperEnabled) {
            String imagePath = getPhotoPath(index);
            
            if (imagePath != "") {
                // saveToPictures returns null when the copy fails.
                Uri assetUri = saveToPictures(index, wallpaperEnabled);

                if (assetUri == null) {
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    return;
                }

                File file = new File(assetUri.getPath());
                Uri uri = getMediaStoreUri(this, file);
                
                if (uri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(uri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
        
                    try {
                        startActivity(chooser);
                    }
                    catch (ActivityNotFoundException e) {
                        // If no activity can handle the chooser, WallpaperCompat's fallback opens
                        // when one exists; otherwise the asset is set directly, as in
                        // setWallpaper's older-platform branch.
                        if (WallpaperCompat.hasFallback()) {
                            WallpaperCompat.openFallback(this);
                        }
                        else {
                            try {
                                if (imagePath != "") {
                                    InputStream source = null;

                                    try {
                                        wallpaperPending = true;
                                        source = getResources().getAssets().open(imagePath);
                                        WallpaperManager wm = WallpaperManager.getInstance(this);
                                        wm.setStream(source);
                                        getActivityTitleForAnalytics();
                                    }
                                    catch (IOException failed) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                    finally {
                                        if (source != null) {
                                            try {
                                                source.close();
                                            }
                                            catch (IOException closeFailed) {
                                                closeFailed.printStackTrace();
                                            }
                                        }
                                    }
                                }
                            }
                            catch (NullPointerException ignored) {

                            }
                        }
                    }
                }
            }
        }
    }
}
