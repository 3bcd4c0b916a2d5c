/*
 * Content provider that serves read-only files from the app's assets: a URI path maps to an asset
 * path, which is opened as a file descriptor or described in a one-row cursor. Every entry is
 * reported as JPEG, and insert, update and delete change nothing.
 */
package tiger.wallpapers.queruhd;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {
	private static String getOpenFailureMessage(Uri uri) {
		return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
	}

	/**
	 * Set in onCreate and used by every open and query call.
	 */
	private AssetManager assetManager;

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		assetManager = getContext().getAssets();
		return true;
	}

	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
		// Dropping the first character strips the leading slash, so "/img/a.jpg" becomes asset
		// path "img/a.jpg".
		String path = uri.getPath().substring(1);
		if (path == null) {
			throw new FileNotFoundException(getOpenFailureMessage(uri));
		}
		try {
			return assetManager.openFd(path);
		} catch (IOException e) {
			// Assets that openFd cannot open, such as missing ones, surface as
			// FileNotFoundException with a localized message.
			throw new FileNotFoundException(getOpenFailureMessage(uri));
		}
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) {
		// Returns no descriptor; asset data comes only from the two asset-file open methods.
		return null;
	}

	@Override
	public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
		// Same mapping as openAssetFile; the MIME filter and options are ignored.
		String path = uri.getPath().substring(1);
		if (path == null) {
			throw new FileNotFoundException(getOpenFailureMessage(uri));
		}
		try {
			return assetManager.openFd(path);
		} catch (IOException e) {
			throw new FileNotFoundException(getOpenFailureMessage(uri));
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String path = uri.getPath().substring(1);
		// Length stays 0 when the asset cannot be opened; the descriptor is opened only to read
		// its size and is closed right away.
		long length = 0;
		if (path != null) {
			try {
				AssetFileDescriptor fd = assetManager.openFd(path);
				if (fd != null) {
					length = fd.getLength();
					try {
						fd.close();
					} catch (IOException e) {
					}
				}
			} catch (IOException e) {
			}
		}
		// The size column is added only for a nonzero length, so a missing asset yields three
		// columns instead of four.
		MatrixCursor cursor = new MatrixCursor(length == 0 ? new String [] {
			OpenableColumns.DISPLAY_NAME,
			MediaStore.Files.FileColumns.MIME_TYPE,
			MediaStore.Files.FileColumns.DATA,
		} : new String[] {
			OpenableColumns.DISPLAY_NAME,
			OpenableColumns.SIZE,
			MediaStore.Files.FileColumns.MIME_TYPE,
			MediaStore.Files.FileColumns.DATA,
		});

		// Display name and data both hold the URI's last segment, so "/img/a.jpg" gives "a.jpg".
		cursor.addRow(length == 0 ? new Object[] {
			uri.getLastPathSegment(),
			"image/jpeg",
			uri.getLastPathSegment(),
		} : new Object[] {
			uri.getLastPathSegment(),
			length,
			"image/jpeg",
			uri.getLastPathSegment(),
		});
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
