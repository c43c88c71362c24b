package app.browse

import android.util.Log
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Lê do cache em disco os filmes e as séries do Prime Video e inicia o carregamento dos destaques.
 */
internal class PrimeVideoDiskCacheLoader(private val f: PrimeVideoFragment) {
    /**
     * Reads from disk on the IO dispatcher and returns early if the fragment has no context or has
     * lost its view meanwhile.
     */
    suspend fun load() {
        val ctx = f.context ?: return

        val snapshot = withContext(Dispatchers.IO) {
            CachedCatalogLoader.loadStreams(ctx, "primevideo", "primevideoseries")
        }
        val vodList = snapshot.first
        val seriesList = snapshot.second

        // The read can outlast the fragment; writing state or starting work after detach would
        // touch a dead view.
        if (!f.isAdded || f.view == null) return

        f.blankList = vodList
        f.blankSeries = seriesList
        Log.d("PrimeVideoFragment", "Total de streams VOD carregados do cache: ${vodList.size}")
        Log.d("PrimeVideoFragment", "Total de séries carregadas do cache: ${f.blankSeries.size}")

        // Replaces any running highlights load so only one writes filterJob results.
        f.filterJob?.cancel()
        f.loadingIndicator?.show("Carregando os melhores conteúdos…")
        f.filterJob = f.lifecycleScope.launch { PrimeVideoTopContentLoader(f).load() }
    }
}
