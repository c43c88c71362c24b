/*
 * Suspend lambda that reloads MainActivity's data and then refreshes its views so that they show
 * the reloaded data.
 */
package app.callbacks

import com.example.unitv.activities.MainActivity
import kotlinx.coroutines.CoroutineScope

class MainRefreshCoroutine(
    private val activity: MainActivity
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.reloadData()
        activity.refreshViews()
    }
}
