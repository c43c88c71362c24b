/*
 * Builds the Globoplay catalog from the fragment's current vodSource and seriesSource, then
 * filters it by a search string. Each category list comes from the session store first, then the
 * disk cache, then an empty list, so the build still runs without categories.
 */
package app.browse

import com.example.unitv.utils.AppSessionStore
import com.example.unitv.utils.CacheManager
import com.example.unitv.utils.CatalogBuilder

/**
 * The returned bundle holds both the full lists and the search-filtered lists.
 */
fun GloboplayFragment.buildStreamList(search: String): ReloadBundle {
    // An empty session list counts as missing, so the disk copy is read instead. requireContext
    // throws if the fragment is detached.
    val vodCatsSnapshot = AppSessionStore.vodCategories.takeIf { it.isNotEmpty() }
        ?: CacheManager.loadVodCategories(requireContext())
        ?: emptyList()

    val seriesCatsSnapshot = AppSessionStore.seriesCategories.takeIf { it.isNotEmpty() }
        ?: CacheManager.loadSeriesCategories(requireContext())
        ?: emptyList()

    val base = CatalogBuilder.buildBaseCatalog(
        providerKey = "globoplay",
        aliases = providerAliases,
        vodStreams = vodSource,
        allSeries = seriesSource,
        vodCategories = vodCatsSnapshot,
        seriesCategories = seriesCatsSnapshot
    )
    val (newVod, newSeries) = CatalogBuilder.search(base, search)
    // CatalogBuilder.search returns VOD first, while ReloadBundle receives the filtered series
    // ahead of the filtered VOD.
    return ReloadBundle(
        base.vod, base.series, newSeries, newVod,
        base.providerVodCatsCount, base.providerSeriesCatsCount, base.usedFallbackVod, base.usedFallbackSeries
    )
}
