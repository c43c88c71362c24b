/*
 * Fills the shared AppSessionStore from CacheManager only where a value is missing or empty, then
 * starts the channel screen's loading job on the main thread.
 */
package app.callbacks

import com.example.unitv.activities.CanaisActivity
import com.example.unitv.utils.AppSessionStore
import com.example.unitv.utils.CacheManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun canaisDataLoad(activity: CanaisActivity){
            if (AppSessionStore.currentUser == null) {
                // The cache result is stored even when it is null, so a later call tries the cache
                // again.
                AppSessionStore.currentUser = CacheManager.loadUserInfo(activity)
            }

            if (AppSessionStore.liveCategories.isNullOrEmpty()) {
                // A null cache result leaves the current value unchanged.
                CacheManager.loadCategories(activity)?.let { AppSessionStore.liveCategories = it }
            }

            if (AppSessionStore.liveStreams.isEmpty()) {
                CacheManager.loadStreams(activity)?.let { AppSessionStore.liveStreams = it }
            }

            withContext(Dispatchers.Main) {
                canaisLaunchJob(activity)
            }
        }
