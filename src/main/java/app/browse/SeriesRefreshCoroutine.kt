package app.browse

import android.os.SystemClock
import com.example.unitv.utils.SearchFilters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * startTime comes from the caller, so the minimum indicator time counts from when the refresh was
 * started there.
 */
class SeriesRefreshCoroutine(
    private val fragment: StarFragment,
    private val startTime: Long,
) {
    suspend fun run() {
        val query = fragment.searchQuery

        // Both lists are filtered off the main thread; the adapter is only touched after this
        // returns.
        val filtered = withContext(Dispatchers.Default) {
            val series = fragment.cachedSeries.filter {
                SearchFilters.seriesMatchesQuery(it, query)
            }
            val movies = fragment.cachedVodStreams.filter {
                SearchFilters.vodMatchesQuery(it, query)
            }
            Pair(series, movies)
        }

        val filteredSeries = filtered.first
        val filteredMovies = filtered.second
        val isSearching = !query.isNullOrBlank()
        if (isSearching) {
            fragment.mixedAdapter.updateItems(filteredSeries, filteredMovies)
        } else {
            // Show the first page at once, then the complete lists after a short pause
            val initialSeries = filteredSeries.take(fragment.seriesLimit)
            val initialMovies = filteredMovies.take(fragment.vodLimit)
            fragment.mixedAdapter.updateItems(initialSeries, initialMovies)
            if (filteredSeries.size > initialSeries.size || filteredMovies.size > initialMovies.size) {
                delay(60)
                // Stop if the fragment has gone, view is null, or the query changed during the pause,
                // so the newer refresh is not overwritten.
                if (!fragment.isAdded || fragment.view == null || fragment.searchQuery != query) return
                fragment.mixedAdapter.updateItems(filteredSeries, filteredMovies)
            }
        }

        // Keep the loading indicator up for a minimum time
        val elapsed = SystemClock.uptimeMillis() - startTime
        val minVisibleMs = 120L
        // Clamped at zero so a slow filter never produces a negative delay.
        val restMs = (minVisibleMs - elapsed).coerceAtLeast(0L)
        if (restMs > 0) {
            delay(restMs)
        }
        fragment.statusView?.hide()
    }
}
