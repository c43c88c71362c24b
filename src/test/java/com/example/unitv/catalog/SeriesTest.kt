/*
 * Robolectric tests of the series screens: the browse list with its fixed categories, the info
 * page, and the season and episode detail screen. Before each activity is built, the tests seed
 * the state that the screens read: the session's series list in AppSessionStore and the shared
 * preferences for continue-watching order, favourites and episode resume positions. The tests then
 * click category, series and season rows. They check which series or episodes the adapters hold,
 * which activity starts next, and that views rebuilt after a detach and attach show the same
 * lists.
 */
package com.example.unitv.catalog

import android.content.Intent
import android.view.View
import app.browse.SeriesDetailFragment
import app.browse.SeriesFragment
import app.ui.catalog.EpisodeAdapter
import app.ui.catalog.EpisodeViewHolder
import com.example.unitv.R
import com.example.unitv.activities.InfoSeriesActivity
import com.example.unitv.activities.SeriesActivity
import com.example.unitv.activities.SeriesDetalheActivity
import com.example.unitv.models.Episode
import com.example.unitv.models.Series
import com.example.unitv.testing.PanelStubRule
import com.example.unitv.utils.AppSessionStore
import com.example.unitv.utils.FavoritesManager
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

    /**
     * Returns the series ids in the order the series adapter currently shows them, casting each of
     * its items to Series.
     */
    private fun seriesIds(fragment: SeriesFragment) = fragment.seriesAdapter.episodes.map { (it as Series).seriesId }

    @Test
    fun fixedCategoriesShowContinueFavouritesAndRecent() {
        val context = catalogFromPanel(panel)
        // A series released today, watched series 202, favourite series 201.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date())
        // Appends a copy of the first series with the new id 299; its other fields stay as they
        // were.
        AppSessionStore.series = AppSessionStore.series + AppSessionStore.series[0].copy(seriesId = 299, releaseDate = today)
        // The continue-watching order and the favourite series are both stored as JSON arrays of
        // string ids.
        context.getSharedPreferences("series_continue", 0).edit().putString("order", "[\"202\"]").commit()
        context.getSharedPreferences("AppFavorites", 0).edit().putString("favoriteSeries", "[\"201\"]").commit()

        val activity = Robolectric.buildActivity(SeriesActivity::class.java).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.container) as SeriesFragment
        // Four fixed categories come before the panel's series categories 20, 21 and 22, giving
        // the seven rows counted after the rebuild.
        assertEquals(listOf("all", "continue", "favorites", "recent", "20", "21", "22"), fragment.categories.map { it.categoryId })
        // The all category lists 201, 202 and the added 299, in that order.
        assertEquals(listOf(201, 202, 299), seriesIds(fragment))

        // Rows 1 to 3 are continue, favorites and recent; each click filters at once, since no
        // wait precedes its assertion.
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

        // A view made again (the fragment detached, then attached) shows the loaded lists again.
        activity.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        activity.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        // After the rebuild the adapters hold all seven categories and the full list again, not
        // the recent filter chosen before the detach.
        assertEquals(7, fragment.rvCategorias.adapter?.itemCount)
        assertEquals(listOf(201, 202, 299), seriesIds(fragment))
    }

    @Test
    fun infoPageIsFilledFromGetSeriesInfo() {
        val context = catalogFromPanel(panel)
        // Plot, genre and cast are cleared, so the texts checked below can only come from the
        // series info request.
        val bare = AppSessionStore.series.first { it.seriesId == 201 }.copy(plot = null, genre = null, cast = null)
        val intent = Intent(context, InfoSeriesActivity::class.java).putExtra("serie", bare)
        val activity = Robolectric.buildActivity(InfoSeriesActivity::class.java, intent).setup().get()
        // The info loads asynchronously, and the description stays empty until it arrives.
        idleUntil { activity.txtDescription.text.isNotEmpty() }
        assertEquals("Pescadores e tempestades.", activity.txtDescription.text.toString())
        assertEquals("Ana Lima", activity.txtCast.text.toString())

        activity.btnFav.performClick()
        // Series favourites are also stored as string ids.
        assertTrue(FavoritesManager.getFavoriteSeriesIds(context).contains("201"))
        // Play leads to the season and episode detail screen rather than straight to a player.
        activity.btnPlay.performClick()
        assertEquals(SeriesDetalheActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun seasonTwoListsItsEpisodes() {
        val context = catalogFromPanel(panel)
        val serie = AppSessionStore.series.first { it.seriesId == 201 }
        // S02E01 watched 600 of 2000 s: its row shows a resume bar at 300/1000.
        context.getSharedPreferences("series_resume", 0).edit().putLong("ep_2021", 600).putLong("dur_ep_2021", 2000).commit()
        val intent = Intent(context, SeriesDetalheActivity::class.java).putExtra("serie", serie)
        val activity = Robolectric.buildActivity(SeriesDetalheActivity::class.java, intent).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.detail_container) as SeriesDetailFragment
        // The season list gets its adapter only after the series info loads, so the test waits for
        // it.
        idleUntil { fragment.secondaryList.adapter != null }
        val seasons = fragment.secondaryList
        assertEquals(2, seasons.adapter!!.itemCount)
        // Seasons are listed newest first: "Temp. 2", "Temp. 1".
        seasons.clickRow(1)
        // After selecting Temp. 1 and then Temp. 2 again, the episode list holds the episodes of
        // season 2.
        seasons.clickRow(0)
        val episodes = (fragment.episodesList.adapter as EpisodeAdapter).episodes.map { (it as Episode).title }
        assertEquals(listOf("Mar Aberto S02E01", "Mar Aberto S02E02"), episodes)
        // A manual measure and layout creates the view holders; without it
        // findViewHolderForAdapterPosition returns null for rows that were never laid out.
        fragment.episodesList.run { measure(0, 0); layout(0, 0, 1080, 1920) }
        val bars = (0..1).map { (fragment.episodesList.findViewHolderForAdapterPosition(it) as EpisodeViewHolder).progressBar }
        // Only the episode with saved progress shows its bar; the other bar is gone.
        assertEquals(listOf(View.VISIBLE, View.GONE), bars.map { it.visibility })
        assertEquals(300, bars[0].progress)
    }
}
