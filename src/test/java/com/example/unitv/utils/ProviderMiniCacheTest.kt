package com.example.unitv.utils

import com.example.unitv.catalog.catalogFromPanel
import com.example.unitv.testing.PanelStubRule
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The per-provider mini-cache, built from the catalogue cache the panel stand-in fills. */
@RunWith(RobolectricTestRunner::class)
class ProviderMiniCacheTest {
    @get:Rule
    val panel = PanelStubRule()
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun cacheFromPanel() {
        // The mini-cache is built from the full catalogue cache, so that cache is filled from the
        // panel before each test.
        catalogFromPanel(panel)
    }

    @Test
    fun theMiniCacheIsBuiltOnceFromTheFullCacheAndReadBack() {
        val built = StreamingProviderFastMiniCacheBuilder.ensureMiniCache(app, "Netflix", listOf("Netflix"), 2, 5)!!
        // Its own category first, then the action-genre filler, within the limits.
        assertEquals(listOf(101, 102), built.vod.map { it.streamId })
        assertEquals(listOf(201), built.series.map { it.seriesId })
        // The key is trimmed and lower-cased, so " netflix" reads back the entry built for
        // "Netflix".
        val read = StreamingProviderMiniDiskCache.load(app, " netflix")!!
        assertEquals("netflix", read.providerKey)
        assertEquals(built.vod, read.vod)
        assertEquals(built.series, read.series)
        // A stored entry is returned as it is, whatever the aliases now say.
        assertEquals(built.vod, StreamingProviderFastMiniCacheBuilder.ensureMiniCache(app, "netflix", listOf("Disney"))!!.vod)
    }
}
