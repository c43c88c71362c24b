/*
 * Calls checkPlaylistStatus every 3.5 seconds while the scope is active, logging any exception and
 * continuing.
 */
package app.callbacks

import android.util.Log
import com.example.unitv.activities.ChangePlaylistActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class ChangeIboPoller(
    private val activity: ChangePlaylistActivity,
) {
    suspend fun run(scope: CoroutineScope) {
        while (scope.isActive) {
            try {
                ChangePlaylistActivity.checkPlaylistStatus(activity, false)
            } catch (ex: Exception) {
                Log.w("ChangeIBO", "Polling erro: ${ex.message}")
            }
            // delay throws on cancellation, so the loop may also end here.
            delay(3500)
        }
    }
}
