/*
 * Resolves a theme attribute, following references, and returns its raw data word; an attribute
 * the theme lacks yields 0.
 */
package tiger.wallpapers.queruhd;

import android.content.Context;
import android.util.TypedValue;

/**
 * Reads values of the current theme.
 */
public final class ThemeUtils {
    public static int getAttrColor(Context context, int attrResId) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(attrResId, value, true);
        return value.data;
    }
}
