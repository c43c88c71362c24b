/*
 * Waits 70 ms, then loads the fragment's series and VOD lists into the adapter unless it is
 * detached, has no view or has a search query.
 */
package app.browse

import kotlinx.coroutines.delay

class DelayedAdapterRefresh(
    private val fragment: NetflixFragment,
) {
    suspend fun run() {
        delay(70)
        if (fragment.isAdded && fragment.view != null && fragment.searchQuery.isBlank()) {
            fragment.mixedAdapter.updateItems(fragment.seriesItems, fragment.vodItems)
        }
    }
}
