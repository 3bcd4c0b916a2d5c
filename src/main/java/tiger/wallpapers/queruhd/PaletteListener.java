package tiger.wallpapers.queruhd;

import android.support.v7.graphics.Palette;

/**
 * Receives the palette that PaletteTarget decodes.
 */
public interface PaletteListener {
    void onPaletteReady(Palette palette);
}
