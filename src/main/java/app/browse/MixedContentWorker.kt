package app.browse

/** What the Star grid shows: the picked selection, the search text and the part that matches it. */
typealias MixedContentResult = FilteredCatalog

/**
 * Loads the Star page's lists and runs the pick [task]: a category filter gives its (movies,
 * series) pair; anything else means the whole Star selection. The filtering is
 * [suspendApplyFiltersCoroutine]'s.
 */
class MixedContentWorker(private val fragment: StarFragment, private val task: () -> Any?) {
    suspend fun run(): MixedContentResult = fragment.suspendApplyFiltersCoroutine {
        val picked = task() as? Pair<*, *>
        Pair(picked?.first as? List<*> ?: fragment.selectVodStreams(), picked?.second as? List<*> ?: fragment.selectSeries())
    }
}
