/*
 * Filters series and movies by a query off the main thread and pushes the matches into the
 * screen's mixed adapter, keeping the loading indicator up for at least 120 ms.
 */
package app.browse

import android.os.SystemClock
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import com.example.unitv.utils.SearchFilters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

suspend fun refreshSearchResults(
    query: String,
    screen: GloboplayFragment,
    seriesList: List<Series>,
    vodList: List<VodStream>,
) {
    val measureStartTime = SystemClock.uptimeMillis()
    val (matchedSeries, matchedMovies) = withContext(Dispatchers.Default) {
        val series = seriesList.filter { SearchFilters.seriesMatchesQuery(it, query) }
        val movies = vodList.filter { SearchFilters.vodMatchesQuery(it, query) }
        series to movies
    }
    if (!query.isBlank()) {
        screen.mixedAdapter.updateItems(
            series = matchedSeries,
            vods = matchedMovies,
        )
    } else {
        // For a blank query the first seriesLimit and vodLimit matches show at once, and the full
        // lists follow after 60 ms if there are more.
        val quickSeries = matchedSeries.take(screen.seriesLimit)
        val quickMovies = matchedMovies.take(screen.vodLimit)
        screen.mixedAdapter.updateItems(
            series = quickSeries,
            vods = quickMovies,
        )
        if (matchedSeries.size > quickSeries.size || matchedMovies.size > quickMovies.size) {
            delay(60L)
            // Skips the full update if the view is gone or a different query has been entered in
            // the meantime.
            if (!screen.isAdded || screen.view == null || screen.searchQuery != query) return
            screen.mixedAdapter.updateItems(
                series = matchedSeries,
                vods = matchedMovies,
            )
        }
    }
    val minVisibleDuration = 120L
    val elapsed = SystemClock.uptimeMillis() - measureStartTime
    // Example: if filtering took 30 ms, remaining is 90 ms; past 120 ms it is zero and the
    // indicator hides at once.
    val remaining = (minVisibleDuration - elapsed).coerceAtLeast(0L)
    if (remaining > 0L) {
        delay(remaining)
    }
    screen.loadingIndicator?.hide()
}
