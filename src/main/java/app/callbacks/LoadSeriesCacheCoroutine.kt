package app.callbacks

import com.example.unitv.activities.SearchActivity
import com.example.unitv.utils.AppSessionStore
import com.example.unitv.utils.CacheManager

class LoadSeriesCacheCoroutine(
    private val activity: SearchActivity
) {

    suspend operator fun invoke():
        List<com.example.unitv.models.Series> {

        // Session memory comes first. An empty searchCache falls through to CacheManager, and
        // missing disk data gives an empty list.
        if (AppSessionStore.searchCache.isNotEmpty()) {

            return AppSessionStore.searchCache
        }

        return CacheManager
            .loadSeries(activity)
            ?: emptyList()
    }
}
