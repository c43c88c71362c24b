/*
 * Refilters the given series and VOD lists by query for ParamountFragment and shows the matches in
 * mixedAdapter. Matching runs on Dispatchers.Default through SearchFilters and keeps the input
 * order. A non-blank query shows all matches at once. A blank query shows capped rows first and
 * the full lists after 60 ms, if the fragment is still attached and its searchQuery still equals
 * query. Unless it returns early, run hides the status view no sooner than 120 ms after it
 * started.
 */
package app.browse

import android.os.SystemClock
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import com.example.unitv.utils.SearchFilters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Task de refresh do conteúdo misto (séries + filmes filtrados por query).
 */
internal class MixedRefreshTask(
    private val query: String,
    private val fragment: ParamountFragment,
    private val series: List<Series>,
    private val streams: List<VodStream>
) {
    internal suspend fun run() {
        val startTime = SystemClock.uptimeMillis()
        // Both lists are built off the main thread, and only the finished pair comes back for the
        // adapter updates.
        val (seriesResults, movieResults) = withContext(Dispatchers.Default) {
            val seriesResults = ArrayList<Any>()
            val movieResults = ArrayList<Any>()
            for (item in series) {
                if (SearchFilters.seriesMatchesQuery(item, query)) seriesResults.add(item)
            }
            for (item in streams) {
                if (SearchFilters.vodMatchesQuery(item, query)) movieResults.add(item)
            }
            Pair<List<Any>, List<Any>>(seriesResults, movieResults)
        }

        if (query.isNotBlank()) {
            fragment.mixedAdapter.updateItems(seriesResults, movieResults)
        } else {
            // With vodLimit 30 and 100 movie matches, 30 rows show first and all 100 follow after
            // the pause.
            val seriesVisible = seriesResults.take(fragment.seriesLimit)
            val movieVisible = movieResults.take(fragment.vodLimit)
            fragment.mixedAdapter.updateItems(seriesVisible, movieVisible)
            if (seriesResults.size > seriesVisible.size || movieResults.size > movieVisible.size) {
                delay(60)
                // If the fragment detached, lost its view or got a different query during the
                // pause, the full lists are not applied and the status view is left untouched.
                if (!fragment.isAdded || fragment.view == null || fragment.searchQuery != query) {
                    return
                }
                fragment.mixedAdapter.updateItems(seriesResults, movieResults)
            }
        }
        // The status view stays for at least 120 ms. 40 ms of work gives an 80 ms wait, and 150 ms
        // gives none.
        val elapsed = SystemClock.uptimeMillis() - startTime
        val remaining = 120L - elapsed
        val wait = if (remaining < 0) 0L else remaining
        if (wait > 0L) {
            delay(wait)
        }
        fragment.statusView?.hide()
    }
}
