/*
 * Builds the Globoplay mini cache only when none is stored on disk yet. Before building, it
 * reloads from CacheManager each AppSessionStore field that is null or empty. The build step,
 * ensureMiniCache, receives two title spellings and two numeric arguments of 1000.
 */
package app.callbacks

import com.example.unitv.activities.GloboplayActivity
import com.example.unitv.utils.AppSessionStore
import com.example.unitv.utils.CacheManager
import com.example.unitv.utils.StreamingProviderFastMiniCacheBuilder
import com.example.unitv.utils.StreamingProviderMiniDiskCache

class GloboplayCacheWarmer(private val activity: GloboplayActivity) {
    suspend fun `invoke`() {
        // Any non-null disk copy skips all of the loading below, even if the session fields are
        // empty.
        if (StreamingProviderMiniDiskCache.load(activity, "globoplay") == null) {
            if (AppSessionStore.currentUser == null) {
                // The user is assigned directly, so it can stay null if loading finds nothing.
                AppSessionStore.currentUser = CacheManager.loadUserInfo(activity)
            }
            if (AppSessionStore.liveCategories.isNullOrEmpty()) {
                // The let keeps the current value when the loader returns null instead of
                // overwriting it with null.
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
                activity,
                "globoplay",
                listOf("Globoplay", "Globo Play"),
                1000, 1000
            )
        }
    }
}
