/*
 * Fills StarFragment's mixed series and movie list. run builds the picks on Dispatchers.Default
 * through MixedContentWorker, then, back on the caller's context, stores them in the fragment's
 * caches, switches the fragment to MIXED mode and sends rows to mixedAdapter. Without a category
 * key the adapter first gets rows capped by seriesLimit and vodLimit, then the full lists after a
 * short pause. With a key it gets the full lists at once. Unless it returns early, run waits until
 * 200 ms have passed since startTime and then hides the status view.
 */
package app.browse

import android.os.SystemClock
import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Carrega séries + filmes no modo misto e atualiza cachedVodStreams e cachedSeries.
 */
internal class MixedContentLoadTask(
    private val fragment: StarFragment,
    private val query: String,
    private val startTime: Long,
    private val pick: () -> Any?
) {
    /**
     * These fields hold the worker's rows and key between the steps of run, and they are cleared
     * before the final wait.
     */
    private var seriesItems: List<Any>? = null
    private var movieItems: List<Any>? = null
    private var categoryKey: String? = null

    internal suspend fun run() {
        val worker = MixedContentWorker(fragment, pick)
        // The five results are bound by position to the picked VOD streams, the picked series, a
        // category key, and the movie and series rows.
        val (pickedVod, pickedSeries, key, vodItems, seriesItems) = withContext(Dispatchers.Default) { worker.run() }
        this.seriesItems = seriesItems
        this.movieItems = vodItems
        this.categoryKey = key

        fragment.contentMode = StarFragment.ContentMode.MIXED
        fragment.cachedSeries = pickedSeries
        fragment.cachedVodStreams = pickedVod
        Log.d("StarFragment", "Conteúdo misto para '$query': séries=${pickedSeries.size}, filmes=${fragment.cachedVodStreams.size}")

        if (categoryKey.isNullOrBlank()) {
            // With seriesLimit 20 and 50 series rows, 20 rows show at first and all 50 follow
            // after the pause.
            val seriesVisible = this.seriesItems!!.take(fragment.seriesLimit)
            val movieVisible = this.movieItems!!.take(fragment.vodLimit)
            fragment.mixedAdapter.updateItems(seriesVisible, movieVisible)
            fragment.rvStar.scrollToPosition(0)
            fragment.statusView?.hide()

            if (this.seriesItems!!.size > seriesVisible.size || this.movieItems!!.size > movieVisible.size) {
                delay(70)
                // During the 70 ms pause the fragment may have been detached, lost its view or
                // changed searchQuery. In any of those cases the full lists are not applied and
                // the final hide is skipped.
                if (!fragment.isAdded || fragment.view == null || fragment.searchQuery != categoryKey) {
                    return
                }
                fragment.mixedAdapter.updateItems(this.seriesItems!!, this.movieItems!!)
            }
        } else {
            fragment.mixedAdapter.updateItems(this.seriesItems!!, this.movieItems!!)
            fragment.rvStar.scrollToPosition(0)
        }
        // elapsed ends up holding the remaining wait, 200 minus the time since startTime, clamped
        // at zero. For example, 150 ms gone gives a 50 ms wait and 250 ms gives none.
        var elapsed = SystemClock.uptimeMillis() - startTime
        val remaining = 200L - elapsed
        if (remaining < 0L) elapsed = 0L else elapsed = remaining
        if (elapsed > 0L) {
            this.seriesItems = null
            movieItems = null
            categoryKey = null
            delay(elapsed)
        }
        fragment.statusView?.hide()
    }
}
