/*
 * Suspending block that calls showLoading(true) on its ChangePlaylistActivity and ignores the
 * CoroutineScope it receives.
 */
package app.callbacks

import com.example.unitv.activities.ChangePlaylistActivity
import kotlinx.coroutines.CoroutineScope

class ChangePlaylistUpdater(private val activity: ChangePlaylistActivity) : suspend (CoroutineScope) -> Unit {


    public final override suspend fun invoke(scope: CoroutineScope) {
        activity.showLoading(true)
    }
}
