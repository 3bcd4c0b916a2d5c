package tiger.wallpapers.queruhd;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Base of the list screens: a list of cards from a cursor, whose clicks go to the screen.
 */
public abstract class AndromoRecyclerActivity extends AndromoActivity
        implements WallpaperListAdapter.ItemClickListener, WallpaperListAdapter.ItemLongClickListener {

    protected WallpaperListAdapter adapter;

    @Override
    protected void setContentView() {
        // The same list and ad layout as the gallery's index.
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new WallpaperListAdapter(this, this, this, "96x96");
        recyclerView.setAdapter(adapter);
    }

    protected void swapCursor(Cursor cursor) {
        adapter.swapCursor(cursor);
    }
}
