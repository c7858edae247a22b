/*
 * Links each screen to one position in the activity_classes and activity_icons arrays, and uses
 * that index to set the action bar's title and icon. It also gives every screen the shared About
 * and home menu handling. getActivityIndex finds the index from the running activity's class name.
 * setupActionBar or updateActionBar then turns that index into a manifest label and an icon. Both
 * arrays must list the screens in the same order, since one index reads both. Menu handling has
 * two steps: inflateCommonItems adds the items when the menu is built, and handleCommonItem
 * answers when one is picked.
 */
package com.mivorio.dev86290.app246546;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * Action bar set-up and the menu items every screen shares. A screen's index is its position
 * in R.array.activity_classes (class names relative to the package).
 */
final class ActionBarHelper {
    /** The About dialog's id in both screens' onCreateDialog. */
    static final int DIALOG_ABOUT = 0;

    private ActionBarHelper() {
    }

    /**
     * The position of the activity's class in activity_classes, or -1.
     */
    static int getActivityIndex(final Activity activity) {
        final String[] classes = activity.getResources().getStringArray(R.array.activity_classes);
        // The array holds relative names, so the app's package name and a dot go in front; e.g.
        // the entry Podcast4011 matches the class <package>.Podcast4011.
        final String prefix = activity.getPackageName() + ".";
        final String name = activity.getClass().getName();
        for (int i = 0; i < classes.length; i++) {
            if (name.equals(prefix + classes[i])) {
                return i;
            }
        }
        // A screen that isn't listed gets -1, which getActivityTitle and updateActionBar treat as
        // having no entry and answer with their fallbacks.
        return -1;
    }

    /**
     * The manifest label of the activity at the index, or the app name when there is none.
     */
    static String getActivityTitle(final Context context, final int index) {
        final String[] classes = context.getResources().getStringArray(R.array.activity_classes);
        // An index out of range, including -1, skips the lookup and gives the app name.
        if ((index >= 0) && (index < classes.length)) {
            final PackageManager pm = context.getPackageManager();
            final ComponentName component = new ComponentName(context.getPackageName(),
                    context.getPackageName() + "." + classes[index]);
            try {
                // The component has to be declared in the manifest; otherwise getActivityInfo
                // throws NameNotFoundException and the app name is used.
                return pm.getActivityInfo(component, 0).loadLabel(pm).toString();
            } catch (PackageManager.NameNotFoundException e) {
                // falls through to the app name
            }
        }
        return context.getString(R.string.app_name);
    }

    static void setupActionBar(final ActionBar actionBar, final int index) {
        actionBar.setDisplayShowTitleEnabled(true);
        updateActionBar(actionBar, index);
    }

    /**
     * Shows the title and icon of the activity at the index.
     */
    static void updateActionBar(final ActionBar actionBar, final int index) {
        // A null bar is ignored here, so a screen without an action bar can still call this.
        if (null == actionBar) {
            return;
        }
        final Context context = actionBar.getThemedContext();
        actionBar.setTitle(getActivityTitle(context, index));
        final TypedArray icons = context.getResources().obtainTypedArray(R.array.activity_icons);
        // The id is copied out before recycle, because a TypedArray can't be read after it is
        // recycled; a missing or out-of-range entry gives 0, and the icon then stays as it was.
        final int iconId = ((index >= 0) && (index < icons.length())) ? icons.getResourceId(index, 0) : 0;
        icons.recycle();
        if (0 != iconId) {
            actionBar.setIcon(iconId);
        }
    }

    /**
     * Both calls are needed: one draws the up arrow, and the other makes the home icon clickable
     * so that android.R.id.home reaches handleCommonItem.
     */
    static void setDisplayHomeAsUpEnabled(final ActionBar actionBar, final boolean enabled) {
        actionBar.setDisplayHomeAsUpEnabled(enabled);
        actionBar.setHomeButtonEnabled(enabled);
    }

    static void setTitle(final ActionBar actionBar, final CharSequence title) {
        actionBar.setTitle(title);
    }

    static void inflateCommonItems(final MenuInflater inflater, final Menu menu) {
        inflater.inflate(R.menu.common_items, menu);
    }

    /**
     * About shows the About dialog; home (shown as up) leaves the screen.
     */
    static boolean handleCommonItem(final Activity activity, final MenuItem item) {
        // Returns false for items that aren't shared, which leaves them to the caller's own
        // handling.
        switch (item.getItemId()) {
            case R.id.about:
                activity.showDialog(DIALOG_ABOUT);
                return true;
            case android.R.id.home:
                // Up is done by finishing, which returns to the screen below in the task; no
                // parent screen is started.
                activity.finish();
                return true;
            default:
                return false;
        }
    }
}
