/*
 * Calls MainActivity.refreshData at once, then every 30 seconds, until the scope is inactive or
 * delay is cancelled.
 */
package app.callbacks

import com.example.unitv.activities.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

class MainActivityPoller(private val activity: MainActivity) {
    suspend fun run(scope: CoroutineScope) {
        while (scope.isActive) {
            MainActivity.refreshData(activity)
            delay(30_000)
        }
    }
}
