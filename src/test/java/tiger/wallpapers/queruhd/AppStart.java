/*
 * Runs each launcher screen the way a device would. It queries the package manager for the
 * package's launcher activities and builds each through its lifecycle against feeds served from
 * local stub files. Robolectric only records a started service, so the test runs that intent
 * through RssService itself, then advances the main looper until the list has content. Each
 * screen's visible rows are printed as text, and the decor view is drawn into a PNG.
 */
package tiger.wallpapers.queruhd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;


import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Paths;

/**
 * The start command (see README): serves stubs/feed/, starts each launcher screen as a launcher
 * does, prints what it shows and saves its picture under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        // The server is stopped in the finally block even when a screen throws.
        HttpServer server = FeedServer.serve(Paths.get("stubs/feed").toAbsolutePath());
        try {
            Context app = RuntimeEnvironment.getApplication();
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            for (ResolveInfo info : app.getPackageManager().queryIntentActivities(main, 0)) {
                Intent launch = new Intent(main).setClassName(app, info.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Class<? extends Activity> screen = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
                // setup() carries the activity through create, start, resume and making it
                // visible.
                Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
                // Only the first service the screen started is taken and run.
                Intent service = shadowOf((android.app.Application) app).getNextStartedService();
                if (service != null) {
                    // The system's part: run the service that the screen started.
                    Robolectric.buildService(RssService.class, service).create().startCommand(0, 1);
                }
                RecyclerView list = activity.findViewById(R.id.recycler);
                // The condition reads (service && empty) || i < 30: every screen waits at least 30
                // rounds, and one with a service waits up to 100 until its adapter has items.
                // Sleeping as well as advancing the fake clock lets background threads make
                // progress in real time.
                for (int i = 0; i < 100 && (service != null && list.getAdapter().getItemCount() == 0 || i < 30); i++) {
                    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                    Thread.sleep(100);
                }
                System.out.println("== " + activity.getTitle() + " (" + screen.getSimpleName() + ")");
                // Only attached children, the rows laid out on screen, are printed.
                for (int i = 0; i < list.getChildCount(); i++) {
                    System.out.println("  " + (i + 1) + ". " + describe(list.getChildAt(i)));
                }
                View decor = activity.getWindow().getDecorView();
                Bitmap picture = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
                // Cross-fades run on the clock from their first frame: draw, let them end, draw.
                decor.draw(new Canvas(picture));
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
                decor.draw(new Canvas(picture));
                // The target directory must already exist, as FileOutputStream creates no parent
                // directories.
                try (FileOutputStream out = new FileOutputStream("target/screen-" + screen.getSimpleName() + ".png")) {
                    picture.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
        } finally {
            server.stop(0);
        }
    }

    /**
     * Walks the view depth first: a visible, non-empty text view gives its text and " | ", an
     * image view a marker for whether a drawable is set, and a group its children's parts in
     * order. For example a row with a loaded thumbnail, title "A" and an empty summary gives
     * "[image] A | ".
     */
    private static String describe(View view) {
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            return view.getVisibility() == View.VISIBLE && text.length() > 0 ? text + " | " : "";
        }
        if (view instanceof ImageView) {
            return ((ImageView) view).getDrawable() != null ? "[image] " : "[no image] ";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(describe(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }
}
