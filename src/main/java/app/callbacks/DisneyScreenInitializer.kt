/*
 * Sets up the Disney browse screen: on a fresh start it puts DisneyFragment into the layout, then
 * launches a background coroutine. When no "disney" mini cache is stored on disk, that coroutine
 * refills the empty AppSessionStore fields from CacheManager and asks
 * StreamingProviderFastMiniCacheBuilder to build the cache. initialize returns as soon as the
 * coroutine is launched, so the fragment can appear before any cache work finishes.
 */
package app.callbacks

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import app.browse.DisneyFragment
import com.example.unitv.R
import com.example.unitv.activities.DisneyActivity
import com.example.unitv.utils.AppSessionStore
import com.example.unitv.utils.CacheManager
import com.example.unitv.utils.StreamingProviderFastMiniCacheBuilder
import com.example.unitv.utils.StreamingProviderMiniDiskCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DisneyScreenInitializer(
    private val activity: DisneyActivity,
    private val savedInstanceState: Bundle?
) {
    suspend fun initialize() {
        // A non-null savedInstanceState means the FragmentManager restores the fragment it already
        // holds, so adding one again would stack a second copy. A finishing or destroyed activity
        // gets no transaction at all.
        if (!activity.isFinishing && !activity.isDestroyed && savedInstanceState == null) {
            activity.supportFragmentManager.beginTransaction()
                .replace(R.id.main_browse_fragment, DisneyFragment()).commitAllowingStateLoss()
        }

        activity.lifecycleScope.launch(Dispatchers.IO) {
            val cached = StreamingProviderMiniDiskCache.load(activity, "disney")
            // A stored mini cache skips the whole block; its contents are only checked for null.
            if (cached == null) {
                if (AppSessionStore.currentUser == null) {
                    AppSessionStore.currentUser = CacheManager.loadUserInfo(activity)
                }
                val currentVod = AppSessionStore.liveCategories
                if (currentVod == null || currentVod.isEmpty()) {
                    // Same field-to-cache mapping as the Netflix screen, for example categories
                    // into liveCategories.
                    CacheManager.loadCategories(activity)?.let { AppSessionStore.liveCategories = it }
                }
                // Each load is kept only when it returns non-null, so a missing cache file leaves
                // the field as it was.
                if (AppSessionStore.liveStreams.isEmpty()) {
                    CacheManager.loadStreams(activity)?.let { AppSessionStore.liveStreams = it }
                }

                val currentLive = AppSessionStore.vodCategories
                if (currentLive == null || currentLive.isEmpty()) {
                    CacheManager.loadVodCategories(activity)?.let { AppSessionStore.vodCategories = it }
                }

                if (AppSessionStore.seriesCategories.isEmpty()) {
                    CacheManager.loadSeriesCategories(activity)
                        ?.let { AppSessionStore.seriesCategories = it }
                }

                // Runs only after the four session fields have been refilled in this same
                // coroutine, with both VOD and series capped at 1000.
                StreamingProviderFastMiniCacheBuilder.ensureMiniCache(
                    context = activity,
                    providerKey = "disney",
                    aliases = listOf("Disney", "Disney+"),
                    maxVod = 1000,
                    maxSeries = 1000
                )
            }
        }
    }
}
