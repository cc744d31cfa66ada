/*
 * An abstract AppCompatActivity that fixes the setup order. The detail style is applied to the
 * theme before super.onCreate, the subclass then sets its content view, and the Up arrow is shown
 * only when the toolbar is on and a parent is reachable. Pressing Up walks
 * getParentClassNamesArray() through ParentActivityHelper and starts the first loadable class
 * other than this one with CLEAR_TOP. It then finishes this screen.
 */
package com.mivorio.dev518376.app501477;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

/**
 * Base of the app's screens: it sets the content view, the action bar's title and its Up arrow,
 * which leads to the parent named by getParentClassNamesArray().
 */
public abstract class MivorioActivity extends AppCompatActivity {

    protected abstract void setContentView();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isToolbarEnabled();

    protected abstract boolean isParentReachable();

    /**
     * The app has no background image, so a detail screen starts from the unpinned style without
     * one.
     */
    protected int getDetailOverridesResId() {
        return R.style.DetailOverrides_UnpinnedNoImage;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (isDetailActivity()) {
            // Applied before super.onCreate and setContentView, so the views made from the theme
            // see the overrides; true lets them replace attributes the theme already sets.
            getTheme().applyStyle(getDetailOverridesResId(), true);
        }
        super.onCreate(savedInstanceState);
        // The action bar is read only after the subclass has set its layout.
        setContentView();

        ActionBar actionBar = getSupportActionBar();
        // A null action bar, as with a theme that has none, leaves the Up arrow off.
        if (actionBar != null && isToolbarEnabled()) {
            actionBar.setDisplayHomeAsUpEnabled(isParentReachable());
        }
    }

    protected void setToolbarTitle(int titleResId) {
        setTitle(titleResId);
    }

    public void onDelayedAdLoad() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // When no parent is found, Up falls through to the default handling below.
            Class<?> parent = ParentActivityHelper.findParent(this);
            if (parent != null) {
                // CLEAR_TOP removes the activities above the parent when it is already in the
                // task; finish() then closes this screen too.
                startActivity(new Intent(this, parent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    public static class ParentActivityHelper {
        /**
         * The style does not change the answer.
         */
        public boolean isParentReachable(MivorioActivity activity, String style) {
            return findParent(activity) != null;
        }

        /**
         * The first class of getParentClassNamesArray() that loads and is not the activity's own.
         */
        static Class<?> findParent(MivorioActivity activity) {
            // Order matters: the first entry that loads wins. For example, {this class, a missing
            // class, Home} skips the first as this activity and the second as not loadable, and
            // returns Home.
            for (String className : activity.getParentClassNamesArray()) {
                try {
                    Class<?> clazz = Class.forName(className);
                    // Compares exact runtime classes, so a subclass of a listed class is not
                    // skipped.
                    if (clazz != activity.getClass()) {
                        return clazz;
                    }
                } catch (ClassNotFoundException e) {
                    // not part of this app
                }
            }
            // Null when the array is empty or every entry was skipped; both callers treat that as
            // no parent.
            return null;
        }
    }
}
