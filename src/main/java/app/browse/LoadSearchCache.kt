/*
 * Reads cached movies and series on the calling dispatcher, then on the main thread hands them to
 * the fragment and runs an empty search.
 */
package app.browse

import com.example.unitv.utils.CacheManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadSearchCache(fragment: SearchFragment) {
    val ctx = fragment.requireContext()
    val loadedVod = CacheManager.loadVodStreams(ctx) ?: emptyList()
    val loadedSeries = CacheManager.loadSeries(ctx) ?: emptyList()

    withContext(Dispatchers.Main) {
        // A detached fragment gets nothing, so no view is touched after removal.
        if (!fragment.isAdded) return@withContext
        fragment.movies = loadedVod
        fragment.series = loadedSeries
        android.util.Log.d("SearchFragment", "Cache carregado: filmes=${fragment.movies.size}, séries=${fragment.series.size}")
        fragment.performSearch("")
    }
}
