/*
 * Handles search and click callbacks for a DisneyFragment through one callable type whose kind
 * picks the action. With kind 0, a query string filters series and movies on a background
 * dispatcher, shows a truncated first slice, then the full result, and keeps the loading indicator
 * up for a minimum time. With kind 1, a Series opens InfoSeriesActivity. Any other kind treats the
 * value as a VodStream and opens VodPlayerActivity.
 */
package app.browse

import android.content.Intent
import android.os.SystemClock
import androidx.lifecycle.lifecycleScope
import com.example.unitv.activities.InfoSeriesActivity
import com.example.unitv.activities.VodPlayerActivity
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import com.example.unitv.utils.SearchFilters
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * kind is fixed at construction, so each instance serves exactly one callback.
 */
class DisneyFragmentActions(
    private val fragment: DisneyFragment,
    private val kind: Int,
) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                // An unchecked cast: a value of the wrong type throws ClassCastException here and
                // in the other branches.
                val query = value as String
                fragment.searchQuery = query
                // Cancelling the previous search stops a stale filter from overwriting a newer
                // result.
                fragment.contentJob?.cancel()
                fragment.loadingIndicator?.setMessage("Aplicando filtro de busca…")
                // The query and both lists are captured before launch, so the filter works on the
                // state at call time.
                val currentQuery = fragment.searchQuery
                val allSeries = fragment.series
                val allVod = fragment.movies
                fragment.contentJob = fragment.lifecycleScope.launch {
                    val startedAt = SystemClock.uptimeMillis()
                    // Filtering runs on Default to keep the main thread free for large lists.
                    val (filteredSeries, filteredVod) = withContext(Dispatchers.Default) {
                        allSeries.filter { SearchFilters.seriesMatchesQuery(it, currentQuery) } to
                                allVod.filter { SearchFilters.vodMatchesQuery(it, currentQuery) }
                    }
                    // A blank query shows everything in a single update, with no two-step display.
                    if (currentQuery.isBlank()) {
                        fragment.mixedAdapter.updateItems(filteredSeries, filteredVod)
                    } else {
                        // Show a first slice right away, then the full result after a short pause.
                        val reducedSeries = filteredSeries.take(fragment.seriesLimit)
                        val reducedVod = filteredVod.take(fragment.movieLimit)
                        fragment.mixedAdapter.updateItems(reducedSeries, reducedVod)
                        // The second update happens only if something was cut off. For example,
                        // with a seriesLimit of 20 and 50 matches, 20 show first and all 50 follow
                        // after 60 ms.
                        if (filteredSeries.size > reducedSeries.size || filteredVod.size > reducedVod.size) {
                            delay(60)
                            // The fragment may be gone, or a newer query may have arrived, during
                            // the pause, so the full result is skipped.
                            if (!(fragment.isAdded && fragment.view != null && fragment.searchQuery == currentQuery)) {
                                return@launch
                            }
                            fragment.mixedAdapter.updateItems(filteredSeries, filteredVod)
                        }
                    }
                    val elapsed = SystemClock.uptimeMillis() - startedAt
                    val minVisibleMs = 120L
                    // Keeps the indicator up for at least 120 ms. An elapsed time of 45 gives a
                    // wait of 75, and 200 gives 0.
                    val wait = (minVisibleMs - elapsed).coerceAtLeast(0)
                    if (wait > 0) delay(wait)
                    fragment.loadingIndicator?.hide()
                }
            }

            1 -> {
                val serie = value as Series
                android.util.Log.d("DisneyFragment", "Clique na série Disney: ${serie.name}")
                val intent = Intent(fragment.requireContext(), InfoSeriesActivity::class.java)
                // The whole Series object travels as the extra.
                intent.putExtra("serie", serie)
                fragment.startActivity(intent)
            }

            else -> {
                val vod = value as VodStream
                android.util.Log.d("DisneyFragment", "Clique no conteúdo Disney (VOD): ${vod.name}")
                val intent = Intent(fragment.requireContext(), VodPlayerActivity::class.java)
                // The player receives the name, id and container extension as separate extras.
                intent.putExtra("extra_vod_name", vod.name)
                intent.putExtra("extra_vod_id", vod.streamId)
                intent.putExtra("extra_vod_ext", vod.containerExtension)
                fragment.startActivity(intent)
            }
        }
    }
}
