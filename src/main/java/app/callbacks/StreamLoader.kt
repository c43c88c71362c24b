/*
 * Loads VOD streams, series and, when none are held yet, live streams from the server named in
 * saved preferences. Each successful response is cached and published to AppSessionStore, and VOD
 * and series also go to the MainActivity. The requests are independent: a failed response skips
 * only its own list, while any exception ends the load, is logged and skips the refresh. After the
 * fetches it switches to the main thread to run MainRefreshCoroutine.
 */
package app.callbacks

import android.content.Context
import android.util.Log
import com.example.unitv.activities.MainActivity
import com.example.unitv.network.RetrofitClient
import com.example.unitv.utils.AppSessionStore
import com.example.unitv.utils.CacheManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class StreamLoader(private val activity: MainActivity) : suspend (CoroutineScope) -> Unit {
    public final override suspend fun invoke(scope: CoroutineScope) {
        try {
            val prefs = activity.getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE)
            val username = prefs.getString("username", "") ?: ""
            val password = prefs.getString("password", "") ?: ""
            val baseUrl = prefs.getString("baseUrl", null)
            // Without a username or base URL nothing is requested and no refresh runs. An empty
            // password still goes ahead.
            if (username.isEmpty() || baseUrl.isNullOrEmpty()) {
                return
            }
            // Retrofit must be pointed at the saved base URL before apiService is used below.
            RetrofitClient.configureRetrofit(baseUrl)
            val response = RetrofitClient.apiService.getVodStreams(username, password)
            if (response.isSuccessful) {
                // A successful response with no body is stored as an empty list, replacing
                // whatever was cached before.
                val list = response.body() ?: emptyList()
                CacheManager.saveVodStreams(activity, list)
                AppSessionStore.vodStreams = list
                activity.vodStreams = list
            }
            val seriesResponse = RetrofitClient.apiService.getSeries(username, password)
            if (seriesResponse.isSuccessful) {
                val series = seriesResponse.body() ?: emptyList()
                CacheManager.saveSeries(activity, series)
                AppSessionStore.series = series
                activity.seriesStreams = series
            }
            // Live streams are only fetched when none are cached yet
            if (AppSessionStore.liveStreams.isEmpty()) {
                val liveResponse = RetrofitClient.apiService.getLiveStreams(username, password)
                if (liveResponse.isSuccessful) {
                    val liveStreams = liveResponse.body() ?: emptyList()
                    CacheManager.saveStreams(activity, liveStreams)
                    AppSessionStore.liveStreams = liveStreams
                }
            }
            // The refresh runs on the main dispatcher only after all fetches are done, and only if
            // none of them threw.
            withContext(Dispatchers.Main, MainRefreshCoroutine(activity))
        } catch (e: Exception) {
            Log.e("MainActivity", "Erro load data: " + e.message)
        }
    }
}
