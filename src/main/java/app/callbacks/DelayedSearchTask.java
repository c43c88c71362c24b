/*
 * Timer task that runs on the timer's background thread when it fires. It hands the typed search
 * text back to the UI thread of either a search activity or a search fragment, with the mode
 * choosing the target.
 */
package app.callbacks;

import android.app.Activity;
import android.text.Editable;

import app.browse.SearchFragment;
import app.runnables.UiActionRunnable;

import com.example.unitv.activities.SearchActivity;

import java.util.TimerTask;

public final class DelayedSearchTask extends TimerTask {
    // mode 0 -> SearchActivity, any other mode -> SearchFragment
    public final int mode;
    public final Object target;
    public final Editable text;
    public DelayedSearchTask(Object target, Editable text, int mode) { this.mode = mode; this.target = target; this.text = text; }
    @Override
    public void run() {
        switch (mode) {
            case 0: {
                SearchActivity activity = (SearchActivity) target;
                activity.runOnUiThread(new UiActionRunnable(8, activity, text));
                break;
            }
            default: {
                SearchFragment fragment = (SearchFragment) target;
                // A fragment that is detached by the time the timer fires has no activity, so the
                // update is dropped instead of throwing.
                Activity activity = fragment.getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new UiActionRunnable(9, fragment, text));
                }
                break;
            }
        }
    }
}
