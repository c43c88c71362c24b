/*
 * Fills the Globoplay fragment's lists from disk. It first builds or reuses a small provider cache
 * off the main thread, and if that cache holds any VOD or series it shows them at once. If not, it
 * starts a background job that preloads the full cache and stores it as vodSource and
 * seriesSource. That job then rebuilds the filtered lists through buildStreamList under
 * catalogRefreshMutex and calls refreshList. loadJob and filterJob are each cancelled before being
 * replaced, and isStillAdded is checked after IO work so results are not applied to a removed
 * fragment.
 */
package app.browse

import android.util.Log
import android.view.View
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import androidx.lifecycle.lifecycleScope
import com.example.unitv.utils.StreamingProviderFastMiniCacheBuilder
import com.example.unitv.utils.StreamingProviderMiniDiskCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Must run in a coroutine. It returns at once without a context, because both cache calls need
 * one.
 */
suspend fun GloboplayFragment.loadDiskCache(contentView: View) {
    val ctx = context ?: return

    // A null result here is not final: the code then reads whatever mini cache is already stored
    // on disk.
    val builtEntry = withContext(Dispatchers.IO) {
        StreamingProviderFastMiniCacheBuilder.ensureMiniCache(ctx, "globoplay", providerAliases, 1000, 1000)
    }

    // Checked after the IO wait, because the fragment can be removed while the cache is being
    // built.
    if (!isStillAdded) return

    val entry = builtEntry ?: StreamingProviderMiniDiskCache.load(ctx, "globoplay")

    // An entry whose lists are both empty counts as no cache. For example, 0 VOD and 0 series goes
    // to the full preload branch.
    val hasCache = entry != null && (entry.vod.isNotEmpty() || entry.series.isNotEmpty())

    if (hasCache) {
        loadingIndicator?.setMessage("Organizando categorias e destaques…")

        loadingIndicator?.setMessage("Carregando os melhores conteúdos para você e sua família…")

        // entry is known to be non-null here, because hasCache required it.
        vodList = entry.vod
        seriesList = entry.series

        loadingIndicator?.setMessage("Otimizando a lista para ficar mais rápido…")


        refreshList()
    } else {
        // No usable mini cache: load the full cache in the background
        loadJob?.cancel()
        // Runs in lifecycleScope, so the job is cancelled along with the fragment's lifecycle.
        loadJob = lifecycleScope.launch {
            val c = context ?: return@launch
            // preloadCache returns a pair: first is the VOD list and second is the series list.
            val result = withContext(Dispatchers.IO) { preloadCache(c) }

            val vod = result.first
            val series = result.second

            // Both the added state and the view are rechecked, since either can change during the
            // IO call.
            if (!isStillAdded || view == null) return@launch

            vodSource = vod
            seriesSource = series
            // Set before filterJob starts, so the filter pass reads loading as complete.
            isStreamDataLoadComplete = true

            Log.d("GloboplayFragment", "Total de streams VOD carregados do cache: ${vodSource.size}")
            Log.d("GloboplayFragment", "Total de séries carregadas do cache: ${seriesSource.size}")

            // Cancels an earlier filter pass so two passes do not overwrite the lists. The mutex
            // also makes a new pass wait for one that holds the lock.
            filterJob?.cancel()

            loadingIndicator?.setMessage("Carregando os melhores conteúdos…")


            filterJob = lifecycleScope.launch {
                catalogRefreshMutex.withLock {
                    if (!isStreamDataLoadComplete) {
                        Log.d("GloboplayFragment", "Objetos a retornar: $BATCH_SIZE (Limite de carregamento) — ainda carregando tudo")
                        // Searches the first alias's text before its first space plus "|PART". For
                        // example, "Globo Play" gives "Globo|PART". providerAliases must not be
                        // empty, because first() throws on an empty list.
                        val bundle = withContext(Dispatchers.Default) { buildStreamList(providerAliases.first().substringBefore(" ") + "|PART") }
                        vodList = bundle.vodFiltered
                        seriesList = bundle.seriesFiltered
                        fullVodList = bundle.vod
                        fullSeriesList = bundle.series
                        return@withLock
                    }
                    var nowVod: List<VodStream>
                    var nowSeries: List<Series>
                    while (true) {
                        val bundle = withContext(Dispatchers.Default) { buildStreamList("") }
                        nowVod = bundle.vodFiltered
                        nowSeries = bundle.seriesFiltered
                        // Counts filtered VOD plus filtered series. For example, 30 + 20 = 50 is
                        // compared against BATCH_SIZE.
                        val nowTotal = nowVod.size + nowSeries.size
                        Log.d("GloboplayFragment", "Objetos a retornar: $nowTotal (Limite de carregamento)")
                        vodList = nowVod
                        seriesList = nowSeries
                        fullVodList = bundle.vod
                        fullSeriesList = bundle.series
                        refreshList()
                        // Stops once a full batch is shown or loading is complete; otherwise it
                        // shows the background notice and retries after BACKGROUND_POLL_MS.
                        if (nowTotal >= BATCH_SIZE || isStreamDataLoadComplete)
                            return@withLock
                        loadingIndicator?.setMessage(AppUiCopy.REFRESH_IN_BACKGROUND)
                        // delay runs inside withLock, so other refresh passes keep waiting while
                        // this one polls.
                        delay(BACKGROUND_POLL_MS)
                    }

                }
            }
        }
    }
}
