package com.example.unitv.catalog

import android.app.ActivityManager
import android.content.Intent
import androidx.media3.common.Player
import app.browse.FilmesFragment
import com.example.unitv.R
import com.example.unitv.activities.FilmeDetalhesActivity
import com.example.unitv.activities.FilmesActivity
import com.example.unitv.activities.VodPlayerActivity
import com.example.unitv.testing.PanelStubRule
import com.example.unitv.utils.FavoritesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MoviesTest {
    @get:Rule val panel = PanelStubRule()

    @Test
    fun categoryFiltersTheMovieGrid() {
        catalogFromPanel(panel)
        val activity = Robolectric.buildActivity(FilmesActivity::class.java).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.mainBrowseFragment) as FilmesFragment
        // The grid fills asynchronously, so an assertion made before this wait would see an empty
        // adapter.
        idleUntil { fragment.filmesAdapter.items.isNotEmpty() }
        // "Todos os Filmes": every movie, newest first.
        assertEquals(listOf(106, 104, 107, 102, 105, 101, 108, 103), fragment.filmesAdapter.items.map { it.streamId })

        // Fixed entries first (all, recent), then the panel's categories: position 3 is "Disney+".
        fragment.rvCategorias.clickRow(3)
        assertEquals("Disney+", fragment.selectedCategory?.categoryName)
        assertEquals(listOf(102), fragment.filmesAdapter.items.map { it.streamId })
    }

    @Test
    fun detailsComeFromGetVodInfoAndTheFavouriteIsKept() {
        val context = catalogFromPanel(panel)
        // The id 101 is the movie whose info is requested, and it becomes the favourite key "101"
        // checked below.
        val intent = Intent(context, FilmeDetalhesActivity::class.java)
            .putExtra("extra_vod_name", "Rio Noturno (2023)")
            .putExtra("extra_vod_id", 101)
            .putExtra("extra_vod_ext", "mp4")
        val controller = Robolectric.buildActivity(FilmeDetalhesActivity::class.java, intent).setup()
        val activity = controller.get()
        // The description first shows a loading placeholder, which is replaced when the info
        // request returns; waiting for that change keeps the test from asserting on the
        // placeholder.
        idleUntil { activity.txtDescription.text.toString() != "Carregando sinopse…" }
        assertEquals("Um taxista cruza a cidade.", activity.txtDescription.text.toString())
        assertEquals("Drama", activity.txtGenre.text.toString())

        activity.btnFav.performClick()
        // Favourite movie ids are stored as strings, so the check looks for "101" rather than the
        // Int.
        assertTrue(FavoritesManager.getFavoriteMovieIds(context).contains("101"))

        // On a low-RAM device the poster goes when the screen stops and comes back on return.
        shadowOf(context.getSystemService(ActivityManager::class.java)).setIsLowRamDevice(true)
        controller.pause().stop()
        // No looper idle runs between the stop and this check, so the drawable must already be
        // cleared when stop returns.
        assertNull(activity.poster.drawable)
        controller.restart().start().resume()
        // The poster reloads asynchronously after resume, so the test waits for it instead of
        // asserting at once.
        idleUntil { activity.poster.drawable != null }
        assertNotNull(activity.poster.drawable)
    }

    @Test
    fun playerResumesAtTheSavedPosition() {
        val context = catalogFromPanel(panel)
        // Seeds a resume position of 600 for stream 101 under the key vod_101 before the player
        // activity is created, so the player can read it at start.
        context.getSharedPreferences("vod_resume", 0).edit().putLong("vod_101", 600L).commit()
        val intent = Intent(context, VodPlayerActivity::class.java)
            .putExtra("extra_vod_name", "Rio Noturno (2023)")
            .putExtra("extra_vod_id", 101)
            .putExtra("extra_vod_ext", ".mp4")
        // Started but not yet idled: the READY event (and with it the resume seek) waits on the main looper.
        val activity = Robolectric.buildActivity(VodPlayerActivity::class.java, intent).create().start().get()
        val player = activity.player!!
        // Unlike the details test, this extension extra carries a leading dot, yet the expected
        // URL still has a single dot before mp4.
        assertEquals("${panel.baseUrl.trimEnd('/')}/movie/demo/demo/101.mp4", player.currentMediaItem?.localConfiguration?.uri.toString())
        // Paused before that seek, so the position can only come from it.
        player.playWhenReady = false
        // Playback is paused, so a position above zero can only come from the resume seek; READY
        // alone could be reached before that seek is applied.
        idleUntil { player.playbackState == Player.STATE_READY && player.currentPosition > 0L }
        // The stored 600 comes back unchanged as the player position in milliseconds.
        assertEquals(600L, player.currentPosition)
    }
}
