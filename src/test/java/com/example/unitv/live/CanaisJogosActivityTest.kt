/*
 * Robolectric test that the games channel screen, driven through ChannelPlayerBridge.play with a
 * match title, lists the live channels named in that title, taken from the cached live list.
 */
package com.example.unitv.live

import app.callbacks.ChannelPlayerBridge
import com.example.unitv.activities.CanaisJogosActivity
import com.example.unitv.models.LogicalChannel
import com.example.unitv.testing.PanelStubRule
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CanaisJogosActivityTest {
    @get:Rule val panel = PanelStubRule()

    @Test
    fun pagePlayListsTheMatchingChannelsGrouped() {
        // The screen reads its channels from the session cache, so the live categories and streams
        // are loaded into it first.
        loggedIn(panel, withLiveCache = true)
        val activity = Robolectric.buildActivity(CanaisJogosActivity::class.java).setup().get()
        val bridge = ChannelPlayerBridge(activity)
        fun listed() = activity.canalAdapter.items.map { (it as LogicalChannel).displayName }

        bridge.play("Premiere x ESPN")
        // Both sides of "Premiere x ESPN" are matched and listed as ESPN, then PREMIERE.
        assertEquals(listOf("ESPN", "PREMIERE"), listed())
        // "Disney Channel" is left out by the channel filter, so nothing is listed.
        bridge.play("Disney")
        assertEquals(emptyList<String>(), listed())
    }
}
