package app.browse

import android.util.Log
import com.example.unitv.utils.CacheManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Carrega as séries e as categorias de séries a partir do cache local
 * (CacheManager.loadSeries + CacheManager.loadSeriesCategories) e as entrega
 * ao SeriesFragment na thread principal.
 */
class SeriesCacheLoader(private val fragment: SeriesFragment) {
    suspend fun load() {
        // A missing cache becomes an empty list, so the fragment always gets non-null lists.
        val seriesList = CacheManager.loadSeries(fragment.requireContext()) ?: emptyList()
        val categoriesList = CacheManager.loadSeriesCategories(fragment.requireContext()) ?: emptyList()
        // Both reads finish before switching to the main thread, and the fragment is updated only
        // there.
        withContext(Dispatchers.Main) {
            if (fragment.isAdded) {
                fragment.series = seriesList
                Log.d("SeriesFragment", "Total de séries carregadas do cache: ${seriesList.size}")
                Log.d("SeriesFragment", "Total de categorias de Séries carregadas do cache: ${categoriesList.size}")
                // series is set before the categories are shown, so anything showing a category
                // already sees the loaded series.
                fragment.setupCategories(categoriesList)
            }
        }
    }
}
