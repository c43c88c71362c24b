package app.callbacks

import android.util.Log
import com.example.unitv.activities.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Loads and caches the hero images, then applies them on the main thread
suspend fun MainActivity.mainImageLoadTask(title: String, cacheKey: String) {
    try {
        // A null result ends quietly, with nothing cached or applied.
        val meta = MainActivity.fetchHeroImages(this, title) ?: return
        // Caching happens before the title check, so results are kept even when the hero has
        // changed.
        heroImagesCache.put(cacheKey, meta)
        withContext(Dispatchers.Main) { mainTitleCheckTask(title, meta) }
    } catch (e: Exception) {
        Log.e("MainActivity", "TMDB images error: ${e.message}")
    }
}
