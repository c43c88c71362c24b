/*
 * Runs the mini-cache task on the IO dispatcher. If the task gives null, the loader falls back to
 * the saved "primevideo" mini cache. A panel with any content fills the fragment lists and calls
 * applyFilter; otherwise PrimeVideoDiskCacheLoader runs in syncJob.
 */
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
    private val fragment: PrimeVideoFragment,
    private val view: View
) {
    suspend fun load() {
        val ctx = fragment.context ?: return

        val mini = withContext(Dispatchers.IO) {
            PrimeVideoMiniCacheTask(ctx, fragment).run()
        }
        // The fragment may have been detached while the task ran.
        if (!fragment.isAdded) return

        // The stored cache is read only when the task returns null. A non-null but empty result
        // goes straight to the else branch below.
        val panel = mini ?: StreamingProviderMiniDiskCache.load(ctx, "primevideo")

        if (panel != null && (panel.vod.isNotEmpty() || panel.series.isNotEmpty())) {
            fragment.loadingIndicator?.show("Organizando categorias e destaques…")
            fragment.loadingIndicator?.show("Carregando os melhores conteúdos para você e sua família…")
            // The lists are set before applyFilter is called.
            fragment.movies = panel.vod
            fragment.series = panel.series
            fragment.loadingIndicator?.show("Otimizando a lista para ficar mais rápido…")
            fragment.applyFilter()
        } else {
            // Any earlier sync is cancelled, so only one disk load updates the fragment.
            fragment.syncJob?.cancel()
            fragment.syncJob = fragment.lifecycleScope.launch { PrimeVideoDiskCacheLoader(fragment).load() }
        }
    }
}
