package com.example.unitv.catalog

import android.content.Intent
import app.browse.SeriesDetailFragment
import app.browse.SeriesFragment
import app.ui.catalog.EpisodeAdapter
import com.example.unitv.R
import com.example.unitv.activities.InfoSeriesActivity
import com.example.unitv.activities.SeriesActivity
import com.example.unitv.activities.SeriesDetalheActivity
import com.example.unitv.models.Episode
import com.example.unitv.models.Series
import com.example.unitv.testing.PanelStubRule
import com.example.unitv.utils.AppSessionStore
import com.example.unitv.utils.FavoritesStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class SeriesTest {
    @get:Rule val panel = PanelStubRule()

    private fun seriesIds(fragment: SeriesFragment) = fragment.seriesAdapter.episodes.map { (it as Series).seriesId }

    @Test
    fun fixedCategoriesShowContinueFavouritesAndRecent() {
        val context = catalogFromPanel(panel)
        // A series released today, watched series 202, favourite series 201.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        AppSessionStore.searchCache = AppSessionStore.searchCache + AppSessionStore.searchCache[0].copy(seriesId = 299, releaseDate = today)
        context.getSharedPreferences("series_continue", 0).edit().putString("order", "[\"202\"]").commit()
        context.getSharedPreferences("AppFavorites", 0).edit().putString("favoriteSeries", "[\"201\"]").commit()

        val activity = Robolectric.buildActivity(SeriesActivity::class.java).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.container) as SeriesFragment
        assertEquals(listOf("all", "continue", "favorites", "recent", "20", "21", "22"), fragment.categories.map { it.categoryId })
        assertEquals(listOf(201, 202, 299), seriesIds(fragment))

        fragment.rvCategorias.clickRow(1)
        assertEquals(listOf(202), seriesIds(fragment))
        fragment.rvCategorias.clickRow(2)
        assertEquals(listOf(201), seriesIds(fragment))
        fragment.rvCategorias.clickRow(3)
        assertEquals(listOf(299), seriesIds(fragment))

        // A series opens its info page.
        fragment.rvSeries.clickRow(0)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(InfoSeriesActivity::class.java.name, next.component?.className)
        assertEquals(299, (next.getSerializableExtra("serie") as Series).seriesId)
    }

    @Test
    fun infoPageIsFilledFromGetSeriesInfo() {
        val context = catalogFromPanel(panel)
        val bare = AppSessionStore.searchCache.first { it.seriesId == 201 }.copy(plot = null, genre = null, cast = null)
        val intent = Intent(context, InfoSeriesActivity::class.java).putExtra("serie", bare)
        val activity = Robolectric.buildActivity(InfoSeriesActivity::class.java, intent).setup().get()
        idleUntil { activity.txtDescription.text.isNotEmpty() }
        assertEquals("Pescadores e tempestades.", activity.txtDescription.text.toString())
        assertEquals("Ana Lima", activity.txtCast.text.toString())

        activity.btnFav.performClick()
        assertTrue(FavoritesStore.getFavoriteSeriesIds(context).contains("201"))
        activity.btnPlay.performClick()
        assertEquals(SeriesDetalheActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

}
