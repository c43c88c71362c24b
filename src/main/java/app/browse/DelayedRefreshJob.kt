/*
 * After 70 ms, rebinds the fragment's full series and VOD lists, but only while it is attached,
 * has a view and has a blank query.
 */
package app.browse

import kotlinx.coroutines.delay

class DelayedRefreshJob(private val fragment: GloboplayFragment) {
    suspend fun refresh() {
        delay(70)
        if (!fragment.isAdded || fragment.view == null || !fragment.searchQuery.isNullOrBlank()) return
        fragment.mixedAdapter.updateItems(fragment.seriesList, fragment.vodList)
    }
}
