/*
 * Rule tests for live TV that need neither the panel nor an activity: channel-name normalisation
 * and the grouping of variants, quality detection from a name, and XMLTV guide parsing. Each test
 * builds plain inputs and checks the helpers' outputs directly. The XMLTV test fixes "now" so that
 * which programmes count as current is fixed too.
 */
package com.example.unitv.live

import app.browse.ChannelListFragment
import app.callbacks.QualityCategory
import com.example.unitv.activities.PlayerActivity
import com.example.unitv.models.LiveStream
import com.example.unitv.utils.XmltvParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LiveRulesTest {
    /**
     * Builds a stream in category "1" with its other two fields null; only the id and name matter
     * to these rules.
     */
    private fun stream(id: Int, name: String) = LiveStream(id, name, "1", null, null)

    @Test
    fun namesLoseTagsAndVariantsGroupIntoOneChannel() {
        // Bracketed tags and quality and resolution suffixes are removed, and the rest is
        // upper-cased.
        assertEquals("GLOBO", PlayerActivity.normalizeName("GLOBO [BR] FHD-1080"))
        assertEquals("GLOBO", PlayerActivity.normalizeName("Globo HD"))
        assertEquals("GLOBO NEWS", PlayerActivity.normalizeName("Globo News H.265"))

        val channels = ChannelListFragment().filterChannels(
            listOf(stream(1, "Globo SD"), stream(2, "Globo News HD"), stream(3, "Globo FHD"), stream(4, "Globo HEVC"))
        )
        // The SD, FHD and HEVC variants fold into GLOBO, while "Globo News HD" stays separate
        // because NEWS remains after normalising.
        assertEquals(listOf("GLOBO", "GLOBO NEWS"), channels.map { it.displayName })
        assertEquals(listOf(1, 3, 4), channels[0].streams.map { it.streamId })
    }

    @Test
    fun qualityIsDetectedHevcFirstThenFhdThenHd() {
        // A name holding both H.265 and 1080 is HEVC, so HEVC is tested before FHD; a name with no
        // marker is SD.
        assertEquals(QualityCategory.HEVC, PlayerActivity.qualityOf("ESPN H.265 1080"))
        assertEquals(QualityCategory.FHD, PlayerActivity.qualityOf("ESPN FHD"))
        assertEquals(QualityCategory.HD, PlayerActivity.qualityOf("ESPN HD"))
        assertEquals(QualityCategory.SD, PlayerActivity.qualityOf("ESPN"))
    }

    @Test
    fun xmltvGivesTheChannelsProgrammesFromNowOnInSeconds() {
        val xml = """<tv>
            <channel id="globo.br"><display-name>Globo</display-name></channel>
            <channel id="sbt.br"><display-name>SBT</display-name></channel>
            <programme start="20260101100000 +0000" stop="20260101110000 +0000" channel="globo.br"><title>Old</title></programme>
            <programme start="20260101130000 +0000" stop="20260101140000 +0000" channel="globo.br"><title>Later</title></programme>
            <programme start="20260101115000 +0000" stop="20260101130000 +0000" channel="globo.br"><title>Now</title><desc>D</desc></programme>
            <programme start="20260101115000 +0000" stop="20260101130000 +0000" channel="sbt.br"><title>Other</title></programme>
        </tv>"""
        val now = 1767268800L // 2026-01-01 12:00:00 UTC
        // The channel id globo.br finds the channel, whatever name is passed.
        val byId = XmltvParser.parse(xml, "whatever", "globo.br", now)
        // Old ended before now and is dropped; results are sorted by start, so Now (11:50) comes
        // before Later even though the file lists it after.
        assertEquals(listOf("Now", "Later"), byId.map { it.title })
        // 11:50 UTC is 600 s before now: 1767268800 − 600 = 1767268200, so times are epoch seconds
        // with the +0000 offset applied.
        assertEquals(1767268200L, byId[0].startTimestamp)
        assertEquals("D", byId[0].description)
        // With an unknown id, the name "sbt" selects the channel whose display-name is SBT,
        // regardless of case.
        assertEquals(listOf("Other"), XmltvParser.parse(xml, "sbt", "missing.id", now).map { it.title })
        // No id and no matching display-name give an empty list.
        assertTrue(XmltvParser.parse(xml, "Record", null, now).isEmpty())
    }
}
