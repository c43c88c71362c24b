/*
 * Binds an activity and a URL model so that a coroutine can call ChangePlaylistActivity.applyUrl
 * through run.
 */
package app.callbacks

import com.example.unitv.activities.ChangePlaylistActivity
import com.example.unitv.models.AppInfoModel

class ApplyUrlCoroutine(
    private val activity: ChangePlaylistActivity,
    private val urlModel: AppInfoModel.UrlModel,
) {
    suspend fun run() {
        ChangePlaylistActivity.applyUrl(activity, urlModel)
    }
}
