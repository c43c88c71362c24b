/*
 * Returns the VOD stream list for search and prefers the in-memory session list. An empty session
 * list falls through to CacheManager, and missing cached data gives an empty list, never null.
 */
package app.callbacks

import com.example.unitv.activities.SearchActivity
import com.example.unitv.utils.AppSessionStore
import com.example.unitv.utils.CacheManager

class LoadMovieCacheCoroutine(
    private val activity: SearchActivity
) {

    suspend operator fun invoke():
        List<com.example.unitv.models.VodStream> {

        if (AppSessionStore.vodStreams.isNotEmpty()) {

            return AppSessionStore.vodStreams
        }

        return CacheManager
            .loadVodStreams(activity)
            ?: emptyList()
    }
}
