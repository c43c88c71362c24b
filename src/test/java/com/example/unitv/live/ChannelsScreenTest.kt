package com.example.unitv.live

import android.app.AlertDialog
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import app.browse.ChannelListFragment
import app.browse.ChannelListCallback
import com.example.unitv.R
import com.example.unitv.activities.CanaisActivity
import com.example.unitv.activities.PlayerActivity
import com.example.unitv.models.LogicalChannel
import com.example.unitv.testing.PanelStubRule
import com.example.unitv.utils.DialogSubmitHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import playback.PlayerHolder

@RunWith(RobolectricTestRunner::class)
class ChannelsScreenTest {
    @get:Rule val panel = PanelStubRule()

    /**
     * With withLiveCache false the session's live lists are emptied, so the screen has to load
     * them itself.
     */
    @Before fun session() { loggedIn(panel, withLiveCache = false) }

    @After fun release() = PlayerHolder.release()

    private fun openScreen(): ChannelListFragment {
        val activity = Robolectric.buildActivity(CanaisActivity::class.java).setup().get()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.fragmentRoot) as ChannelListFragment
        // Channels arrive asynchronously, so waitUntil keeps running the looper until rows exist.
        waitUntil { fragment.channelAdapter.itemCount > 0 }
        return fragment
    }

    private fun names(f: ChannelListFragment) = f.channelAdapter.items.map { (it as LogicalChannel).displayName }

    @Test
    fun favouritesComeFirstAndVariantsAreOneChannel() {
        val f = openScreen()
        // Favoritos is listed ahead of the panel's categories.
        assertEquals(listOf("Favoritos", "Abertos", "Adultos", "Esportes", "Infantil"), f.categories.map { it.categoryName })
        assertEquals(listOf("GLOBO", "SBT", "RECORD"), names(f))
        // Streams 1 to 4 are variants of one name and are merged into the single GLOBO entry.
        assertEquals(listOf(1, 2, 3, 4), (f.channelAdapter.items[0] as LogicalChannel).streams.map { it.streamId })
    }

    @Test
    fun favouriteToggleIsSavedAndListed() {
        val f = openScreen()
        val favButton = f.binding.root.findViewById<TextView>(R.id.btnFavorite)
        // Setting selectedPosition directly makes row 1 (SBT, stream 5) the target of the
        // favourite button without clicking the row.
        f.channelAdapter.selectedPosition = 1
        favButton.performClick()
        val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("AppFavorites", 0)
        // Favourite live ids are saved as a JSON array of string stream ids.
        assertEquals("[\"5\"]", prefs.getString("favoriteLive", null))

        // Invoking the callback with category 0 opens Favoritos, which now shows only SBT.
        ChannelListCallback(2, f).invoke(f.categories[0])
        waitUntil { names(f) == listOf("SBT") }
        f.channelAdapter.selectedPosition = 0
        favButton.performClick()
        // A second toggle removes the id and leaves an empty array, and the Favoritos list empties
        // with no wait.
        assertEquals("[]", prefs.getString("favoriteLive", null))
        assertTrue(names(f).isEmpty())
    }

    private fun clickRow(f: ChannelListFragment, position: Int) {
        // View holders exist only after layout, so the click waits until the row is bound.
        waitUntil { f.binding.channelList.findViewHolderForAdapterPosition(position) != null }
        f.binding.channelList.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /**
     * Yields the text "null" when there is no player or item, because toString is called on a
     * nullable Uri.
     */
    private fun playingUri() = PlayerHolder.player?.currentMediaItem?.localConfiguration?.uri.toString()

    @Test
    fun clickPreviewsWithNowAndNextThenOpensFullScreen() {
        val f = openScreen()
        // The first click only previews the channel: it starts the shared player and fills the
        // guide text.
        clickRow(f, 0)
        waitUntil { f.binding.txtEpgNext.text.isNotEmpty() }
        assertTrue(f.binding.txtEpgNow.text.toString(), f.binding.txtEpgNow.text.startsWith("Agora (") && f.binding.txtEpgNow.text.endsWith("Jornal da Tarde"))
        assertTrue(f.binding.txtEpgNext.text.toString(), f.binding.txtEpgNext.text.endsWith("Novela"))
        assertTrue(playingUri().endsWith("/live/demo/demo/1.m3u8"))

        // A second click on the same row opens the full-screen PlayerActivity with the same stream
        // URL.
        clickRow(f, 0)
        val started = shadowOf(f.requireActivity()).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, started.component!!.className)
        assertTrue(started.getStringExtra("extra_primary_url")!!.endsWith("/live/demo/demo/1.m3u8"))
    }

    @Test
    fun restrictedChannelPlaysOnlyAfterTheRightPin() {
        // Checks the restriction rule on a channel name directly, before the UI flow below.
        assertTrue(DialogSubmitHelper.isRestricted("Canal Erótico HD"))
        val f = openScreen()
        // The Adultos category leaves a single channel, stream 12.
        ChannelListCallback(2, f).invoke(f.categories.first { it.categoryName == "Adultos" })
        waitUntil { names(f).size == 1 }
        fun enterPin(pin: String) {
            clickRow(f, 0)
            val dialog = ShadowAlertDialog.getLatestAlertDialog()
            assertEquals("Digite o PIN", shadowOf(dialog).title.toString())
            ((shadowOf(dialog).view as ViewGroup).getChildAt(0) as EditText).setText(pin)
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        // A wrong PIN shows a toast and creates no player.
        enterPin("1234")
        assertEquals("PIN incorreto. Acesso negado.", ShadowToast.getTextOfLatestToast())
        assertEquals(null, PlayerHolder.player)
        // The accepted PIN starts stream 12 on the shared player.
        enterPin("9999")
        waitUntil { playingUri().endsWith("/live/demo/demo/12.m3u8") }
    }
}
