package tiger.wallpapers.queruhd;

import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.d.a_2 {
    @Override
    public final void a(f_2 builder) {
        // Glide decodes with 32-bit ARGB instead of its lower-memory default, trading memory for
        // image quality.
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
