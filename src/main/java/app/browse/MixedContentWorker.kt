package app.browse

import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import com.example.unitv.utils.SearchFilters

/**
 * What the Star grid shows: [vod]/[series] the picked selection, [key] the search text, and
 * [vodItems]/[seriesItems] the part of the selection that matches it.
 */
data class MixedContentResult(
    val vod: List<VodStream>,
    val series: List<Series>,
    val key: String,
    val vodItems: List<VodStream>,
    val seriesItems: List<Series>
)

/**
 * Loads the Star page's lists and runs the pick [task]: a category filter gives its (movies,
 * series) pair; anything else means the whole Star selection.
 */
class MixedContentWorker(private val fragment: StarFragment, private val task: () -> Any?) {
    fun run(): MixedContentResult {
        fragment.loadCachedStreams()
        val picked = task() as? Pair<*, *>
        @Suppress("UNCHECKED_CAST")
        val vod = picked?.first as? List<VodStream> ?: fragment.selectVodStreams()
        @Suppress("UNCHECKED_CAST")
        val series = picked?.second as? List<Series> ?: fragment.selectSeries()
        val key = fragment.searchQuery
        return MixedContentResult(
            vod, series, key,
            vod.filter { SearchFilters.vodMatchesQuery(it, key) },
            series.filter { SearchFilters.seriesMatchesQuery(it, key) }
        )
    }
}
