package app.browse

/**
 * Loads the Star page's lists and runs [pick]: a category filter gives its (movies,
 * series) pair; anything else means the whole Star selection. The filtering is
 * [filterCatalog]'s.
 */
class MixedContentWorker(private val fragment: StarFragment, private val pick: () -> Any?) {
    suspend fun run(): FilteredCatalog = fragment.filterCatalog {
        val picked = pick() as? Pair<*, *>
        Pair(picked?.first as? List<*> ?: fragment.selectVodStreams(), picked?.second as? List<*> ?: fragment.selectSeries())
    }
}
