/*
 * Fills the fragment's VOD and series sources, preferring a small provider cache and falling back
 * to a full preload. The mini cache is built or fetched on the IO dispatcher, with the stored disk
 * copy as a second source. If either list in it has items, the sources are set and applyFilters
 * runs at once. Otherwise a new loadJob replaces any earlier one, preloads both lists off the main
 * thread, stores them and starts a fresh searchJob running the refresh coroutine, so the function
 * returns before that work ends.
 */
package app.browse

import android.util.Log
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.example.unitv.utils.StreamingProviderFastMiniCacheBuilder
import com.example.unitv.utils.StreamingProviderMiniDiskCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

suspend fun loadDiskCache(fragment: NetflixFragment, view: View) {

    // A detached fragment has no context, so nothing is loaded.
    val ctx = fragment.context ?: return

    val diskEntry = withContext(Dispatchers.IO) {

        StreamingProviderFastMiniCacheBuilder.ensureMiniCache(
            ctx,
            "netflix",
            fragment.providerNames,
            1000,
            1000
        )
    }

    // Checked after the IO step because the fragment can be removed while it runs.
    if (!fragment.isAdded) return

    val entry =
        diskEntry
            ?: StreamingProviderMiniDiskCache.load(ctx, "netflix")

    // An entry with no VOD but some series, for example, still counts as usable.
    if (entry != null && (entry.vod.isNotEmpty() || entry.series.isNotEmpty())) {

        fragment.statusView?.setMessage("Organizando categorias e destaques…")

        fragment.statusView?.setMessage(
            "Carregando os melhores conteúdos para você e sua família…"
        )

        fragment.vodSource = entry.vod
        fragment.seriesSource = entry.series

        fragment.statusView?.setMessage(
            "Otimizando a lista para ficar mais rápido…"
        )

        fragment.applyFilters()

        return
    }

    // Sem mini-cache utilizável: carrega as listas completas em segundo plano
    fragment.loadJob?.cancel()

    fragment.loadJob =
        fragment.lifecycleScope.launch {

            val context = fragment.context ?: return@launch

            val (vod, series) =
                withContext(Dispatchers.IO) { preloadCache(context) }

            // Results are dropped if the fragment or its view went away during the preload.
            if (!fragment.isAdded || fragment.view == null) return@launch

            fragment.vodSource = vod
            fragment.seriesSource = series

            Log.i(
                "NetflixFragment",
                "Total de streams VOD carregados do cache: ${fragment.vodSource.size}"
            )

            Log.i(
                "NetflixFragment",
                "Total de séries carregadas do cache: ${fragment.seriesSource.size}"
            )

            // The earlier refresh is cancelled so only one search job writes to the fragment.
            fragment.searchJob?.cancel()

            fragment.statusView?.setMessage("Carregando os melhores conteúdos…")

            fragment.searchJob =
                fragment.lifecycleScope.launch { NetflixRefreshCoroutine(fragment).run() }
        }
}
