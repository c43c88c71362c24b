package app.browse

import android.view.View
import com.example.unitv.utils.StreamingProviderMiniDiskCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.lifecycle.lifecycleScope

/**
 * Carregamento inicial do Prime Video: usa o mini-cache do provedor quando houver
 * conteúdo; caso contrário, recorre ao cache em disco.
 */
internal class PrimeVideoStartupLoader(
    private val f: PrimeVideoFragment,
    private val view: View
) {
    /**
     * Prefers a freshly built mini-cache, then the stored one, and only when both lack content
     * falls back to the disk catalog.
     */
    suspend fun load() {
        val ctx = f.context ?: return

        val mini = withContext(Dispatchers.IO) {
            PrimeVideoMiniCacheTask(ctx, f).run()
        }
        // The mini-cache build runs off the main thread and may finish after the fragment is
        // removed.
        if (!f.isAdded) return

        val panel = mini ?: StreamingProviderMiniDiskCache.load(ctx, "primevideo")

        if (panel != null && (panel.vod.isNotEmpty() || panel.series.isNotEmpty())) {
            f.loadingIndicator?.show("Organizando categorias e destaques…")
            f.loadingIndicator?.show("Carregando os melhores conteúdos para você e sua família…")
            f.movies = panel.vod
            f.series = panel.series
            f.loadingIndicator?.show("Otimizando a lista para ficar mais rápido…")
            f.applyFilter()
        } else {
            f.syncJob?.cancel()
            // Cancels any earlier sync so two disk loads never race to set the lists.
            f.syncJob = f.lifecycleScope.launch { PrimeVideoDiskCacheLoader(f).load() }
        }
    }
}
