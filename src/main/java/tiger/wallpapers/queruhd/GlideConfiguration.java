/*
 * Configures Glide through its module hook so that every decode prefers the 32-bit ARGB_8888
 * bitmap format, which keeps full colour and alpha at four bytes per pixel.
 */
package tiger.wallpapers.queruhd;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.module.GlideModule {
    @Override
    public final void applyOptions(Context context, GlideBuilder builder) {
        builder.setDecodeFormat(DecodeFormat.PREFER_ARGB_8888);
    }

    @Override
    public final void registerComponents(Context context, Glide glide) {
        // No components of its own: Glide's defaults load the thumbnails.
    }
}
