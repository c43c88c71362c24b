/*
 * Rebuilds the fragment's series and VOD lists off the main thread, stores them on the fragment,
 * then pushes the filtered lists into the mixed adapter. With a blank query it first shows a slice
 * capped by seriesLimit and vodLimit, then swaps in the full lists after 70 ms. The loading
 * indicator stays up for at least 120 ms from the start. After withContext the code goes back to
 * the caller's dispatcher and touches views, so the caller has to run on the main thread.
 */
package app.browse

import android.os.SystemClock
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class CatalogRefreshJob(private val fragment: GloboplayFragment) {
    suspend fun refresh() {
        val startedAt = SystemClock.uptimeMillis()
        // The query is read once so that the check after the delay can see whether a new search
        // was typed in the meantime.
        val query = fragment.searchQuery
        val reload = withContext(Dispatchers.Default) { fragment.buildStreamList(query) }
        applyReload(fragment, reload)
        val filteredVod = reload.vodFiltered
        val filteredSeries = reload.seriesFiltered
        if (query.isNullOrBlank()) {
            // For example, 500 filtered series with a limit of 30 shows 30 rows first, so the
            // initial bind stays cheap.
            val initialSeries = filteredSeries.take(fragment.seriesLimit)
            val initialVod = filteredVod.take(fragment.vodLimit)
            fragment.mixedAdapter.updateItems(initialSeries, initialVod)
            fragment.recyclerView.scrollToPosition(0)
            fragment.loadingIndicator?.hide()
            // The second, full bind runs only when the cap actually dropped items.
            if (filteredSeries.size > initialSeries.size || filteredVod.size > initialVod.size) {
                delay(70)
                // Stops if the fragment was detached, its view destroyed, or the query changed, so
                // stale full lists never overwrite newer results.
                if (!fragment.isAdded || fragment.view == null || fragment.searchQuery != query) return
                fragment.mixedAdapter.updateItems(filteredSeries, filteredVod)
            }
        } else {
            fragment.mixedAdapter.updateItems(filteredSeries, filteredVod)
            fragment.recyclerView.scrollToPosition(0)
        }
        // If 50 ms have elapsed, wait is 70; if 200 ms have elapsed, it is clamped to 0 and no
        // delay runs.
        val wait = (120L - (SystemClock.uptimeMillis() - startedAt)).coerceAtLeast(0L)
        if (wait > 0) {
            delay(wait)
        }
        // In the search branch this is the only hide call.
        fragment.loadingIndicator?.hide()
    }

    /**
     * Copies the unfiltered lists onto the fragment and logs whether fallbacks were used, plus the
     * resulting counts.
     */
    private fun applyReload(fragment: app.browse.GloboplayFragment, reload: ReloadBundle) {
        fragment.vodList = reload.vod
        fragment.seriesList = reload.series
        if (reload.usedFallbackVod) Log.d("GloboplayFragment", "Fallback genérico de filmes aplicado -> ${fragment.vodList.size} itens")
        if (reload.usedFallbackSeries) Log.d("GloboplayFragment", "Fallback genérico de séries aplicado -> ${fragment.seriesList.size} itens")
        Log.d("GloboplayFragment", "Resultados seguros -> filmes=${fragment.vodList.size}, séries=${fragment.seriesList.size} (catVOD=${reload.providerVodCats}, catSERIES=${reload.providerSeriesCats})")
    }
}
