/*
 * Robolectric tests that build the app's screens and check each action bar's title and up-arrow
 * setting, the feed detail screen's theme, and the home button on a photo screen. Both helpers are
 * shared by the tests: photo() opens the first photo, and assertBar compares bar state.
 */
package tiger.wallpapers.queruhd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreenBaseTest {
    static Gallery97886_Content photo() {
        // The photo screen gets its position from the "index_position" extra; 0 picks the first
        // photo.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), Gallery97886_Content.class).putExtra("index_position", 0);
        return Robolectric.buildActivity(Gallery97886_Content.class, open).setup().get();
    }

    static void assertBar(AppCompatActivity screen, String title, boolean up) {
        ActionBar bar = screen.getSupportActionBar();
        // String.valueOf turns a null title into "null", so a missing title fails the check rather
        // than throwing.
        assertEquals(title, String.valueOf(bar.getTitle()));
        // Masking keeps only the up flag, so other display options cannot change the result.
        assertEquals(up, (bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }

    @Test
    public void screensShowTitleUpArrowAndTheme() throws Exception {
        RSSClassicContentActivity detail = FeedDetailTest.start(FeedDetailTest.openSecondEntry());
        assertBar(detail, "News", true);
        assertEquals(R.style.ActivityTheme_Rss78976, (int) shadowOf(detail).callGetThemeResId());
        assertBar(Robolectric.buildActivity(Rss78976.class).setup().get(), "News", false);
        assertBar(Robolectric.buildActivity(Gallery97886.class).setup().get(), "Wallpapers", false);
        assertBar(photo(), "Wallpapers", true);
    }

    @Test
    public void homeOnPhotoDetailGoesUpToGalleryAndFinishes() {
        Gallery97886_Content photo = photo();
        shadowOf(photo).clickMenuItem(android.R.id.home);
        Intent up = shadowOf(photo).getNextStartedActivity();
        assertEquals(Gallery97886.class.getName(), up.getComponent().getClassName());
        // Without CLEAR_TOP the gallery would be stacked anew instead of reused.
        assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(photo.isFinishing());
    }
}
