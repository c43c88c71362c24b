package app.browse

import android.content.Context
import android.util.Log
import android.view.View
import androidx.fragment.app.FragmentManager
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import com.example.unitv.utils.CacheManager
import com.example.unitv.utils.CatalogBuilder
import com.example.unitv.utils.StreamingProviderFastMiniCacheBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads a provider page's catalog from the disk caches: the full movie and series lists, or, for
 * the Disney page, its mini-cache and else the full lists narrowed to its categories.
 */
object CachedCatalogLoader {

    /**
     * Both full lists come from the disk cache, read off the main thread. The two keys only label
     * the log line; they do not choose what is loaded.
     */
    suspend fun loadStreams(ctx: Context, vodKey: String, seriesKey: String): Pair<List<VodStream>, List<Series>> {
        val streams = withContext(Dispatchers.IO) { preloadCache(ctx) }
        Log.d("CachedCatalogLoader", "$vodKey=${streams.first.size}, $seriesKey=${streams.second.size}")
        return streams
    }

    /** [view] is the Disney page's root; its fragment gets the lists and shows them. */
    suspend fun loadInto(ctx: Context, view: View) {
        // Both names are passed as aliases, both to the mini-cache builder and to the fallback
        // catalog build.
        val providers = listOf("Disney", "Disney+")
        val mini = withContext(Dispatchers.IO) {
            StreamingProviderFastMiniCacheBuilder.ensureMiniCache(ctx, "disney", providers, 1000, 1000)
        }
        // findFragment throws when the view has no fragment. runCatching turns that into null, so
        // the load ends without error.
        val fragment = runCatching { FragmentManager.findFragment<DisneyFragment>(view) }.getOrNull() ?: return
        if (!fragment.isAdded) return
        // An existing mini cache with both lists empty counts as no cache, so the full lists are
        // narrowed instead.
        if (mini != null && (mini.vod.isNotEmpty() || mini.series.isNotEmpty())) {
            fragment.movies = mini.vod
            fragment.series = mini.series
        } else {
            val (vod, series) = loadStreams(ctx, "disney", "disneyseries")
            val base = withContext(Dispatchers.Default) {
                CatalogBuilder.buildBaseCatalog(
                    "disney", providers, vod, series,
                    CacheManager.loadVodCategories(ctx).orEmpty(), CacheManager.loadSeriesCategories(ctx).orEmpty()
                )
            }
            // Checked again because the fragment can be detached while the full lists load and are
            // narrowed.
            if (!fragment.isAdded || fragment.view == null) return
            fragment.movies = base.vod
            fragment.series = base.series
        }
        fragment.refreshCatalog()
    }
}
