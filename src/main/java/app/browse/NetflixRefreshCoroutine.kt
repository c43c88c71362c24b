/*
 * Rebuilds the catalog under the "netflix" provider key for the fragment's current search query
 * and shows it through the mixed adapter. Category lists come from the session store, then the
 * cache, then an empty list. Building and searching run on Dispatchers.Default before control
 * returns to the caller's context to update fragment fields and the adapter. With no query, one
 * page per list is shown first and the full lists follow after a pause. The final status hide
 * waits until at least 120 ms have passed since the start.
 */
package app.browse

import android.os.SystemClock
import android.util.Log
import com.example.unitv.utils.AppSessionStore
import com.example.unitv.utils.CacheManager
import com.example.unitv.utils.CatalogBuilder
import com.example.unitv.utils.LoadingDialogs
import androidx.appcompat.app.AppCompatActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class NetflixRefreshCoroutine(
    private val fragment: NetflixFragment,
) {
    suspend fun run() {
        val startTime = SystemClock.uptimeMillis()
        // Read once, so the post-pause check can compare the fragment's current query with this
        // value.
        val query = fragment.searchQuery
        val buildResult = withContext(Dispatchers.Default) {
            // An empty session list counts as missing, so the cache is tried; a null cache result
            // becomes an empty list.
            val vodCats = AppSessionStore.vodCategories.takeIf { it.isNotEmpty() }
                ?: CacheManager.loadVodCategories(fragment.requireContext())
                ?: emptyList()
            val seriesCats = AppSessionStore.seriesCategories.takeIf { it.isNotEmpty() }
                ?: CacheManager.loadSeriesCategories(fragment.requireContext())
                ?: emptyList()

            val base = CatalogBuilder.buildBaseCatalog(
                providerKey = "netflix",
                aliases = fragment.providerNames,
                vodStreams = fragment.vodSource,
                allSeries = fragment.seriesSource,
                vodCategories = vodCats,
                seriesCategories = seriesCats,
            )
            // search returns series first and VOD second, and the bundle maps them to
            // seriesFiltered and vodFiltered.
            val filtered = CatalogBuilder.search(base, query)
            ReloadBundle(
                vod = base.vod,
                series = base.series,
                vodFiltered = filtered.second,
                seriesFiltered = filtered.first,
                providerVodCats = base.providerVodCatsCount,
                providerSeriesCats = base.providerSeriesCatsCount,
                usedFallbackVod = base.usedFallbackVod,
                usedFallbackSeries = base.usedFallbackSeries
            )
        }

        // The unfiltered lists stay on the fragment, where DelayedAdapterRefresh reads them when
        // no query is active.
        fragment.vodItems = buildResult.vod
        fragment.seriesItems = buildResult.series
        if (buildResult.usedFallbackVod) {
            Log.d(
                "NetflixFragment",
                "Fallback genérico de filmes aplicado -> ${fragment.vodItems.size} itens"
            )
        }
        if (buildResult.usedFallbackSeries) {
            Log.d(
                "NetflixFragment",
                "Fallback genérico de séries aplicado -> ${fragment.seriesItems.size} itens"
            )
        }
        Log.d(
            "NetflixFragment",
            "Resultados seguros -> filmes=${fragment.vodItems.size}, séries=${fragment.seriesItems.size} (catVOD=${buildResult.providerVodCats}, catSERIES=${buildResult.providerSeriesCats})"
        )

        val vodFiltered = buildResult.vodFiltered
        val seriesFiltered = buildResult.seriesFiltered
        val isSearching = !query.isNullOrBlank()

        if (isSearching) {
            fragment.mixedAdapter.updateItems(seriesFiltered, vodFiltered)
            fragment.netflixList.scrollToPosition(0)
        } else {
            // Show the first page at once, then the complete lists after a short pause
            val initialSeries = seriesFiltered.take(fragment.seriesPageSize)
            val initialVod = vodFiltered.take(fragment.vodPageSize)
            fragment.mixedAdapter.updateItems(initialSeries, initialVod)
            fragment.netflixList.scrollToPosition(0)
            fragment.statusView?.hide()
            LoadingDialogs.dismiss(fragment.activity as? AppCompatActivity)
            // Example: 250 filtered series against a page size of 40 makes needAllSeries true, so
            // the full lists follow 70 ms later.
            val needAllSeries = seriesFiltered.size > initialSeries.size
            val needAllVod = vodFiltered.size > initialVod.size
            if (needAllSeries || needAllVod) {
                delay(70)
                // Stop if the fragment has gone, view is null, or the query changed meanwhile, so
                // stale lists never reach the adapter.
                if (!fragment.isAdded || fragment.view == null || fragment.searchQuery != query) return
                fragment.mixedAdapter.updateItems(buildResult.seriesFiltered, buildResult.vodFiltered)
            }
        }

        // Keep the loading indicator up for a minimum time
        val elapsed = SystemClock.uptimeMillis() - startTime
        val minVisibleMs = 120L
        // Example: after 45 ms have elapsed, restMs is 75; once 120 ms have passed it clamps to 0
        // and no delay runs.
        val restMs = (minVisibleMs - elapsed).coerceAtLeast(0L)
        if (restMs > 0) {
            delay(restMs)
        }
        fragment.statusView?.hide()
    }
}
