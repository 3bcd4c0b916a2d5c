package tiger.wallpapers.queruhd;

import android.database.Cursor;
import android.support.v7.util.DiffUtil;

import java.util.Arrays;

/**
 * Compares two cursors of feed entries: the same item when _id matches, the same contents when
 * title, summary, pubdate and thumb match too. The constructor reads both cursors once and puts
 * each back at the given position before it returns, so the diff itself never moves them.
 */
public final class CursorDiffCallback extends DiffUtil.Callback {

    private static final String[] COLUMNS = {"_id", "title", "summary", "pubdate", "thumb"};

    private final String[][] oldRows;
    private final String[][] newRows;

    public CursorDiffCallback(Cursor oldCursor, Cursor newCursor, int oldItemPosition, int newItemPosition) {
        oldRows = readRows(oldCursor, oldItemPosition);
        newRows = readRows(newCursor, newItemPosition);
    }

    private static String[][] readRows(Cursor cursor, int restorePosition) {
        int[] columns = new int[COLUMNS.length];
        for (int c = 0; c < columns.length; c++) {
            columns[c] = cursor.getColumnIndexOrThrow(COLUMNS[c]);
        }
        String[][] rows = new String[cursor.getCount()][COLUMNS.length];
        for (int row = 0; cursor.moveToPosition(row); row++) {
            for (int c = 0; c < columns.length; c++) {
                rows[row][c] = cursor.getString(columns[c]);
            }
        }
        cursor.moveToPosition(restorePosition);
        return rows;
    }

    @Override
    public int getOldListSize() {
        return oldRows.length;
    }

    @Override
    public int getNewListSize() {
        return newRows.length;
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return oldRows[oldItemPosition][0].equals(newRows[newItemPosition][0]);
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        return Arrays.equals(oldRows[oldItemPosition], newRows[newItemPosition]);
    }
}
