/*
 * Builds the Prime Video catalog from the fragment's full movie and series lists and runs the
 * search query over it. Category lists come from the session store, then the on-disk cache, then
 * an empty list. The result is packed into a ReloadBundle for the caller to apply.
 */
package app.browse

import com.example.unitv.utils.AppSessionStore
import com.example.unitv.utils.CacheManager
import com.example.unitv.utils.CatalogBuilder

class PrimeVideoLoader(
   private val fragment: PrimeVideoFragment,
   private val query: String
) {
   @Throws(java.lang.Exception::class)
   suspend fun load(): ReloadBundle {
      val cachedVodCategories = AppSessionStore.vodCategories
      // An empty session list counts as missing, so the cache is consulted. requireContext throws
      // if the fragment is detached.
      val vodCategories = (if (cachedVodCategories.isNotEmpty()) cachedVodCategories else null)
         ?: CacheManager.loadVodCategories(this.fragment.requireContext())
         ?: emptyList()

      val cachedSeriesCategories = AppSessionStore.seriesCategories
      val seriesCategories = (if (cachedSeriesCategories.isNotEmpty()) cachedSeriesCategories else null)
         ?: CacheManager.loadSeriesCategories(this.fragment.requireContext())
         ?: emptyList()

      val catalog = CatalogBuilder.buildBaseCatalog(
         "primevideo",
         this.fragment.primeNames,
         this.fragment.fullMovies,
         this.fragment.fullSeries,
         vodCategories,
         seriesCategories
      )
      // The first component is bound as the series result and the second as the VOD result, while
      // ReloadBundle takes VOD before series.
      val (seriesFiltered, vodFiltered) = CatalogBuilder.search(catalog, this.query)
      return ReloadBundle(
         catalog.vod,
         catalog.series,
         vodFiltered,
         seriesFiltered,
         catalog.providerVodCatsCount,
         catalog.providerSeriesCatsCount,
         catalog.usedFallbackVod,
         catalog.usedFallbackSeries
      )
   }
}
