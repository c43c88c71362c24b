/*
 * Positive-button handler for confirmation dialogs. In mode 0 it wipes the app's caches and saved
 * preferences from the settings screen, then restarts at the splash screen. In every other mode it
 * calls finishAffinity from the hosting fragment's activity.
 */
package app.callbacks;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import app.browse.ChannelListFragment;
import app.browse.FilmesFragment;
import app.browse.SearchFragment;
import app.browse.SeriesFragment;

import com.example.unitv.activities.SettingsActivity;
import com.example.unitv.activities.SplashActivity;
import com.example.unitv.utils.CacheManager;

public final class ResetDialogClickListener implements DialogInterface.OnClickListener {
    // mode 0 -> SettingsActivity, 1 -> ChannelListFragment, 2 -> FilmesFragment, 3 -> SearchFragment, other -> SeriesFragment
    public final int mode;
    public final Object target;
    public ResetDialogClickListener(Object target, int mode) { this.mode = mode; this.target = target; }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                SettingsActivity activity = (SettingsActivity) target;
                // Any exception in the wipe or restart is caught and reported with a short toast,
                // leaving the settings screen open. Steps that already ran are not undone.
                try {
                    CacheManager.clearAllCaches(activity);
                    activity.getSharedPreferences("vod_resume", Context.MODE_PRIVATE).edit().clear().apply();
                    activity.clearSeriesData();

                    SharedPreferences prefsUnitV = activity.getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE);
                    prefsUnitV.edit().clear().apply();

                    SharedPreferences prefsUserPrefs = activity.getSharedPreferences("UserPrefs", Context.MODE_PRIVATE);
                    prefsUserPrefs.edit().clear().apply();

                    Intent intent = new Intent(activity, SplashActivity.class);
                    // NEW_TASK with CLEAR_TASK removes every activity in the current task, so the
                    // splash screen starts alone and back cannot return to settings.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);
                    activity.finish();

                } catch (Exception e) {
                    Toast.makeText(activity, "Erro ao zerar o app.", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 1: {
                ((ChannelListFragment) target).requireActivity().finishAffinity();
                break;
            }
            case 2: {
                ((FilmesFragment) target).requireActivity().finishAffinity();
                break;
            }
            case 3: {
                ((SearchFragment) target).requireActivity().finishAffinity();
                break;
            }
            default: {
                ((SeriesFragment) target).requireActivity().finishAffinity();
                break;
            }
        }
    }
}
