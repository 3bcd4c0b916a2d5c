package tiger.wallpapers.queruhd;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;

/**
 * One page of the photo pager: the zoomable photo with its title and caption in a bottom panel
 * that can be hidden. A long press opens the activity's context menu.
 */
public class PhotoViewerFragment extends Fragment {

    private static final String ARG_PATH = "path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTIONS_VISIBLE = "captionsVisible";
    private static final long FADE_MILLIS = 250;

    private CaptionPreferences loader;
    private View captionPanel;

    public static PhotoViewerFragment newInstance(String path, String title, String caption, boolean captionsVisible, CaptionPreferences loader) {
        Bundle args = new Bundle();
        args.putString(ARG_PATH, path);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        fragment.loader = loader;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        String path = args.getString(ARG_PATH);
        final View view = inflater.inflate(R.layout.photo_viewer, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.caption)).setText(args.getString(ARG_CAPTION));
        captionPanel = view.findViewById(R.id.caption_panel);
        captionPanel.setVisibility(args.getBoolean(ARG_CAPTIONS_VISIBLE, true) ? View.VISIBLE : View.GONE);

        PhotoView photo = (PhotoView) view.findViewById(R.id.photo);
        // The photo takes every touch, so its long press opens the context menu of the page view.
        photo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return view.showContextMenu();
            }
        });

        // The loader is not kept in the arguments, so a page recreated by the system has none.
        if (loader == null) {
            loader = CaptionPreferences.getInstance(getActivity());
        }

        photo.setTag(path);
        BitmapDrawable cached = loader.loadBitmap(path, new PhotoLoadCallback(photo, path));

        if (cached != null) {
            photo.setImageDrawable(cached);
            photo.setTag(null);
        }

        registerForContextMenu(view);
        return view;
    }

    /**
     * Shows or hides the caption panel: faded when updateHandle is set (the page on screen), at
     * once otherwise. The state goes into the arguments, so a recreated page keeps it.
     */
    public void setCaptionsVisible(boolean visible, boolean updateHandle) {
        if (getArguments() != null) {
            getArguments().putBoolean(ARG_CAPTIONS_VISIBLE, visible);
        }

        if (captionPanel == null || (captionPanel.getVisibility() == View.VISIBLE) == visible) {
            return;
        }

        captionPanel.setVisibility(visible ? View.VISIBLE : View.GONE);

        if (updateHandle) {
            // A view animation still draws a view that was just made GONE, so it can fade out.
            AlphaAnimation fade = visible ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
            fade.setDuration(FADE_MILLIS);
            captionPanel.startAnimation(fade);
        } else {
            captionPanel.clearAnimation();
        }
    }
}
