/*
 * Suspending entry point that just calls the fragment's loadCachedStreams.
 */
package app.browse

class StarCacheLoader(
    private val fragment: StarFragment,
) {
    suspend fun run() {
        fragment.loadCachedStreams()
    }
}
