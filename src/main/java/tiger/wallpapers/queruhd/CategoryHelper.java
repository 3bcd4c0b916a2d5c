package tiger.wallpapers.queruhd;

import android.content.Context;

import java.util.Arrays;

/**
 * A screen's place among the app's top-level screens (R.array.top_level_classes) and their titles.
 */
public final class CategoryHelper {
    /**
     * The top-level screens are the app's only categories, so a screen's category is its index.
     */
    public static int getCategoryId(Context context) {
        return getIndex(context);
    }

    /**
     * The index of the screen among the top-level screens, or -1.
     */
    public static int getIndex(Context context) {
        String[] classes = context.getResources().getStringArray(R.array.top_level_classes);
        return Arrays.asList(classes).indexOf(context.getClass().getName());
    }

    /**
     * The title of the top-level screen at that index, or "" outside the list.
     */
    public static String getTitle(Context context, int index) {
        String[] titles = context.getResources().getStringArray(R.array.top_level_titles);
        return index >= 0 && index < titles.length ? titles[index] : "";
    }
}
