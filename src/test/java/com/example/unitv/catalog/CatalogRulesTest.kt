/*
 * Checks catalogue rules on hand-built VodStream and Series values: sorting movies by added date
 * and by rating, the recent-additions filter, and the adult-content text checks. The comparators
 * and filter are constructed with a bare FilmesFragment or MainActivity that is never launched.
 */
package com.example.unitv.catalog

import app.browse.FilmesFragment
import app.browse.VodAddedFilter
import app.callbacks.RatingComparator
import app.sort.StreamComparator
import com.example.unitv.activities.MainActivity
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import com.example.unitv.utils.SearchFilters
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CatalogRulesTest {
    /**
     * Only id, name, added date, both ratings and genre vary; the "1", "mp4" and null arguments
     * are fixed for every test movie.
     */
    private fun vod(id: Int, name: String = "Filme $id", added: String? = null, rating: String? = null, rating5: Double? = null, genre: String? = null) =
        VodStream(id, name, null, rating, rating5, added, "1", null, "mp4", genre, null, null, null, null, null, null)

    @Test
    fun moviesSortByAddedDateAndByRating() {
        val fragment = FilmesFragment()
        val movies = listOf(vod(1, added = "1600000000"), vod(2, added = "2024-03-01"), vod(3), vod(4, added = "1700000000"))
        // Newest first (epoch seconds or a date), unknown dates last.
        assertEquals(listOf(2, 4, 1, 3), movies.sortedWith(StreamComparator(fragment, 5)).map { it.streamId })
        // "Recent" keeps what was added since the cutoff and what has no date.
        assertEquals(listOf(2, 3, 4), movies.filter(VodAddedFilter(fragment, 1_650_000_000_000L)).map { it.streamId })

        // Highest rating first; rating_5based wins over the text rating, "7,5" reads as 7.5.
        val rated = listOf(vod(1, rating = "6.0"), vod(2, rating = "9.0", rating5 = 2.0), vod(3, rating = "7,5"))
        // Movie 2's 2.0 five-based rating overrides its 9.0 text and ranks below 6.0, while "7,5"
        // parses as 7.5 and leads; in the filter above, movie 1 at 1600000000 is dropped and movie
        // 4 at 1700000000 kept only if epoch seconds are compared as milliseconds against the
        // cutoff (1.6e12 and 1.7e12 either side of 1.65e12).
        assertEquals(listOf(3, 1, 2), rated.sortedWith(RatingComparator(MainActivity(), 0)).map { (it as VodStream).streamId })
    }

    /**
     * An adult word in the name or an adult genre makes a movie unsafe, and a series is rejected
     * when one of its text fields carries such a phrase.
     */
    @Test
    fun adultTitlesAreNotSafe() {
        assertFalse(SearchFilters.isVodSafe(vod(1, name = "Noite XXX")))
        assertFalse(SearchFilters.isVodSafe(vod(2, genre = "Adulto")))
        assertTrue(SearchFilters.isVodSafe(vod(3, name = "Turma do Parque", genre = "Infantil")))
        val series = Series(1, "Mar Aberto", "", "Sexo e poder", null, null, null, null, null, null, "1", null, null)
        assertFalse(SearchFilters.isSeriesSafe(series))
        assertTrue(SearchFilters.isSafeText("Desenhos"))
    }
}
