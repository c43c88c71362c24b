package com.example.unitv.utils

import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A provider's mini-cache survives the trip to disk under its normalised key. */
@RunWith(RobolectricTestRunner::class)
class ProviderMiniDiskCacheTest {
    @Test
    fun savedListsAreReadBackUnderTheNormalisedKey() {
        val app = RuntimeEnvironment.getApplication()
        val vod = listOf(VodStream(7, "Galáxia", "http://x/7.png", "8", 4.0, "1700000000", "15", "Star+", "mkv", "Aventura", null, null, null, null, "2023", null))
        val series = listOf(Series(9, "Mar", "http://x/9.png", "p", "Drama", null, null, "7", 3.5, "2020-01-01", "20", null, null))
        StreamingProviderMiniDiskCache.save(app, " Star+ ", vod, series)
        val read = StreamingProviderMiniDiskCache.load(app, "star+")!!
        assertEquals("star+", read.providerKey)
        assertEquals(vod, read.vod)
        assertEquals(series, read.series)
        assertNull(StreamingProviderMiniDiskCache.load(app, "netflix"))
    }
}
