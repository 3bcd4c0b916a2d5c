package tiger.wallpapers.queruhd;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The gallery's image loader, despite its name: decodes asset images on a background thread,
 * keeps them in a memory cache keyed by asset path and hands them over on the main thread.
 */
public final class CaptionPreferences {

    /**
     * Receives a decoded image on the main thread.
     */
    public interface BitmapCallback {
        void onBitmapReady(BitmapDrawable drawable);
    }

    private static CaptionPreferences instance;

    private final Context context;
    private final LruCache<String, BitmapDrawable> cache;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private CaptionPreferences(Context context) {
        this.context = context;
        // The cache may use an eighth of the heap; sizes are counted in KiB.
        cache = new LruCache<String, BitmapDrawable>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                return value.getBitmap().getByteCount() / 1024;
            }
        };
    }

    public static synchronized CaptionPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new CaptionPreferences(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Returns the cached image for the asset, or null after starting a load that ends in
     * callback.onBitmapReady on the main thread. A failed decode calls back nothing.
     */
    public BitmapDrawable loadBitmap(final String assetPath, final BitmapCallback callback) {
        BitmapDrawable cached = cache.get(assetPath);

        if (cached != null) {
            return cached;
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;

                try (InputStream in = context.getAssets().open(assetPath)) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                if (bitmap != null) {
                    final BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                    cache.put(assetPath, drawable);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onBitmapReady(drawable);
                        }
                    });
                }
            }
        });

        return null;
    }
}
