/*
 * Robolectric tests of the full-screen live player. The first test checks that playback starts on
 * the primary URL, that a centre key press brings up now-and-next guide text, and that the HD
 * quality button switches to another stream. The second checks that the left key opens the channel
 * list even when the session holds no cached live list. The shared PlayerHolder player is released
 * after each test.
 */
package com.example.unitv.live

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.example.unitv.R
import com.example.unitv.activities.PlayerActivity
import com.example.unitv.testing.PanelStubRule
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import playback.PlayerHolder

@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {
    @get:Rule val panel = PanelStubRule()

    @After fun release() = PlayerHolder.release()

    private fun playing() = PlayerHolder.player?.currentMediaItem?.localConfiguration?.uri.toString()

    @Test
    fun playsTheStreamShowsEpgAndSwitchesQuality() {
        loggedIn(panel, withLiveCache = true)
        val live = "${panel.baseUrl.trimEnd('/')}/live/demo/demo"
        val intent = Intent(RuntimeEnvironment.getApplication(), PlayerActivity::class.java)
            .putExtra("extra_primary_url", "$live/1.m3u8")
            .putExtra("extra_fallback_url", "$live/1.ts")
        val activity = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
        // Playback starts on the primary HLS URL, not on the fallback.
        assertEquals("$live/1.m3u8", playing())

        // The centre key leads to the guide texts, which fill asynchronously, hence the wait
        // below.
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER))
        val now = activity.findViewById<TextView>(R.id.txtEpgAgora)
        waitUntil { now.text.isNotEmpty() }
        assertTrue(now.text.toString(), now.text.startsWith("Agora (") && now.text.endsWith("Jornal da Tarde"))
        assertTrue(activity.findViewById<TextView>(R.id.txtEpgProximo).text.endsWith("Novela"))

        // Choosing HD plays stream 2 from the cached list in place of stream 1.
        activity.findViewById<android.view.View>(R.id.imgQualityHd).performClick()
        waitUntil { playing().endsWith("/2.m3u8") }
        assertEquals("$live/2.m3u8", playing())
    }

    @Test
    fun leftOpensTheChannelListWithoutACachedList() {
        loggedIn(panel, withLiveCache = false)
        val intent = Intent(RuntimeEnvironment.getApplication(), PlayerActivity::class.java)
            .putExtra("extra_primary_url", "${panel.baseUrl.trimEnd('/')}/live/demo/demo/1.m3u8")
        val activity = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
        // dispatchKeyEvent returns true, so the key is consumed, and the overlay is visible at
        // once even though the session's live lists are empty.
        assertTrue(activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)))
        assertEquals(View.VISIBLE, activity.channelListOverlay.visibility)
    }
}
