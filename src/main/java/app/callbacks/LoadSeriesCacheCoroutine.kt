package app.callbacks

import com.example.unitv.activities.SearchActivity
import com.example.unitv.utils.AppSessionStore
import com.example.unitv.utils.CacheManager

class LoadSeriesCacheCoroutine(
    private val activity: SearchActivity
) {

    suspend operator fun invoke():
        List<com.example.unitv.models.Series> {

        // Session memory comes first. An empty session list falls through to CacheManager, and
        // missing disk data gives an empty list.
        if (AppSessionStore.series.isNotEmpty()) {

            return AppSessionStore.series
        }

        return CacheManager
            .loadSeries(activity)
            ?: emptyList()
    }
}
