/*
 * Prepares the Paramount screen. It attaches a ParamountFragment on first creation, then makes
 * sure a "paramount" mini-cache exists, working on the IO dispatcher. When none is on disk, it
 * first fills any empty AppSessionStore fields from CacheManager's saved copies. Only then does it
 * ask StreamingProviderFastMiniCacheBuilder to build the cache. ParamountInitCoroutine exposes
 * this as a suspend call.
 */
package app.callbacks

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import app.browse.ParamountFragment
import com.example.unitv.R
import com.example.unitv.activities.ParamountActivity
import com.example.unitv.utils.AppSessionStore
import com.example.unitv.utils.CacheManager
import com.example.unitv.utils.StreamingProviderFastMiniCacheBuilder
import com.example.unitv.utils.StreamingProviderMiniDiskCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private suspend fun paramountInit(activity: ParamountActivity, savedInstanceState: Bundle?) {
    if (!activity.isFinishing && !activity.isDestroyed) {
        // A non-null bundle means the system is restoring the activity along with its fragments,
        // so adding another would create a duplicate.
        if (savedInstanceState == null) {
            // This avoids an exception if state has already been saved, at the cost that the
            // change may be lost on restore.
            activity.supportFragmentManager
                .beginTransaction()
                .replace(R.id.container, ParamountFragment())
                .commitAllowingStateLoss()
        }
    }

    // Sem cache em disco: recarrega os dados da sessão e monta o mini-cache
    activity.lifecycleScope.launch(Dispatchers.IO) {
        // A non-null result means a cache already exists on disk, and nothing below runs.
        if (StreamingProviderMiniDiskCache.load(activity, "paramount") == null) {
            // Each field is filled only when it is empty and the loader returns non-null, so
            // existing session data is kept.
            if (AppSessionStore.currentUser == null) CacheManager.loadUserInfo(activity)?.let { AppSessionStore.currentUser = it }
            if (AppSessionStore.liveCategories.isNullOrEmpty()) CacheManager.loadCategories(activity)?.let { AppSessionStore.liveCategories = it }
            if (AppSessionStore.liveStreams.isEmpty()) CacheManager.loadStreams(activity)?.let { AppSessionStore.liveStreams = it }
            if (AppSessionStore.vodCategories.isNullOrEmpty()) CacheManager.loadVodCategories(activity)?.let { AppSessionStore.vodCategories = it }
            if (AppSessionStore.seriesCategories.isEmpty()) CacheManager.loadSeriesCategories(activity)?.let { AppSessionStore.seriesCategories = it }

            // Both name variants are passed as aliases, with caps of 1000 VOD and 1000 series
            // entries.
            StreamingProviderFastMiniCacheBuilder.ensureMiniCache(
                context = activity,
                providerKey = "paramount",
                aliases = listOf("Paramount", "Paramount+"),
                maxVod = 1000,
                maxSeries = 1000
            )
        }
    }
}

/** The start-up task MultiTaskRunnable 20 runs for [ParamountActivity]. */
class ParamountInitCoroutine(private val activity: ParamountActivity, private val savedInstanceState: Bundle?) {
    /**
     * The caller waits only for the fragment step, because the cache work is launched separately
     * in lifecycleScope and is not awaited.
     */
    suspend fun invoke() = paramountInit(activity, savedInstanceState)
}
