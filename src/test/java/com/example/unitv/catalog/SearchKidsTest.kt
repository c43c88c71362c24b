/*
 * Robolectric tests of search, in both the standalone search activity and the search fragment
 * inside the movies screen, and of category filtering on the kids screen. The search tests wait
 * for the movie list to load, type a partial query in upper case, and check the mixed result list
 * of header rows, movies and series. They then click a row and read which activity was started.
 * The kids test checks which categories pass the kid filter and how clicking a category replaces
 * the movies shown.
 */
package com.example.unitv.catalog

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.browse.KidsFragment
import app.browse.SearchFragment
import app.ui.catalog.HeaderItem
import com.example.unitv.activities.FilmesActivity
import com.example.unitv.activities.InfoSeriesActivity
import app.tasks2.CategoryAdapter
import app.ui.catalog.CategoryItem
import com.example.unitv.R
import com.example.unitv.activities.KidsActivity
import com.example.unitv.activities.SearchActivity
import com.example.unitv.activities.VodPlayerActivity
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import com.example.unitv.testing.PanelStubRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SearchKidsTest {
    @get:Rule val panel = PanelStubRule()

    @Test
    fun searchFindsAMovieAndASeriesByPartOfTheName() {
        catalogFromPanel(panel)
        val activity = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        // Typing before the catalogue has loaded would search an empty list, so the test waits for
        // movieList first.
        idleUntil { activity.movieList.isNotEmpty() }
        // "AR" matches "Turma do Parque" and "Mar Aberto", so matching ignores case and finds the
        // query anywhere in the name.
        activity.inputSearch.setText("AR")
        idleUntil { activity.searchAdapter.items.isNotEmpty() }
        // Results come as one mixed list; header rows fall through to toString, which yields the
        // "HeaderItem(title=…)" strings expected below.
        val shown = activity.searchAdapter.items.map {
            when (it) {
                is VodStream -> it.name
                is Series -> it.name
                else -> it.toString()
            }
        }
        // The order is movie header, movies, series header, series; this activity's headers are
        // upper case (FILMES), while the fragment's in the next test are not.
        assertEquals(listOf("HeaderItem(title=FILMES)", "Turma do Parque", "HeaderItem(title=SÉRIES)", "Mar Aberto"), shown)
        // Row 1 is the first movie, and clicking it opens the VOD player directly.
        activity.findViewById<RecyclerView>(R.id.rvSearchResult).clickRow(1)
        assertEquals(VodPlayerActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun moviesScreenSearchTypesAndOpensTheSeriesInfo() {
        catalogFromPanel(panel)
        val activity = Robolectric.buildActivity(FilmesActivity::class.java).setup().get()
        // The search tab puts a SearchFragment into fragment_container; the swap is not in place
        // right after the click, so it is awaited.
        activity.findViewById<View>(R.id.navBuscar).performClick()
        idleUntil { activity.supportFragmentManager.findFragmentById(R.id.fragment_container) is SearchFragment }
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as SearchFragment
        idleUntil { fragment.movies.isNotEmpty() }
        fragment.inputSearch.setText("AR")
        idleUntil { fragment.searchAdapter.items.isNotEmpty() }
        assertEquals(listOf("Filmes", "Turma do Parque", "Séries", "Mar Aberto"), fragment.searchAdapter.items.map {
            (it as? VodStream)?.name ?: (it as? Series)?.name ?: (it as HeaderItem).title
        })
        // Row 3 is the series "Mar Aberto", which opens the series info page rather than a player.
        fragment.view!!.findViewById<RecyclerView>(R.id.rvSearchResult).clickRow(3)
        assertEquals(InfoSeriesActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun kidsShowsOnlyKidSafeCategories() {
        catalogFromPanel(panel)
        val activity = Robolectric.buildActivity(KidsActivity::class.java).setup().get()
        // The category list is read with no wait, so the kid categories are already in place when
        // setup returns.
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.container) as KidsFragment
        @Suppress("UNCHECKED_CAST")
        val categories = (fragment.rvCategorias.adapter as CategoryAdapter).items as List<CategoryItem>
        // "Disney+" matches the keyword "disney", "Infantil" matches "infantil"; the rest are not for kids.
        assertEquals(listOf("Disney+", "Infantil"), categories.map { it.categoryName })
        idleUntil { fragment.kidsAdapter.items.isNotEmpty() }
        // At first the first kid category, Disney+, is shown with its only movie, 102.
        assertEquals(listOf(102), fragment.kidsAdapter.items.map { it.streamId })

        // Row 1 is Infantil. The wait checks that the first item becomes 107, because the earlier
        // list stays in the adapter until the new one loads.
        fragment.rvCategorias.clickRow(1)
        idleUntil { fragment.kidsAdapter.items.firstOrNull()?.streamId == 107 }
        assertEquals(listOf(107), fragment.kidsAdapter.items.map { it.streamId })
    }
}
