/*
 * Runs CatalogBuilder.buildBaseCatalog over small fixed lists of movies, series and their
 * categories for two providers. The first has an alias that names categories; the second has an
 * alias that names none, so both lists take the fallback. The first test also runs
 * CatalogBuilder.search over the catalogue it built.
 */
package com.example.unitv.utils

import com.example.unitv.models.Series
import com.example.unitv.models.SeriesCategory
import com.example.unitv.models.VodCategory
import com.example.unitv.models.VodStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The provider pages' catalogue rules: categories picked by alias, and the fallback. */
class ProviderCatalogRulesTest {
    private fun vod(id: Int, name: String, cat: String) =
        VodStream(id, name, null, null, null, null, cat, null, "mp4", null, null, null, null, null, null, null)

    private fun serie(id: Int, name: String, cat: String) =
        Series(id, name, "", null, null, null, null, null, null, null, cat, null, null)

    private val vodCats = listOf(VodCategory("1", "Netflix Filmes", 0), VodCategory("2", "Ação", 0), VodCategory("3", "NetflixBR", 0))
    private val seriesCats = listOf(SeriesCategory("11", "Séries | Netflix", 0), SeriesCategory("12", "Drama", 0))
    /**
     * Category 1 holds Filme A and the adult-titled Hot XXX. Category 2 holds the one action
     * title, and category 3 is the NetflixBR one. Only stream 1 is expected to reach the Netflix
     * page.
     */
    private val vods = listOf(vod(1, "Filme A", "1"), vod(2, "Filme B", "2"), vod(3, "Hot XXX", "1"), vod(4, "Filme C", "3"))
    private val series = listOf(serie(11, "Serie A", "11"), serie(12, "Serie B", "12"))

    @Test
    fun categoriesWhoseNamesHoldTheAliasAsAWordGiveThePageItsItems() {
        val base = CatalogBuilder.buildBaseCatalog("netflix", listOf("Netflix"), vods, series, vodCats, seriesCats)
        // "NetflixBR" is another word; the adult title is dropped.
        assertEquals(listOf(1), base.vod.map { it.streamId })
        assertEquals(listOf(11), base.series.map { it.seriesId })
        // Of the three movie categories, only "Netflix Filmes" is counted for the provider.
        assertEquals(1, base.providerVodCatsCount)
        assertFalse(base.usedFallbackVod || base.usedFallbackSeries)
        // The pair comes back series first, movies second. The lower-case query still finds "Serie
        // A", and no movie in this catalogue matches it.
        val (foundSeries, foundVod) = CatalogBuilder.search(base, "serie a")
        assertEquals(listOf(11), foundSeries.map { it.seriesId })
        assertTrue(foundVod.isEmpty())
    }

    @Test
    fun withNoMatchingCategoryThePageFallsBackToTheActionGenres() {
        // No category name holds "HBO Max", so both lists fall back: movies to category 2 (Ação)
        // and series to category 12 (Drama).
        val base = CatalogBuilder.buildBaseCatalog("hbo", listOf("HBO Max"), vods, series, vodCats, seriesCats)
        assertTrue(base.usedFallbackVod && base.usedFallbackSeries)
        assertEquals(listOf(2), base.vod.map { it.streamId })
        assertEquals(listOf(12), base.series.map { it.seriesId })
    }
}
