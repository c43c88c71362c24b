/*
 * Reads the Prime Video movie and series lists from disk on the IO dispatcher. It stores them as
 * the fragment's full lists, then replaces any running filterJob with a new one that loads the
 * highlights.
 */
package app.browse

import android.util.Log
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Lê do cache em disco os filmes e as séries do Prime Video e inicia o carregamento dos destaques.
 */
internal class PrimeVideoDiskCacheLoader(private val fragment: PrimeVideoFragment) {
    suspend fun load() {
        // A detached fragment has no context, so nothing is loaded.
        val ctx = fragment.context ?: return

        val snapshot = withContext(Dispatchers.IO) {
            CachedCatalogLoader.loadStreams(ctx, "primevideo", "primevideoseries")
        }
        val vodList = snapshot.first
        val seriesList = snapshot.second

        // The fragment may be detached, or its view destroyed, while disk reads run; in that case
        // fragment state is left untouched.
        if (!fragment.isAdded || fragment.view == null) return

        fragment.fullMovies = vodList
        fragment.fullSeries = seriesList
        Log.d("PrimeVideoFragment", "Total de streams VOD carregados do cache: ${vodList.size}")
        Log.d("PrimeVideoFragment", "Total de séries carregadas do cache: ${fragment.fullSeries.size}")

        // Cancelling before the new launch keeps only one highlights load running.
        fragment.filterJob?.cancel()
        fragment.loadingIndicator?.show("Carregando os melhores conteúdos…")
        fragment.filterJob = fragment.lifecycleScope.launch { PrimeVideoTopContentLoader(fragment).load() }
    }
}
