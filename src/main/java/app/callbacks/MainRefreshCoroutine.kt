package app.callbacks

import com.example.unitv.activities.MainActivity

class MainRefreshCoroutine(
    private val activity: MainActivity
) : suspend () -> Unit {
    /**
     * Data is reloaded before views are refreshed so the views show the new data.
     */
    override suspend fun invoke() {
        activity.reloadData()
        activity.refreshViews()
    }
}
