package com.example.unitv.live

import com.example.unitv.utils.XmltvParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class XmltvParserTest {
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
        val byId = XmltvParser.parse(xml, "whatever", "globo.br", now)
        assertEquals(listOf("Now", "Later"), byId.map { it.title })
        assertEquals(1767268200L, byId[0].startTimestamp)
        assertEquals("D", byId[0].description)
        assertEquals(listOf("Other"), XmltvParser.parse(xml, "sbt", "missing.id", now).map { it.title })
        assertTrue(XmltvParser.parse(xml, "Record", null, now).isEmpty())
    }
}
