/*
 * Builds a ReloadBundle for the Paramount screen. It gathers VOD and series categories, builds a
 * catalog from the fragment's current streams with CatalogBuilder, runs the query against that
 * catalog, and packs the full lists, the filtered lists, the counts and the fallback flags
 * together.
 */
package app.browse

import com.example.unitv.utils.AppSessionStore
import com.example.unitv.utils.CacheManager
import com.example.unitv.utils.CatalogBuilder

class ReloadBundleBuilder(
    private val fragment: ParamountFragment,
    private val query: String,
) {
    suspend fun build(): ReloadBundle {
        // An empty session list falls back to disk, and a null from disk becomes an empty list.
        // requireContext throws if the fragment is detached.
        val vodCats = AppSessionStore.vodCategories.takeIf { it.isNotEmpty() }
            ?: CacheManager.loadVodCategories(fragment.requireContext()) ?: emptyList()
        val seriesCats = AppSessionStore.seriesCategories.takeIf { it.isNotEmpty() }
            ?: CacheManager.loadSeriesCategories(fragment.requireContext()) ?: emptyList()
        val catalogCache = CatalogBuilder.build(
            provider = "paramount",
            aliases = fragment.providerNames,
            vodStreams = fragment.vodStreams,
            seriesStreams = fragment.seriesStreams,
            vodCategories = vodCats,
            seriesCategories = seriesCats
        )
        // The search result pair holds series first and VOD second, as the mapping below shows.
        val filtered = CatalogBuilder.search(catalogCache, query)
        return ReloadBundle(
            vod = catalogCache.vod,
            series = catalogCache.series,
            vodFiltered = filtered.second,
            seriesFiltered = filtered.first,
            providerVodCats = catalogCache.providerVodCatsCount,
            providerSeriesCats = catalogCache.providerSeriesCatsCount,
            usedFallbackVod = catalogCache.usedFallbackVod,
            usedFallbackSeries = catalogCache.usedFallbackSeries
        )
    }
}
