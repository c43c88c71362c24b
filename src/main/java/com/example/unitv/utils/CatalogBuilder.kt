/*
 * Builds a per-provider catalog from full VOD and series lists and searches within it.
 * buildBaseCatalog reuses the shared cache while the input signature is unchanged. Otherwise it
 * keeps items in alias-matched categories, or items for which matchesQuery holds for an alias, and
 * falls back to action genres when a list comes out empty. Every built list ends in uniqueStreams
 * or uniqueSeries, which drop adult-rated items and repeated ids and cap the list at MAX_RESULTS.
 */
package com.example.unitv.utils

import com.example.unitv.models.Series
import com.example.unitv.models.SeriesCategory
import com.example.unitv.models.VodCategory
import com.example.unitv.models.VodStream
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

object CatalogBuilder {
    /**
     * Caps each built list and each search result.
     */
    private const val MAX_RESULTS = 500

    val cache = ConcurrentHashMap<String, CacheEntry>()

    // assinatura barata das listas de entrada; invalida o cache quando algo muda
    private fun signature(
        vod: List<VodStream>,
        series: List<Series>,
        vodCats: List<VodCategory>,
        seriesCats: List<SeriesCategory>
    ): String {
        // Only the sizes and the first and last ids go in, and an empty list contributes -1 or x.
        // Example: VOD ids 10, 20, 30 and no other data give 3|0|0|0|10|30|-1|-1|x|x|x|x.
        return listOf(
            vod.size, series.size, vodCats.size, seriesCats.size,
            vod.firstOrNull()?.streamId ?: -1,
            vod.lastOrNull()?.streamId ?: -1,
            series.firstOrNull()?.seriesId ?: -1,
            series.lastOrNull()?.seriesId ?: -1,
            vodCats.firstOrNull()?.categoryId ?: "x",
            vodCats.lastOrNull()?.categoryId ?: "x",
            seriesCats.firstOrNull()?.categoryId ?: "x",
            seriesCats.lastOrNull()?.categoryId ?: "x"
        ).joinToString("|")
    }

    /**
     * Drops adult-rated items, drops repeated seriesId keeping the first, and
     * caps the result at 500.
     */
    fun uniqueSeries(items: Sequence<Series>): List<Series> =
        items
            .filter { !it.isAdultRated() }
            .distinctBy { it.seriesId }
            .take(MAX_RESULTS)
            .toList()

    /**
     * The sequence is lazy, so upstream filters stop running once 500 distinct streams are taken.
     */
    fun uniqueStreams(items: Sequence<VodStream>): List<VodStream> =
        items
            .filter { !it.isAdultRated() }
            .distinctBy { it.streamId }
            .take(MAX_RESULTS)
            .toList()

    /**
     * Series matches come first in the pair and VOD matches second, both in catalog order.
     */
    fun search(base: BaseCatalog, query: String): Pair<List<Series>, List<VodStream>> {
        val q = query.trim()
        // A blank query returns the start of both lists unfiltered.
        if (q.isEmpty()) {
            return Pair(
                base.series.take(MAX_RESULTS),
                base.vod.take(MAX_RESULTS)
            )
        }
        // QueryFilter kind 0 casts to Series and any other kind to VodStream, so each kind must
        // match its list.
        val seriesMatches = base.series.asSequence()
            .filter(QueryFilter(q, 0))
            .take(MAX_RESULTS)
            .toList()
        val vodMatches = base.vod.asSequence()
            .filter(QueryFilter(q, 1))
            .take(MAX_RESULTS)
            .toList()
        return Pair(seriesMatches, vodMatches)
    }

    /** The Paramount builder's name for [buildBaseCatalog]. */
    fun build(
        provider: String, aliases: List<String>, vodStreams: List<VodStream>, seriesStreams: List<Series>,
        vodCategories: List<VodCategory>, seriesCategories: List<SeriesCategory>
    ) = buildBaseCatalog(provider, aliases, vodStreams, seriesStreams, vodCategories, seriesCategories)

    /**
     * Results are cached per trimmed, lowercased provider key; a cached entry is reused only while the
     * input signature is unchanged.
     */
    fun buildBaseCatalog(
        providerKey: String,
        aliases: List<String>,
        vodStreams: List<VodStream>,
        allSeries: List<Series>,
        vodCategories: List<VodCategory>,
        seriesCategories: List<SeriesCategory>
    ): BaseCatalog {
        val key = providerKey.trim().lowercase(Locale.ROOT)
        val sig = signature(vodStreams, allSeries, vodCategories, seriesCategories)
        // The key is normalized, so " Abc " and "abc" share an entry. The return inside let leaves
        // buildBaseCatalog with the cached catalog when the signature matches.
        cache[key]?.let { prev -> if (prev.stamp == sig) return prev.data }

        // The counts of these ids are reported even when fallback replaces the lists.
        val preferredVodCats = SearchFilters.vodCategoryIdsByAlias(vodCategories, aliases)
        val preferredSeriesCats = SearchFilters.seriesCategoryIdsByAlias(seriesCategories, aliases)

        // When categories matched, items are kept by category id alone. With none, an item needs
        // matchesQuery to be true for some alias, so empty aliases keep nothing.
        val vodFiltered = if (preferredVodCats.isNotEmpty()) {
            uniqueStreams(
                vodStreams.asSequence()
                    .filter(CategoryFilter(0, preferredVodCats))
            )
        } else {
            uniqueStreams(
                vodStreams.asSequence()
                    .filter { vs -> aliases.any { alias -> vs.matchesQuery(alias) } }
            )
        }

        val seriesFiltered = if (preferredSeriesCats.isNotEmpty()) {
            uniqueSeries(
                allSeries.asSequence()
                    .filter(CategoryFilter(1, preferredSeriesCats))
            )
        } else {
            uniqueSeries(
                allSeries.asSequence()
                    .filter { sr -> aliases.any { alias -> sr.matchesQuery(alias) } }
            )
        }

        // Set when primary filtering kept nothing, even if the fallback below also finds nothing.
        val usedFallbackVod = vodFiltered.isEmpty()
        val usedFallbackSeries = seriesFiltered.isEmpty()

        // sem resultados: cai para as categorias/títulos dos gêneros de ação
        val finalVod = if (usedFallbackVod) {
            // Genre keys are trimmed and blanks dropped; with none left, the list stays empty.
            val actionKeys = SearchFilters.actionGenres().toList().map { it.trim() }.filter { it.isNotEmpty() }
            if (actionKeys.isEmpty()) vodFiltered else {
                val actionCatIds = vodCategories
                    .asSequence()
                    .filter { cat -> cat.isAdultSafe() }
                    .filter { cat -> actionKeys.any { g -> cat.matchesGenre(g) } }
                    .map { it.categoryId }
                    .toSet()

                val byCategory = vodStreams.filter { it.categoryId in actionCatIds }
                // Title matching runs only when no item sits in an adult-safe action category, so
                // the list below comes from one source alone.
                val byName = if (byCategory.isEmpty()) {
                    vodStreams.filter { vs -> actionKeys.any { g -> vs.matchesQuery(g) } }
                } else emptyList()

                // Items for which isAdultRated is true are dropped here even when they come from
                // adult-safe categories.
                uniqueStreams((byCategory + byName).asSequence())
            }
        } else vodFiltered

        val finalSeries = if (usedFallbackSeries) {
            val actionKeys = SearchFilters.actionGenres().toList().map { it.trim() }
                .filter { it.isNotEmpty() }

            if (actionKeys.isEmpty()) seriesFiltered else {
                val actionCatIds = seriesCategories
                    .asSequence()
                    .filter { cat -> cat.isAdultSafe() }
                    .filter { cat -> actionKeys.any { g -> cat.matchesGenre(g) } }
                    .map { it.categoryId }
                    .toSet()

                val byCategory = allSeries.filter { it.categoryId in actionCatIds }
                val fallbackSeries = if (byCategory.isEmpty()) {
                    allSeries.filter { sr -> actionKeys.any { g -> sr.matchesQuery(g) } }
                } else emptyList()

                uniqueSeries((byCategory + fallbackSeries).asSequence())
            }
        } else seriesFiltered

        val catalog = BaseCatalog(
            vod = finalVod,
            series = finalSeries,
            providerVodCatsCount = preferredVodCats.size,
            providerSeriesCatsCount = preferredSeriesCats.size,
            usedFallbackVod = usedFallbackVod,
            usedFallbackSeries = usedFallbackSeries
        )

        // Stored with the signature taken before filtering, so an unchanged next call returns this
        // same object.
        cache[key] = CacheEntry(sig, catalog)
        return catalog
    }
}
