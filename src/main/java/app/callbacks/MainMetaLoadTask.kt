/*
 * Fetches hero metadata for a title, caches it under cacheKey, and applies it on the main thread;
 * errors are logged, not rethrown.
 */
package app.callbacks

import android.util.Log
import com.example.unitv.activities.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Loads and caches the HeroMeta, then applies it on the main thread
suspend fun MainActivity.mainMetaLoadTask(title: String, replace: Boolean, cacheKey: String) {
    try {
        // A null result ends the task without caching or applying anything.
        val meta = MainActivity.fetchHeroMeta(this, title, replace) ?: return
        heroMetaCache.put(cacheKey, meta)
        withContext(Dispatchers.Main) {
            mainMetaApplyTask(title, meta, replace)
        }
    } catch (e: Exception) {
        Log.e("MainActivity", "TMDB meta error: ${e.message}")
    }
}
