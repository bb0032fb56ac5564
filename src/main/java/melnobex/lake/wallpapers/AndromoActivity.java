package melnobex.lake.wallpapers;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

/**
 * Base of the app's screens: sets the subclass's content view, the title, and the Up arrow that
 * leads to the parent screen named in {@link #getParentClassNamesArray()}.
 */
public abstract class AndromoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the Up arrow is set, so a subclass can find its views as soon as
        // super.onCreate returns.
        setContentView();
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            // The arrow shows only where a named parent class loads and is not this screen's own
            // class.
            actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    /** Sets the screen's content view, so that its views can be found right after onCreate. */
    protected abstract void setContentView();

    /** Class names of the screens above this one, the first one that loads being the parent. */
    public abstract String[] getParentClassNamesArray();

    protected boolean isParentReachable() {
        // The style is passed as null, since isReachable ignores it.
        return new ParentNavigationHelper().isReachable(this, null);
    }

    protected boolean isDetailActivity() {
        return false;
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    protected String getActivityTypeForAnalytics() {
        return "";
    }

    protected String getActivityTitleForAnalytics() {
        return getTitle().toString();
    }

    /** Hook for ads that load after the screen is shown. */
    public void onDelayedAdLoad() {
    }

    protected void setToolbarTitle(int titleResId) {
        setTitle(titleResId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up opens the parent and closes this screen; without a parent class the item goes to the
        // platform as any other would.
        if (item.getItemId() == android.R.id.home) {
            Class<?> parent = ParentNavigationHelper.parentClass(this);
            if (parent != null) {
                Intent intent = new Intent(this, parent);
                // Clears the screens above an existing parent in the task rather than stacking a
                // second parent on top of them.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public static class ParentNavigationHelper {

        /** Whether a parent screen of the activity can be opened; the style does not change it. */
        public boolean isReachable(AndromoActivity activity, String style) {
            return parentClass(activity) != null;
        }

        /** The first class named in the activity's parent array that loads and is not the activity itself. */
        static Class<?> parentClass(AndromoActivity activity) {
            // Names are tried in array order and the first loadable one wins; an empty array, or
            // names that all fail to load, give null.
            for (String name : activity.getParentClassNamesArray()) {
                try {
                    Class<?> parent = Class.forName(name);
                    // Skipped so that a screen listing its own class never opens itself as its
                    // parent.
                    if (parent != activity.getClass()) {
                        return parent;
                    }
                } catch (ClassNotFoundException e) {
                    // not part of this app, try the next one
                }
            }
            return null;
        }
    }
}
