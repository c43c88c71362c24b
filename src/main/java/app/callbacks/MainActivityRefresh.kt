package app.callbacks

import com.example.unitv.activities.MainActivity
import kotlinx.coroutines.coroutineScope

/**
 * MainActivity.refreshData as a plain suspend function: the catalogue (StreamLoader, which then
 * refreshes the rows) and the games of the day.
 */
suspend fun mainActivityRefresh(activity: MainActivity) {
    // coroutineScope waits for every child StreamLoader starts before the games are fetched.
    coroutineScope { StreamLoader(activity).invoke(this) }
    activity.fetchAndPopulateJogos()
}
