package tiger.wallpapers.queruhd;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import java.util.Locale;

/**
 * Base of every screen. It applies the theme handed on in the "ThemeResourceId" extra, lets the
 * screen set its content, and shows the title and, where a parent can be reached, the up arrow in
 * the action bar; "home" goes up to the parent screen.
 */
public abstract class AndromoActivity extends AppCompatActivity {

    /**
     * Tells whether the app's theme (the application theme of the manifest) is of a given kind,
     * by its name: isTheme(context, "material") is true for a theme named like "MaterialTheme".
     */
    public static class ThemeHelper {
        public boolean isTheme(Context context, String themeName) {
            int themeResId = context.getApplicationInfo().theme;
            return themeResId != 0 && context.getResources().getResourceEntryName(themeResId)
                    .toLowerCase(Locale.US).contains(themeName.toLowerCase(Locale.US));
        }
    }

    /**
     * A screen can go up when the theme allows it for every screen, or when it names a parent
     * screen other than itself.
     */
    public static class NavigationHelper {
        public boolean canNavigateUp(Context context, String themeName) {
            return new ThemeHelper().isTheme(context, themeName)
                    || (context instanceof AndromoActivity && ((AndromoActivity) context).getParentClass() != null);
        }
    }

    protected abstract void setContentView();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isParentReachable();


    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    public abstract String[] getParentClassNamesArray();

    /**
     * Whether the window background takes the custom colour along with the action bar.
     */
    protected boolean getHandleCustomWindowColor() {
        return true;
    }

    /**
     * Whether this screen shows one item of a list; a detail screen gets getDetailOverridesResId()
     * over its theme. Top-level screens say no.
     */
    protected boolean isDetailActivity() {
        return true;
    }

    /**
     * The style laid over the theme of a detail screen.
     */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    /**
     * Runs once the screen has settled; screens load their ads again here.
     */
    public void onDelayedAdLoad() {
        // The base screen has no ad of its own.
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int themeResId = getIntent().getIntExtra("ThemeResourceId", 0);
        if (themeResId != 0) {
            setTheme(themeResId);
        }
        if (isDetailActivity()) {
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        setContentView();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (!isToolbarEnabled()) {
                actionBar.hide();
            }
            actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
            if (ThemeConfig.customColor != 0) {
                actionBar.setBackgroundDrawable(new ColorDrawable(ThemeConfig.customColor));
                if (getHandleCustomWindowColor()) {
                    getWindow().setBackgroundDrawable(new ColorDrawable(ThemeConfig.customColor));
                }
            }
        }
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                onDelayedAdLoad();
            }
        });
    }

    protected void setToolbarTitle(int titleResId) {
        setTitle(titleResId);
    }

    protected void setToolbarTitle(String title) {
        setTitle(title);
    }

    /**
     * The first class of getParentClassNamesArray() that exists and is not this screen, or null.
     */
    Class<?> getParentClass() {
        for (String className : getParentClassNamesArray()) {
            try {
                Class<?> parentClass = Class.forName(className);
                if (parentClass != getClass()) {
                    return parentClass;
                }
            } catch (ClassNotFoundException e) {
            }
        }
        return null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            Class<?> parentClass = getParentClass();
            if (parentClass != null) {
                Intent upIntent = new Intent(this, parentClass);
                upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                ActivityLauncher.launch(this, upIntent);
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
