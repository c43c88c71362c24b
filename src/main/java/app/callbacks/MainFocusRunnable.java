/*
 * Runnable tied to the main screen's side menu. Mode 0 collapses and refreshes the menu unless one
 * of its items still holds focus. Any other mode moves focus to the search item if that item
 * exists.
 */
package app.callbacks;

import com.example.unitv.activities.MainActivity;

public final class MainFocusRunnable implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public MainFocusRunnable(MainActivity activity, int mode) { this.mode = mode; this.activity = activity; }
    @Override
    public void run() {
        switch (mode) {
            case 0: {
                android.view.View[] views = {activity.searchMenuItem, activity.tvMenuItem, activity.moviesMenuItem, activity.seriesMenuItem, activity.settingsMenuItem, activity.kidsMenuItem, activity.profileMenuItem, activity.exitMenuItem};
                // Items that are not yet bound are null and dropped here. If none remain, the menu
                // collapses straight away.
                java.util.List list = kotlin.collections.ArraysKt.filterNotNull(views);
                if (list.isEmpty()) {
                    activity.setMenuExpanded(false);
                    activity.refreshMenu();
                    return;
                }
                // Collapse the menu only when none of its items holds focus.
                java.util.Iterator it = list.iterator();
                // The scan stops at the first focused item and leaves the menu expanded. Reaching
                // the end means no item has focus, so the menu collapses. For example, focus on
                // the movies item stops the scan at the third entry.
                while (true) {
                    if (!it.hasNext()) {
                        activity.setMenuExpanded(false);
                        activity.refreshMenu();
                        break;
                    }
                    android.view.View menuItem = (android.view.View) it.next();
                    if (menuItem != null && menuItem.hasFocus()) {
                        break;
                    }
                }
                break;
            }
            default: {
                android.view.View menuItem = activity.searchMenuItem;
                if (menuItem != null) {
                    menuItem.requestFocus();
                }
                break;
            }
        }
    }
}
