/*
 * Subclasses the support FileProvider with no added behavior, under this class name.
 */
package tiger.wallpapers.queruhd;

import android.support.v4.content.FileProvider;

public class FileProviderWrapper extends FileProvider {}
