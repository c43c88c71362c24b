/*
 * Builds the Prime Video mini cache only when none is stored on disk. It fills in missing session
 * data first, so ensureMiniCache starts with the user, categories and streams present. Four title
 * spellings are passed, together with two numeric arguments of 1000.
 */
package app.callbacks

import com.example.unitv.activities.PrimeVideoActivity
import com.example.unitv.utils.AppSessionStore
import com.example.unitv.utils.CacheManager
import com.example.unitv.utils.StreamingProviderFastMiniCacheBuilder
import com.example.unitv.utils.StreamingProviderMiniDiskCache

class PrimeVideoCacheWarmer(private val activity: PrimeVideoActivity) {
    suspend fun `invoke`() {
        // A stored copy under the "primevideo" key ends the work here, however empty the session
        // fields are.
        if (StreamingProviderMiniDiskCache.load(activity, "primevideo") == null) {
            if (AppSessionStore.currentUser == null) {
                // Assigned even when the loader returns null, unlike the fields below.
                AppSessionStore.currentUser = CacheManager.loadUserInfo(activity)
            }
            if (AppSessionStore.liveCategories.isNullOrEmpty()) {
                // A null result leaves the existing list in place.
                CacheManager.loadCategories(activity)?.let { AppSessionStore.liveCategories = it }
            }
            if (AppSessionStore.liveStreams.isEmpty()) {
                CacheManager.loadStreams(activity)?.let { AppSessionStore.liveStreams = it }
            }
            if (AppSessionStore.vodCategories.isNullOrEmpty()) {
                CacheManager.loadVodCategories(activity)?.let { AppSessionStore.vodCategories = it }
            }
            if (AppSessionStore.seriesCategories.isEmpty()) {
                CacheManager.loadSeriesCategories(activity)?.let { AppSessionStore.seriesCategories = it }
            }
            StreamingProviderFastMiniCacheBuilder.ensureMiniCache(
                activity, "primevideo",
                listOf("Prime Video", "PrimeVideo", "Amazon Prime", "Amazon Prime Video"),
                1000, 1000
            )
        }
    }
}
