/*
 * Applies a fetched AppInfoModel to ChangePlaylistActivity and uses a computed hash to skip
 * rebinding info that has not changed. A null or unchanged result only posts a status runnable,
 * and only when showMessages is set.
 */
package app.callbacks

import com.example.unitv.activities.ChangePlaylistActivity
import com.example.unitv.models.AppInfoModel

class AppInfoCallback(
    private val showMessages: Boolean,
    private val activity: ChangePlaylistActivity
) : (AppInfoModel?) -> Unit {
    override fun invoke(newInfo: AppInfoModel?) {
        if (newInfo == null) {
            if (showMessages) activity.runOnUiThread(ChangePlaylistRunnable(activity, 0))
        } else {
            val newHash = ChangePlaylistActivity.computeInfoHash(newInfo)
            if (newHash == activity.lastInfoHash) {
                if (showMessages) activity.runOnUiThread(ChangePlaylistRunnable(activity, 1))
            } else {
                // Storing the new hash makes a later call with equal info take the unchanged
                // branch.
                activity.lastInfoHash = newHash
                activity.appInfo = newInfo
                activity.prefPanel.bind(newInfo)
                activity.runOnUiThread(AppInfoRefreshRunnable(activity, newInfo, showMessages))
            }
        }
    }
}
