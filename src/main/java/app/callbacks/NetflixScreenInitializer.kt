/*
 * Sets up the Netflix browse screen. NetflixFragment goes into R.id.container only on a fresh
 * start of a live activity. A coroutine on the activity's lifecycleScope, using the IO dispatcher,
 * refills AppSessionStore from CacheManager and builds the "netflix" mini cache, but only when
 * StreamingProviderMiniDiskCache has none stored. initialize returns once that coroutine is
 * launched and does not wait for it.
 */
package app.callbacks

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import app.browse.NetflixFragment
import com.example.unitv.R
import com.example.unitv.activities.NetflixActivity
import com.example.unitv.utils.AppSessionStore
import com.example.unitv.utils.CacheManager
import com.example.unitv.utils.StreamingProviderFastMiniCacheBuilder
import com.example.unitv.utils.StreamingProviderMiniDiskCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class NetflixScreenInitializer(
    private val activity: NetflixActivity,
    private val savedInstanceState: Bundle?
) {

    suspend fun initialize() {
        // Skipped after recreation because the FragmentManager restores its own fragment then.
        // commitAllowingStateLoss lets the commit go through even if the activity's state is
        // already saved.
        if (!activity.isFinishing && !activity.isDestroyed && savedInstanceState == null) {
            activity.supportFragmentManager.beginTransaction()
                .replace(R.id.container, NetflixFragment()).commitAllowingStateLoss()
        }

        // Builds the provider's mini cache in the background when none is stored on disk.
        activity.lifecycleScope.launch(Dispatchers.IO) {
            val cached = StreamingProviderMiniDiskCache.load(activity, "netflix")
            if (cached == null) {
                // The user is read from disk only when the session has none, so a user already set
                // during this session is kept.
                if (AppSessionStore.currentUser == null) {
                    AppSessionStore.currentUser = CacheManager.loadUserInfo(activity)
                }
                val currentVod = AppSessionStore.liveCategories
                if (currentVod == null || currentVod.isEmpty()) {
                    // The cache loaded into each session field is the one shown here: categories
                    // into liveCategories, streams into liveStreams, VOD categories into vodCategories,
                    // series categories into seriesCategories.
                    CacheManager.loadCategories(activity)?.let { AppSessionStore.liveCategories = it }
                }
                // liveStreams is checked with isEmpty alone, unlike the category fields, and a
                // null load leaves it unchanged.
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

                // Called only after the refills above finish in this coroutine, with "Netflix" as
                // the single alias and 1000 as the cap for both VOD and series.
                StreamingProviderFastMiniCacheBuilder.ensureMiniCache(
                    context = activity,
                    providerKey = "netflix",
                    aliases = listOf("Netflix"),
                    maxVod = 1000,
                    maxSeries = 1000
                )
            }
        }
    }
}
