package tiger.wallpapers.queruhd;

import android.app.Application;

/**
 * The app's Application; it keeps itself for code that has no Context at hand.
 */
public class AndromoApplication extends Application {
    private static AndromoApplication instance;

    public static AndromoApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
