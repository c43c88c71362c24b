/*
 * Suspending block that, when run in a coroutine, calls ChangePlaylistActivity.switchPlaylist for
 * its activity with true.
 */
package app.callbacks

import com.example.unitv.activities.ChangePlaylistActivity
import kotlinx.coroutines.CoroutineScope

class ChangePlaylistJob(private val activity: ChangePlaylistActivity) : suspend (CoroutineScope) -> Unit {


    public final override suspend fun invoke(scope: CoroutineScope) {
        ChangePlaylistActivity.switchPlaylist(activity, true)
    }
}
