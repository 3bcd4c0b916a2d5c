package tiger.wallpapers.queruhd;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * Pager adapter over a cursor of feed entries: one page per row, made by createFragment. Every
 * swap rebuilds all pages. The cursor belongs to its loader, which also closes it.
 */
public abstract class RssPagerAdapter extends FragmentStatePagerAdapter {

    private Cursor cursor;

    /** The context is not needed; the parameter is kept for the subclasses' constructor. */
    public RssPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
    }

    /** Makes the page for the row the cursor is on. */
    public abstract Fragment createFragment(Cursor cursor);

    @Override
    public Fragment getItem(int position) {
        cursor.moveToPosition(position);
        return createFragment(cursor);
    }

    @Override
    public int getCount() {
        return cursor == null ? 0 : cursor.getCount();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public void swapCursor(Cursor cursor) {
        this.cursor = cursor;
        notifyDataSetChanged();
    }

    public Cursor getCursor() {
        return cursor;
    }
}
