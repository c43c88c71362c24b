/*
 * Resolves movie and series lists from the session store, else the disk cache, else empty, and
 * seeds the session store with what it found.
 */
package app.browse

import android.content.Context
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import com.example.unitv.utils.AppSessionStore
import com.example.unitv.utils.CacheManager

@Suppress("unused")
fun preloadCache(context: Context): Pair<List<VodStream>, List<Series>> {
    val inMemVod =
        AppSessionStore.vodStreams.takeIf { it.isNotEmpty() }
    val inMemSeries =
        AppSessionStore.series.takeIf { it.isNotEmpty() }

    val resolvedVod =
        inMemVod ?: CacheManager.loadVodStreams(context) ?: emptyList()

    val resolvedSeries =
        inMemSeries ?: CacheManager.loadSeries(context) ?: emptyList()

    // Only an empty session slot gets written, and only with a non-empty list, so existing session
    // data is never replaced.
    if (AppSessionStore.vodStreams.isEmpty() && resolvedVod.isNotEmpty()) {
        AppSessionStore.vodStreams = resolvedVod
    }

    if (AppSessionStore.series.isEmpty() && resolvedSeries.isNotEmpty()) {
        AppSessionStore.series = resolvedSeries
    }

    return resolvedVod to resolvedSeries
}
