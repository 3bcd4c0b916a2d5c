package tiger.wallpapers.queruhd;

import android.graphics.drawable.Drawable;

/**
 * Glide target that hands a decoded palette to a listener; with the public constructor both
 * dimensions are Integer.MIN_VALUE, so the size check below decides whether a size request is
 * accepted.
 */
public final class PaletteTarget extends com.bumptech.glide.f.b.a_2 {

    PaletteListener listener;
    private final int width;
    private final int height;

    public PaletteTarget(PaletteListener listener) {
        this(listener, Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    private PaletteTarget(PaletteListener listener, int width, int height) {
        this.listener = listener;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void a(com.bumptech.glide.f.b.g size) {
        // Rejects dimensions the Glide helper does not accept, naming the values in the message;
        // the callback is never given a size then.
        if (!com.bumptech.glide.h.h.a(width, height))
            throw new IllegalArgumentException("Width and height must both be > 0 or Target#SIZE_ORIGINAL, but given"
                    + " width: " + width + " and height: " + height + ", either provide dimensions in the constructor"
                    + " or call override()");

        size.a(width, height);
    }

    @Override
    public final void b(Drawable placeholder) {
        super.b(placeholder);
    }

    @Override
    public final void a(Exception e, Drawable drawable) {
        super.a(e, drawable);
    }

    @Override
    public final void a(Object resource, com.bumptech.glide.f.a.c transition) {
        // The resource is cast unchecked, so loading anything other than a palette into this
        // target throws here.
        android.support.v7.d.b palette = (android.support.v7.d.b) resource;
        // A null listener silently drops the result.
        if (listener != null) {
            listener.onPaletteReady(palette);
        }
    }
}
