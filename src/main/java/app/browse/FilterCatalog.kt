/*
 * Filters a provider's movie and series lists against StarFragment's current search query and
 * returns one FilteredCatalog holding the unfiltered lists, the query used and the matches.
 */
package app.browse

import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import com.example.unitv.utils.SearchFilters

suspend fun StarFragment.filterCatalog(
    provider: () -> Pair<*, *>,
): FilteredCatalog {
    loadCachedStreams()

    val pair = provider()
    val providerVod = pair.first as List<VodStream>
    val providerSeries = pair.second as List<com.example.unitv.models.Series>

    // The query is read once, after loadCachedStreams, so both loops below test against the same
    // value.
    val q = searchQuery

    val seriesFiltered = ArrayList<com.example.unitv.models.Series>()
    for (it in providerSeries) {
        if (SearchFilters.seriesMatchesQuery(it, q)) {
            seriesFiltered.add(it)
        }
    }

    val vodFiltered = ArrayList<VodStream>()
    for (it in providerVod) {
        if (SearchFilters.vodMatchesQuery(it, q)) {
            vodFiltered.add(it)
        }
    }

    return FilteredCatalog(providerVod, providerSeries, q, vodFiltered, seriesFiltered)
}
