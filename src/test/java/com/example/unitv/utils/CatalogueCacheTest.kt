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
        AppSessionStore.seriesCache = emptyList()
        AppSessionStore.searchCache = emptyList()
    }

    @Test
    fun downloadFillsDiskCacheAndSession() = runBlocking {
        val statuses = mutableListOf<String>()
        assertTrue(FetchAndCacheAll({ statuses.add(it) }, panel.baseUrl, "demo", "demo", context).run())

        assertEquals("Active", CacheManager.loadUserInfo(context)?.status)
        assertEquals(panel.baseUrl + "|demo", CacheManager.loadCacheOwner(context))
        assertEquals(12, CacheManager.loadStreams(context)?.size)
        assertEquals(3.9, CacheManager.loadVodStreams(context)?.first { it.streamId == 101 }?.rating5Based)
        // The session slots every screen reads: live categories, live, movie categories, movies, series categories, series.
        assertEquals("Abertos", AppSessionStore.vodCache.first().categoryName)
        assertEquals("Globo SD", AppSessionStore.seriesCache.first().name)
        assertEquals("Netflix", AppSessionStore.liveCache.first().categoryName)
        assertEquals(8, AppSessionStore.episodeCache.size)
        assertEquals("Kids", AppSessionStore.favoriteCache.last().categoryName)
        assertEquals(listOf("Mar Aberto", "Quintal Mágico"), AppSessionStore.searchCache.map { it.name })
        assertTrue(statuses.last().startsWith("Atualização completa"))
    }

    @Test
    fun warmUpTrustsTheCacheOfTheSameServerAndUserOnly() = runBlocking {
        FetchAndCacheAll({}, panel.baseUrl, "demo", "demo", context).run()
        forgetMemory()

        assertFalse(WarmUpFromDisk({}, panel.baseUrl, "other", context).run())
        assertTrue(AppSessionStore.seriesCache.isEmpty())

        assertTrue(WarmUpFromDisk({}, panel.baseUrl, "demo", context).run())
        assertEquals(12, AppSessionStore.seriesCache.size)
        assertEquals("Mar Aberto", AppSessionStore.searchCache.first().name)
    }
}
