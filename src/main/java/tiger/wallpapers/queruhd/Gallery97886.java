package tiger.wallpapers.queruhd;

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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The Photo Index Activity displays the thumbnails for the available wallpapers.
 */
public class Gallery97886 extends AndromoActivity implements IndexListener {
	
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    private static final boolean wallpaperEnabled = ! BuildFlags.isWallpaperDisabled();
    private static final boolean shareEnabled = true;
    int pendingAction;

    private static final AndromoActivity.ThemeHelper themeHelper = new AndromoActivity.ThemeHelper();
    
    /**
     * A flag to indicate whether we are expecting a WALLPAPER_CHANGED broadcast or not
     */
    private boolean wallpaperPending = false;
    
    /**
     * The BroadcastReceiver which will receive updates when the Wallpaper changes
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
    
    /**
     * The ID of the category that is associated with this activity. If it is not set yet, it is looked up via
     * {@link CategoryHelper}.
     */
    int categoryId = -1;
    
    private int lastIndex = -1;
    private static final int ACTION_SET_WALLPAPER = 2;
    private int pendingPosition;

    /**
     * Context menu group ids for the photo actions
     */
    private static final int GROUP_SET_WALLPAPER = 1;
    private static final int GROUP_SHARE = 3;

    /**
     * Layout types
     */
    private static final int LAYOUT_LIST = 0;
    private static final int LAYOUT_GRID = 1;
    
    Gallery97886.PhotoAdapter adapter;
    
    /**
     * The width of a column (i.e. a thumbnail), in pxs
     */
    private int columnWidth = 0;

    /**
     * The number of columns per row
     */
    private int columnCount = 0;

    /**
     * The layout type that should be used ({@link #LAYOUT_GRID} or {@link #LAYOUT_LIST})
     */
    private int layoutType = LAYOUT_GRID;

    /**
     * A BroadcastReceiver class that is notified when the wallpaper changes so that we can display a toast informing
     * the user that the wallpaper was successfully changed to the selected image.
     */
    final class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
        	// A toast is shown only for changes this activity started. Clearing the flag limits it
        	// to one toast per set.
        	if(Gallery97886.this.wallpaperPending) {
        		Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
        		wallpaperPending = false;
        	}
        }
    };
    
    /**
     * Exports an image to the real filesystem so that external applications can access it.
     * 
     * This method will create a copy of a file from the assets directory (which is only accessible by this
     * application) to the SD card, which is world-readable.
     * 
     * @param index The index of the image to export
     * @param toWallpaper Whether the exported image is going to the Wallpaper application or not
     * @return A Uri to the exported image, or <code>null</code> if the copy failed. Note that the return value will always have the <b>file://</b> scheme!
     */
    private Uri exportImageToPictures(int index, boolean toWallpaper) {
    	String photoPath = getPhotoPath(index);
    	Uri resultUri = null;
    	
    	if(photoPath != "") {
    		File newFile = null, asset = null;
    		String fileName = null, extension = null;
        	Uri assetUri = Uri.parse(photoPath);
        	
        	if(assetUri != null) {
        		// If we're exporting to wallpaper, use a generic file name (since it won't really be important)
        		fileName = assetUri.getLastPathSegment();
        		// The extension keeps its leading dot, so "tiger.png" gives ".png", which matches
        		// what uniqueFilePath expects.
        		extension = fileName.substring(fileName.lastIndexOf("."));
        		
        		// Wallpaper exports all share the base name "wallpaper" and keep the source
        		// extension, so repeated sets produce wallpaper.jpg, wallpaper1.jpg and so on.
        		if(toWallpaper) {
    	    		if(fileName == null || "".equals(fileName)) {
    	    			fileName = "wallpaper";
    	    			extension = ".jpg";
    	    		} else {
                		extension = fileName.substring(fileName.lastIndexOf("."));
                		fileName = "wallpaper";
    	    		}
        		} else {
    	    		if(fileName == null || "".equals(fileName)) {
    	    			fileName = "image";
    	    			extension = ".jpg";
    	    		}
        		}
        		
        		String exportPath = null;
        		File exportDirectory = null;
                
                // From API 8 on, the public Pictures directory is used. Earlier versions build the
                // same location under external storage by hand.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                	exportDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Tiger Wallpapers");
                } else {
            		exportDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Tiger Wallpapers");
                }
                
                if(! exportDirectory.exists()) {
                	// The directory is created together with any missing parents before a unique
                	// name is picked inside it.
                	exportDirectory.mkdirs();
                }
                
                if(exportDirectory != null) {
                	exportPath = exportDirectory.getAbsolutePath();
                	
                	if(exportPath != null) {
                		exportPath = uniqueFilePath(exportPath, fileName, extension);
                	}
                }
	            
	            if(exportPath != null) {
	            	resultUri = Uri.parse(exportPath);
					
					if(resultUri != null) {
						newFile = new File(resultUri.getPath());
					}
	            }
                
                if(newFile != null) {
                	try {
						copyAsset(getResources().getAssets().openFd(photoPath), newFile);
						
						// Now that we've copied a file into the public directories, fire off an Intent to notify any applications
						// (such as the Android Gallery) that the directory has changed.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, resultUri));
					} catch (IOException e) {
						e.printStackTrace();
						resultUri = null;
					}
                }
        	}
    	}
    	
    	return resultUri;
    }
    
    /**
     * A helper method to locate a Uri to a file, via the MediaStore ContentProvider. If the file is not yet known to
     * the MediaStore but exists, it is inserted.
     * 
     * @param context A Context object, required in order to perform a query of the Content Provider database
     * @param targetFile A file that should be found in the content provider database
     * @return The content:// Uri for the targetFile that was found in the MediaProvider, or <code>null</code> if it
     *         was not found
     */
    private static Uri findMediaUri(Context context, File targetFile) {
    	String targetPath = targetFile.getAbsolutePath();
        Uri targetUri = null;
        // The lookup matches the MediaStore DATA column against the absolute path. Only the first
        // matching row's _ID is used.
        Cursor cr = context.getContentResolver().query(
        		Media.EXTERNAL_CONTENT_URI, new String[]{ Media._ID }, Media.DATA + "=? ",
        		new String[] {targetPath}, null);

        if (cr != null && cr.moveToFirst()) {
            int id = cr.getInt(cr.getColumnIndex(Media._ID));
            targetUri = Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else if (targetFile.exists()){
            ContentValues values = new ContentValues();
            values.put(Media.DATA, targetPath);
            targetUri = context.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
        }
        
        if (cr != null) {
            cr.close();
        }
        
        return targetUri;
    }

    /**
     * Given a destination directory, file name, and extension, this method will find a file that doesn't
     * already exist by using an incremental index.
     * 
     * For example, if <code>export.jpg</code> already exists, the sequence of files would be:
     * <ol>
     * <li>export.jpg</li>
     * <li>export1.jpg</li>
     * <li>export2.jpg</li>
     * <li>export3.jpg</li>
     * <li>export4.jpg</li>
     * <li>…</li>
     * </ol>
     * 
     * @param path The absolute path to the directory where the file should reside (must not have a trailing slash)
     * @param filename The name of the file, without its extension
     * @param extension The extension for the file, including the leading dot
     * @return An absolute path (with the non-standard <b>file://</b> scheme) to the next unique filename
     */
    private static String uniqueFilePath(String path, String filename, String extension) {
        String candidate = filename + extension;
        File newFile = new File(path, candidate);
        int i = 0;
        // This finds the first free name. With wallpaper.jpg and wallpaper1.jpg present, the
        // result is wallpaper2.jpg. Existing files are never overwritten.
        while (newFile.exists()) {
            i++;
            candidate = filename + i + extension;
            newFile = new File(path, candidate);
        }
        
        path = "file://" + path + File.separator + candidate;
        return path;
    }
    
    /**
     * A helper method that will dump the content of an AssetFileDescriptor into a useable file on the filesystem
     * 
     * @param src The source file (i.e. the one contained within the apk's assets directory)
     * @param target The target file, on the filesystem, which should be created containing the content of <code>src</code>
     * @throws IOException If anything goes wrong with file operations. As much of the state as possible is cleaned
     *         up, but in general, this means that the file copy was never able to occur.
     */
    private static void copyAsset(AssetFileDescriptor src, File target) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new BufferedInputStream(src.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(target));

            // The copy uses an 8 KB buffer. The finally block closes whichever streams were
            // opened, whether or not the copy succeeded.
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }
	
	/**
	 * Gets the path to the photo associated with the given index.
	 * @param index The zero-based index of the desired photo item
	 * @return The asset path to the photo, or the empty string if the path couldn't be determined
	 */
	private String getPhotoPath(int index) {
        Resources resources = getResources();
        // The index comes from an adapter position, so it must lie within this array's bounds.
        String[] photoFiles = resources.getStringArray(R.array.Gallery97886_photo_files);
        String photoFile = "";
        
        if(photoFiles[index] != "") {
        	photoFile = "Gallery97886/gallery_0/" + photoFiles[index];
        }
        
        return photoFile;
	}

	/**
	 * Sets the wallpaper version of the photo associated with the given index
	 * @param index The zero-based index of the desired photo item
	 */
	private void setWallpaper(int index) {
		if(wallpaperEnabled) {
			// Direct setting is used only on pre-Gingerbread devices without chooser support.
			// Every other device gets the chooser, which exports the file first.
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperCompat.isChooserSupported()) {
				// Without chooser support, just trigger the wallpaper manager directly
				String photoPath = getPhotoPath(index);
				
				if(photoPath != "") {
					InputStream in = null;
	
					try {
						// The flag is raised before setStream so that the WALLPAPER_CHANGED
						// broadcast this causes is recognised as ours. It is lowered again if the
						// asset cannot be read.
						this.wallpaperPending = true;
						in = getResources().getAssets().open(photoPath);
						WallpaperManager.getInstance(this).setStream(in);
						getActivityTitleForAnalytics();
					} catch (IOException e) {
						this.wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					} finally {
						if(in != null) {
							try {
								in.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			} else {
				// Otherwise, display a chooser
				openWithChooser(index);
			}
		}
	}
	
	/**
	 * Displays a chooser for setting the given photo asset as wallpaper.
	 * @param index The zero-based index of the photo item
	 */
	private void openWithChooser(int index) {
		if(wallpaperEnabled) {
			String photoPath = getPhotoPath(index);
		
			if(photoPath != "") {
				Uri fullUri = exportImageToPictures(index, wallpaperEnabled);
				if(fullUri == null) {
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					return;
				}
				fullUri = findMediaUri(this, new File(fullUri.getPath()));
				
				if(fullUri != null) {
					Intent setAs = new Intent(Intent.ACTION_ATTACH_DATA);
					setAs.setDataAndType(fullUri, "image/*");
					setAs.putExtra("mimeType", "image/*");
					// These flags let the app picked in the chooser read and write the image
					// through the granted Uri.
					setAs.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					setAs.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					
					Intent intent = Intent.createChooser(setAs, getString(R.string.set_as_chooser_title));
					// The chooser is started as a new task.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getActivityTitleForAnalytics();
					
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						if(WallpaperCompat.hasFallback()) {
							// When no activity handles the chooser, a fallback provided by
							// WallpaperCompat is preferred over setting the wallpaper directly.
							WallpaperCompat.openFallback(this);
						} else {
							// If no activity can handle it, just try to directly set the wallpaper anyway.
							try {
								if(photoPath != "") {
									InputStream in = null;
					
									try {
										this.wallpaperPending = true;
										in = getResources().getAssets().open(photoPath);
										WallpaperManager.getInstance(this).setStream(in);
										getActivityTitleForAnalytics();
									} catch (IOException failed) {
										this.wallpaperPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									} finally {
										if(in != null) {
											try {
												in.close();
											} catch (IOException closeFailed) {
												closeFailed.printStackTrace();
											}
										}
									}
								}
							} catch (NullPointerException ignored) {
								// If we get an NPE here, just silently ignore; there's nothing we can do
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Builds a chooser for sharing the photo at the given index, or returns <code>null</code> if it can't be shared.
	 * @param index The zero-based index of the photo item
	 */
	private Intent createShareIntent(int index) {
		if(shareEnabled) {
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/jpeg");
			String photoPath = getPhotoPath(index);
			
			if(photoPath != "") {
				// Sharing refers to the asset through the package's FileAssetProvider Uri, so no
				// export and no storage permission are involved.
				share.putExtra(Intent.EXTRA_STREAM,
						Uri.parse("content://tiger.wallpapers.queruhd.provider.FileAssetProvider/".concat(String.valueOf(photoPath))));
				return Intent.createChooser(share, getString(R.string.share_using));
			}
		}
		
		return null;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        IntentFilter wallpaperChangeFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // The registration here is paired with unregisterReceiver in onDestroy. Both must stay
        // together.
        registerReceiver(wallpaperChangeReceiver, wallpaperChangeFilter);

        if (this.categoryId == -1) {
        	this.categoryId = CategoryHelper.getCategoryId(this);
        }
        
        this.setToolbarTitle(R.string.Gallery97886_activity_title);
        
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler);

        if (this.recyclerView != null) {
	        // Determine the screen's width and height
	        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
	        Display display = windowManager.getDefaultDisplay();
	        
	        // We want at least 3 thumbnails along each dimension. Thus, we divide each dimension by 3,
	        // then pick the smallest result from that calculation. This gives the max size for every thumb.
	        columnWidth = Math.min(display.getWidth() / 3, display.getHeight() / 3);
	        
	        // Given a column width, calculate how many columns we can fit into the screen width. We
	        // do this by dividing the screen width by the column width and flooring the result
	        columnCount = display.getWidth() / columnWidth;
	        
	        // The floor is important to figure out how many columns will actually fit on the screen.
	        // However, since we have extra space at the right, we want to increase the number of columns
	        // by 1 if the floored size wasn't enough for the full screen width.
	        if(columnCount < ((double) display.getWidth() / columnWidth)) {
	        	columnCount = columnCount + 1;
	        }
	        
	        // Recalculate the column width, based on the (possibly) new column count
	        columnWidth = display.getWidth() / columnCount;
	        
	        this.recyclerView.setHasFixedSize(true);
	          // Pick the layout manager for the layout type
	        switch (this.layoutType) {
	          case LAYOUT_GRID:
	        	  // The grid column count must match the count used to size columnWidth, or
	        	  // thumbnails will not fill the row.
	        	  this.layoutManager = new GridLayoutManager(this, columnCount);
	        	  break;
	          case LAYOUT_LIST:
	        	  this.layoutManager = new LinearLayoutManager(this);
	          default:
	        	  this.layoutManager = new LinearLayoutManager(this);
	          	break;
	          }
	        // Setup the RecyclerView based on new parameters
	        this.recyclerView.setLayoutManager(layoutManager);
	        
	        // Create a new PhotoAdapter with the column width and this activity as click listener,
	        // and set it on the RecyclerView to display the items
	        this.adapter = new PhotoAdapter(this, columnWidth, this);
	        
	        if(layoutType == LAYOUT_GRID) {
	        	// Spacing decoration is added only for the grid layout.
	        	RecyclerView.ItemDecoration itemDecoration = new GridSpacingDecoration(this, 4.0f);
	        	this.recyclerView.addItemDecoration(itemDecoration);
	        } 
	        
	        this.recyclerView.setAdapter(this.adapter);       
        }
        
        // Setup ad layout
        LinearLayout contentAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        // The ad is loaded into the content ad layout after the list is set up. onDelayedAdLoad
        // repeats this load.
        AdManager.loadAd(this, contentAdLayout);
    }

    @Override
	public void onStart() {
		super.onStart();
	}

    @Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		this.unregisterReceiver(wallpaperChangeReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The item id holds the position of the photo the menu was opened for
		int position = item.getItemId();
		
		// An id of -1 means the holder had no adapter position when the menu was built, so the
		// item is passed to the superclass.
		if(position != -1) {
			switch (item.getGroupId()) {
			case GROUP_SET_WALLPAPER:
				if(wallpaperEnabled) {
					this.pendingAction = ACTION_SET_WALLPAPER;
					// The position is stored because the permission result arrives later in
					// onRequestPermissionsResult, which reads pendingPosition.
					this.pendingPosition = position;
					
					if(android.support.v4.content.ContextCompat.checkSelfPermission(this,
							"android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
						if(ActivityCompat.shouldShowRequestPermissionRationale(this,
								"android.permission.WRITE_EXTERNAL_STORAGE")) {
							String message = getString(R.string.file_save_permission_request);
							DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
								@Override
								public final void onClick(DialogInterface dialog, int which) {
									if(which == DialogInterface.BUTTON_POSITIVE) {
										// pendingAction equals ACTION_SET_WALLPAPER here, which is
										// the request code onRequestPermissionsResult checks for.
										ActivityCompat.requestPermissions(Gallery97886.this,
												new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
												pendingAction);
									}
								}
							};
							new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
							// After the rationale dialog the request is made only from the
							// dialog's positive button, so the method stops here.
							break;
						}
						
						// The request code must stay ACTION_SET_WALLPAPER, or
						// onRequestPermissionsResult hands the result to the superclass.
						ActivityCompat.requestPermissions(this,
								new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, ACTION_SET_WALLPAPER);
						break;
					}
					
					setWallpaper(pendingPosition);
				}
				break;
			case 2:
				break;
			case GROUP_SHARE:
				if(shareEnabled) {
					Intent shareIntent = createShareIntent(position);
					
					if(shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			
			return true;
		}
		
		return super.onContextItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only requests made with this code are handled here; all others go to the superclass.
		if(requestCode != ACTION_SET_WALLPAPER) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}
		
		// An empty result array means the request was interrupted, so nothing is set.
		if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			setWallpaper(pendingPosition);
		}
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isParentReachable() {
		return themeHelper.isTheme(this, "material");
	}
	
	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}
	
	@Override
	protected String getActivityTitleForAnalytics() {
		return this.getString(R.string.Gallery97886_activity_title);
	}
	
	@Override
	protected void setContentView() {
		this.setContentView(R.layout.photo_index_main);
	}
	
	/**
	 * Overriding method from AndromoActivity which indicates whether or not the window color should be
	 * altered along with the action bar color.
	 *
	 * For this activity, we want the background color to remain consistent, so the method is overridden
	 * to turn off window background color changing.
	 * @return Always <code>false</code>, since we don't want to tint the window background on this activity.
	 */
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	
	/**
	 * Indicates whether the Activity is a detail view (as opposed to a top-level view that
	 * might contain links to multiple detail views). This applies specifically to Activities
	 * which are part of a section, list view, category, or similar.
	 */
	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return this.getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdManager.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}
	
	/**
	 * Necessary callback method required when implementing {@link IndexListener}
	 * 
	 * @param index The index of the item which was clicked
	 */
	@Override
	public final void onIndexChanged(int index) {
		Intent detailIntent = null;
		
        try {  // Attempt to load the detail activity by name
        	// The detail activity is looked up by name. If the class is absent, the click does
        	// nothing.
        	Class<?> detailClass = Class.forName("tiger.wallpapers.queruhd.Gallery97886_Content");
            
            if(detailClass != null) {
            	detailIntent = new Intent(this, detailClass);
            	
            	if(detailIntent != null) {
                    // Add flags to clear Activities on top from the task being started
                    detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    
                    // The detail activity reads the selected photo from the "index_position"
                    // extra.
                    detailIntent.putExtra("index_position", index);
                  }
                }
            } catch (ClassNotFoundException e) {
            }
        
        if (detailIntent != null) {
        	ActivityLauncher.launch(this, detailIntent);
        }
	}
	
	/**
	 * The adapter for the Photos
	 */
	public static final class PhotoAdapter extends RecyclerView.Adapter {
		/**
		 * The LayoutInflater used to inflate the thumbnail views
		 */
		private final LayoutInflater inflater;
		
		/**
		 * The imageLoader is used to load the thumbnails of each photo
		 */
		private CaptionPreferences imageLoader = null;
		
		/**
		 * The size of each thumbnail for a given column (i.e. width and height). Calculated based on
		 * the device's screen size, and not based on the image size.
		 */
		private int thumbSize;
		
		/**
		 * The resource ID of the photo array that this adapter points to
		 */
		int photoArrayResId = R.array.Gallery97886_photo_index_files;
		
		/**
		 * The Resources object to be used for looking up resources
		 */
		Resources resources;
		
		/**
		 * An array of image files, read from the photo array via {@link Resources#getStringArray(int)}.
		 * Used to provide the name of the image to load.
		 */
		String[] photoFiles;
		
		private IndexListener listener;
		
		/**
		 * A simple ImageView-based Holder with click and context menu capability
		 */
		public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			ImageView thumbnail = null;
			
			/**
			 * A listener to inform when the item has been clicked
			 */
			private IndexListener clickListener;
			
			public ThumbnailHolder(View itemView, int thumbSize, IndexListener indexListener) {
				super(itemView);
				
				this.clickListener = indexListener;
				itemView.setOnClickListener(this);
				
				// The context menu is attached only when at least one of its actions is enabled.
				if(wallpaperEnabled || shareEnabled) {
					itemView.setOnCreateContextMenuListener(this);
				}
				
				thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
				
				if(thumbnail != null) {
	        		// Thumbnails are square, with both sides set to the computed column width.
	        		LinearLayout.LayoutParams columnLayout = new LinearLayout.LayoutParams(thumbSize, thumbSize);
	        		thumbnail.setLayoutParams(columnLayout);
				}
			}

			/**
			 * Handle on click events for the thumbnail by calling the corresponding interface method
			 */
			@Override
			public final void onClick(View view) {
				if(this.clickListener != null) {
					final int index = getAdapterPosition();
					this.clickListener.onIndexChanged(index);
				}
			}
			
			
			/**
			 * Add contextual menu items to the OS context menu
			 */
			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				final int index = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				
				if(wallpaperEnabled) {
					// The adapter position is carried as the menu item id, and
					// onContextItemSelected reads it back.
					menu.add(GROUP_SET_WALLPAPER, index, 0, R.string.photo_context_menu_wallpaper);
				}
				
				if(shareEnabled) {
					menu.add(GROUP_SHARE, index, 0, R.string.photo_context_menu_share);
				}
			}
		}
		
		public PhotoAdapter(Context context, int thumbSize, IndexListener listener) {
			inflater = LayoutInflater.from(context);
			imageLoader = CaptionPreferences.getInstance(context);
	        resources = context.getResources();
	        // The adapter counts items from Gallery97886_photo_index_files, while getPhotoPath
	        // reads Gallery97886_photo_files. Positions in both arrays must refer to the same
	        // photo.
	        photoFiles = resources.getStringArray(this.photoArrayResId);
	        this.thumbSize = thumbSize;
	        this.listener = listener;
	    }

		@Override
		public final int getItemCount() {
			return this.photoFiles.length;
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			final ThumbnailHolder thumbnailHolder = (ThumbnailHolder)holder;
			if(thumbnailHolder != null && thumbnailHolder.thumbnail != null) {
				String photoFile = "Gallery97886/gallery_0/" + this.photoFiles[position];
				
				ThumbnailRequest thumbnailRequest = new ThumbnailRequest(thumbnailHolder.thumbnail, photoFile);
		    	
		    	// The view is tagged with the path it is waiting for. The tag is cleared once a
		    	// cached bitmap is shown at once, so no pending load is marked for it.
		    	thumbnailHolder.thumbnail.setTag(photoFile);
		    	
		        BitmapDrawable cachedBitmap = this.imageLoader.loadBitmap(photoFile, thumbnailRequest);
		        
			   	if(cachedBitmap != null) {
		    		thumbnailHolder.thumbnail.setImageDrawable(cachedBitmap);
		    		thumbnailHolder.thumbnail.setTag(null);
			   	}
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			final Context context = parent.getContext();
			final LayoutInflater inflater = LayoutInflater.from(context);
			View view = inflater.inflate(R.layout.index_grid_entry, parent, false);
			return new ThumbnailHolder(view, this.thumbSize, this.listener);
		}
	}
}
