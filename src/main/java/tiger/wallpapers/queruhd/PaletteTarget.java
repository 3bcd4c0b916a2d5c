/*
 * Glide target that casts the loaded resource to a Palette and passes it to an optional listener.
 * Load clears and failures go only to the base class. Glide asks getSize for the dimensions before
 * it loads.
 */
package tiger.wallpapers.queruhd;

import android.graphics.drawable.Drawable;

public final class PaletteTarget extends com.bumptech.glide.request.target.BaseTarget {

    PaletteListener listener;
    private final int width;
    private final int height;

    public PaletteTarget(PaletteListener listener) {
        // Sets both sizes to Integer.MIN_VALUE, because the constructor that takes sizes is
        // private. getSize passes them on only if Glide's isValidDimensions accepts them.
        this(listener, Integer.MIN_VALUE, Integer.MIN_VALUE);
    }

    private PaletteTarget(PaletteListener listener, int width, int height) {
        this.listener = listener;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void getSize(com.bumptech.glide.request.target.SizeReadyCallback callback) {
        // Throws before the callback runs, so a size that fails the check never reaches the
        // request.
        if (!com.bumptech.glide.util.Util.isValidDimensions(width, height))
            throw new IllegalArgumentException("Width and height must both be > 0 or Target#SIZE_ORIGINAL, but given"
                    + " width: " + width + " and height: " + height + ", either provide dimensions in the constructor"
                    + " or call override()");

        callback.onSizeReady(width, height);
    }

    @Override
    public final void onLoadCleared(Drawable placeholder) {
        super.onLoadCleared(placeholder);
    }

    @Override
    public final void onLoadFailed(Exception e, Drawable drawable) {
        super.onLoadFailed(e, drawable);
    }

    @Override
    public final void onResourceReady(Object resource, com.bumptech.glide.request.animation.GlideAnimation transition) {
        // The cast is unchecked: a resource that is not a Palette throws ClassCastException here,
        // even when there is no listener.
        android.support.v7.graphics.Palette palette = (android.support.v7.graphics.Palette) resource;
        if (listener != null) {
            listener.onPaletteReady(palette);
        }
    }
}
