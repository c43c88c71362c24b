package com.example.unitv.live

import android.content.Intent
import android.os.Looper
import androidx.media3.ui.PlayerView
import com.example.unitv.R
import com.example.unitv.activities.LightPlayerActivity
import com.example.unitv.testing.PanelStubRule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LightPlayerActivityTest {
    @get:Rule val panel = PanelStubRule()

    @Test
    fun missingHlsSwitchesOnceToTs() {
        val base = "${panel.baseUrl.trimEnd('/')}/live/demo/demo"
        val intent = Intent(RuntimeEnvironment.getApplication(), LightPlayerActivity::class.java)
            .putExtra("EXTRA_URL", "$base/999.m3u8")
            .putExtra("EXTRA_FALLBACK", "$base/1.ts")
        val controller = Robolectric.buildActivity(LightPlayerActivity::class.java, intent).setup()
        val activity = controller.get()
        val view = activity.findViewById<PlayerView>(R.id.playerView)
        fun uri() = view.player?.currentMediaItem?.localConfiguration?.uri.toString()
        // Advances the main looper clock in 50 ms steps and sleeps between them, so the playback
        // error can reach the activity; it gives up after 15 s.
        val end = System.currentTimeMillis() + 15_000
        while (!uri().endsWith(".ts") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))
            Thread.sleep(20)
        }
        assertEquals("$base/1.ts", uri())

        // Back from the background, a new player plays the same stream again.
        val stopped = view.player
        // Stopping releases the player and resuming creates another one, which still plays the
        // fallback URL rather than the primary.
        controller.pause().stop().restart().start().resume()
        assertNotSame(stopped, view.player)
        assertEquals("$base/1.ts", uri())
    }
}
