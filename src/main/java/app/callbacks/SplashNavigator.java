/*
 * Runnable that leaves the splash screen. Mode 0 opens the playlist-change screen and any other
 * mode opens the main screen, each as the only activity of a fresh task.
 */
package app.callbacks;

import android.content.Intent;

import com.example.unitv.activities.ChangePlaylistActivity;
import com.example.unitv.activities.MainActivity;
import com.example.unitv.activities.SplashActivity;

public final class SplashNavigator implements Runnable {
    public final int mode;
    public final SplashActivity activity;
    public SplashNavigator(SplashActivity activity, int mode) { this.mode = mode; this.activity = activity; }
    @Override
    public void run() {
        switch (mode) {
            case 0: {
                Intent intent = new Intent(activity, ChangePlaylistActivity.class);
                // Clearing the task means that pressing back from the new screen exits the app
                // instead of returning to the splash.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                activity.finish();
                break;
            }
            default: {
                Intent intent = new Intent(activity, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                activity.finish();
                break;
            }
        }
    }
}
