/*
 * After 70 ms, fills StarFragment's mixed adapter with the full cached lists, but only while the
 * fragment is attached, the query is blank and the mode is MIXED.
 */
package app.browse

import app.browse.StarFragment.ContentMode
import kotlinx.coroutines.delay

internal suspend fun showFullStarLists(owner: StarFragment) {
    delay(70L)

    if (owner.isAdded && owner.view != null
        && owner.searchQuery.isBlank()
        && owner.contentMode == ContentMode.MIXED
    ) {
        owner.mixedAdapter.updateItems(series = owner.cachedSeries, vods = owner.cachedVodStreams)
    }
}
