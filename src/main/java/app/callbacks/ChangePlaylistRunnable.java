package app.callbacks;

import com.example.unitv.activities.ChangePlaylistActivity;

/**
 * Runnable simples usado pelo ChangePlaylistActivity.
 *
 * Tipo / kind:
 *  - Todas as variações fazem exatamente a mesma coisa: activity.setLoading(false)
 */
public final class ChangePlaylistRunnable implements Runnable {

    public final ChangePlaylistActivity activity;
    /**
     * Kept only for the constructor. Every value, including unknown ones, leads to the same
     * action.
     */
    public final int kind;

    public ChangePlaylistRunnable(ChangePlaylistActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
            case 1:
            default:
                // Posted as a Runnable so that setLoading runs on whatever thread or handler
                // executes it.
                activity.setLoading(false);
                break;
        }
    }
}
