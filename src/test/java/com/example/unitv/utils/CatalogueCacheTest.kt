package com.example.unitv.utils

import android.content.Context
import com.example.unitv.testing.PanelStubRule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CatalogueCacheTest {
    @get:Rule
    val panel = PanelStubRule()
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun forgetMemory() {
        LoadingBoxHelper.warmedUp = false
        AppSessionStore.liveStreams = emptyList()
        AppSessionStore.series = emptyList()
    }

    @Test
    fun downloadFillsDiskCacheAndSession() = runBlocking {
        val statuses = mutableListOf<String>()
        // run returns true on success and passes each status message to the callback; the last
        // message reports completion.
        assertTrue(FetchAndCacheAll({ statuses.add(it) }, panel.baseUrl, "demo", "demo", context).run())

        assertEquals("Active", CacheManager.loadUserInfo(context)?.status)
        // The cache owner is the base URL and the username joined by "|", which warm-up compares
        // against.
        assertEquals(panel.baseUrl + "|demo", CacheManager.loadCacheOwner(context))
        assertEquals(12, CacheManager.loadStreams(context)?.size)
        assertEquals(3.9, CacheManager.loadVodStreams(context)?.first { it.streamId == 101 }?.rating5Based)
        // The session slots every screen reads: live categories, live, movie categories, movies, series categories, series.
        assertEquals("Abertos", AppSessionStore.liveCategories.first().categoryName)
        assertEquals("Globo SD", AppSessionStore.liveStreams.first().name)
        assertEquals("Netflix", AppSessionStore.vodCategories.first().categoryName)
        assertEquals(8, AppSessionStore.vodStreams.size)
        assertEquals("Kids", AppSessionStore.seriesCategories.last().categoryName)
        assertEquals(listOf("Mar Aberto", "Quintal Mágico"), AppSessionStore.series.map { it.name })
        assertTrue(statuses.last().startsWith("Atualização completa"))
    }

    @Test
    fun warmUpTrustsTheCacheOfTheSameServerAndUserOnly() = runBlocking {
        FetchAndCacheAll({}, panel.baseUrl, "demo", "demo", context).run()
        forgetMemory()

        // A different user on the same server is refused, and nothing is loaded into the session.
        assertFalse(WarmUpFromDisk({}, panel.baseUrl, "other", context).run())
        assertTrue(AppSessionStore.liveStreams.isEmpty())

        // The same server and user loads the cached streams and series back into memory.
        assertTrue(WarmUpFromDisk({}, panel.baseUrl, "demo", context).run())
        assertEquals(12, AppSessionStore.liveStreams.size)
        assertEquals("Mar Aberto", AppSessionStore.series.first().name)
    }
}
