/*
 * Reads the saved panel session from preferences and downloads the lists again through
 * FetchAndCacheAll. The outcome goes to the settings screen on the main thread: a missing login,
 * lists updated, or an error.
 */
package app.callbacks

import android.content.Context
import com.example.unitv.activities.SettingsActivity
import com.example.unitv.utils.FetchAndCacheAll
import com.example.unitv.utils.LoadingBoxHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Downloads the lists again from the saved panel session, behind the loading dialog. */
suspend fun userDataLoader(activity: SettingsActivity) {
    val prefs = activity.getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE)
    val baseUrl = prefs.getString("baseUrl", null)
    val username = prefs.getString("username", null)
    val password = prefs.getString("password", null)
    // If any of the three values is null or blank, there is no session. The screen is told on the
    // main thread and nothing is fetched.
    if (baseUrl.isNullOrBlank() || username.isNullOrBlank() || password.isNullOrBlank()) {
        withContext(Dispatchers.Main) { activity.settingsLoginMissingTask() }
        return
    }
    try {
        LoadingBoxHelper.warmedUp = false
        val ok = FetchAndCacheAll({}, baseUrl, username, password, activity).run()
        // A false result is raised as an exception, so it takes the same dismiss-and-report path
        // as a network or parsing failure.
        if (!ok) throw IllegalStateException("servidor não respondeu")
        withContext(Dispatchers.Main) {
            activity.settingsDialogDismissTask()
            activity.settingsListsUpdatedTask()
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            activity.settingsDialogDismissTask()
            activity.settingsUpdateErrorTask(e)
        }
    }
}
