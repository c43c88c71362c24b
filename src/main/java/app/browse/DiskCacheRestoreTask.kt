/*
 * Rebuilds the Paramount catalog for a ParamountFragment from cached data, in two stages. It first
 * reads a mini cache off the main thread and, if that holds any VOD or series, hands it to the
 * fragment and refreshes the catalog. Otherwise it launches a job that loads the full stream lists
 * from the session store or from disk, stores them back in the session store, and starts
 * ParamountCatalogLoader. It cancels the fragment's pendingJob and catalogJob before replacing
 * them, so only one restore and one catalog load run at a time.
 */
package app.browse

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.example.unitv.utils.AppSessionStore
import com.example.unitv.utils.CacheManager
import com.example.unitv.utils.StreamingProviderFastMiniCacheBuilder
import com.example.unitv.utils.StreamingProviderMiniDiskCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DiskCacheRestoreTask(
    private val fragment: ParamountFragment,
    private val root: View,
) {
    /**
     * Must be called from a coroutine. It returns quietly if the fragment has no context.
     */
    suspend fun restore() {
        val context = fragment.context ?: return
        val disk = withContext(Dispatchers.IO) {
            // Runs on the IO dispatcher because it may touch disk. A null result means no mini
            // cache was produced.
            StreamingProviderFastMiniCacheBuilder.ensureMiniCache(
                context,
                "paramount",
                fragment.providerNames,
                1000,
                1000
            )
        }
        // The fragment can be detached while the IO work runs, so stop before writing to its state
        // or views.
        if (!fragment.isAdded) return
        // If no mini cache was built, try the one already stored for the same provider key.
        val effective = disk ?: StreamingProviderMiniDiskCache.load(context, "paramount")
        // A cache whose two lists are both empty counts as unusable and falls through to the
        // full-stream path.
        if (effective != null && (effective.vod.isNotEmpty() || effective.series.isNotEmpty())) {
            fragment.statusView?.setMessage("Organizando categorias e destaques…")
            fragment.statusView?.setMessage("Carregando os melhores conteúdos para você e sua família…")
            fragment.vodItems = effective.vod
            fragment.seriesItems = effective.series
            fragment.statusView?.setMessage("Otimizando a lista para ficar mais rápido…")
            fragment.refreshCatalog()
            return
        }
        // No usable mini cache: fall back to the full cached streams.
        fragment.pendingJob?.cancel()
        // The job is kept in pendingJob so that a later restore can cancel it.
        fragment.pendingJob = fragment.lifecycleScope.launch {
            // Re-read the context inside the job, since the fragment may detach before the job
            // starts.
            val context = fragment.context ?: return@launch
            val (vod, series) = withContext(Dispatchers.IO) {
                // In-memory data wins. An empty session list triggers a disk read, and a null from
                // disk becomes an empty list.
                val vodCached = if (AppSessionStore.vodStreams.isNotEmpty()) {
                    AppSessionStore.vodStreams
                } else {
                    CacheManager.loadVodStreams(context) ?: emptyList()
                }
                val seriesCached = if (AppSessionStore.series.isNotEmpty()) {
                    AppSessionStore.series
                } else {
                    CacheManager.loadSeries(context) ?: emptyList()
                }
                // Store disk data in the session only when the session was empty and disk gave
                // something, so later calls skip the disk.
                if (AppSessionStore.vodStreams.isEmpty() && vodCached.isNotEmpty()) {
                    AppSessionStore.vodStreams = vodCached
                }
                if (AppSessionStore.series.isEmpty() && seriesCached.isNotEmpty()) {
                    AppSessionStore.series = seriesCached
                }
                vodCached to seriesCached
            }
            // A null recyclerView means the view is gone, so the results are dropped.
            if (!fragment.isAdded || fragment.recyclerView == null) return@launch
            fragment.vodStreams = vod
            fragment.seriesStreams = series
            android.util.Log.d("ParamountFragment", "Total de streams VOD carregados do cache: ${fragment.vodStreams.size}")
            android.util.Log.d("ParamountFragment", "Total de séries carregadas do cache: ${fragment.seriesStreams.size}")
            // Cancel any running catalog load before starting the new one.
            fragment.catalogJob?.cancel()
            fragment.statusView?.setMessage("Carregando os melhores conteúdos…")
            fragment.catalogJob = fragment.lifecycleScope.launch { ParamountCatalogLoader(fragment).run() }
        }
    }
}
