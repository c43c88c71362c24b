/*
 * Tests the splash start-up path: with the activation host unreachable it shows the refusal and
 * moves to the playlist screen, and the later steps (account validation, disk warm-up, full
 * catalogue fetch, navigation) are driven by hand against the panel stub. The last test checks the
 * expiry-date rule used at start-up.
 */
package com.example.unitv.activities

import android.content.Context
import app.callbacks.SplashNavigator
import app.callbacks.SplashWarmupCoroutine
import app.callbacks.UserValidationCoroutine
import com.example.unitv.utils.CacheManager
import com.example.unitv.utils.FetchAndCacheAll
import com.example.unitv.utils.LoadingBoxHelper
import com.example.unitv.utils.WarmUpFromDisk
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import com.example.unitv.testing.PanelStubRule
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartScreensTest {
    @get:Rule val panel = PanelStubRule()
    private val base get() = panel.baseUrl


    /**
     * The intent is stored inside the condition because nextStartedActivity removes it; reading it
     * again after waitFor would return null.
     */
    @Test
    fun startWithTheActivationHostUnreachableShowsTheRefusalAndOpensThePlaylistScreen() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        var next: android.content.Intent? = null
        waitFor { next = shadowOf(splash).nextStartedActivity; next != null }
        assertEquals("Desculpe, Dispositivo não cadastrado", splash.txtStatus.text.toString())
        assertEquals(ChangePlaylistActivity::class.java.name, next!!.component!!.className)
    }

    /**
     * Only onCreate runs, so the test calls each step itself inside runBlocking. Accounts named
     * expired, inactive and blocked must be refused, with the name as the assertion message.
     * warmedUp is reset before each warm-up: the first finds nothing on disk and returns false,
     * and the second succeeds after FetchAndCacheAll has saved the catalogue.
     */
    @Test
    fun stepsAfterTheGateValidateTheAccountLoadTheCatalogueAndOpenMain() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).create().get()
        val status = mutableListOf<String>()
        runBlocking {
            assertTrue(UserValidationCoroutine(base, "demo", "demo", splash).run())
            for (refused in listOf("expired", "inactive", "blocked")) assertFalse(refused, UserValidationCoroutine(base, refused, refused, splash).run())
            LoadingBoxHelper.warmedUp = false
            assertFalse(WarmUpFromDisk({ status.add(it) }, base, "demo", splash).run())
            assertTrue(FetchAndCacheAll({ status.add(it) }, base, "demo", "demo", splash).run())
            LoadingBoxHelper.warmedUp = false
            assertTrue(WarmUpFromDisk({ status.add(it) }, base, "demo", splash).run())
        }
        assertEquals("demo", CacheManager.loadUserInfo(splash)!!.username)
        SplashNavigator(splash, 1).run()
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    /**
     * Locale.ROOT keeps the yyyy-MM-dd text independent of the default locale. Today's date is
     * still valid and yesterday's is expired; a date not written as yyyy-MM-dd is expected not to
     * count as expired.
     */
    @Test
    fun subscriptionLastsToTheEndOfItsExpiryDay() {
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT)
        val today = Calendar.getInstance()
        val yesterday = (today.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, -1) }
        assertFalse(SplashWarmupCoroutine.isExpired(day.format(today.time)))
        assertTrue(SplashWarmupCoroutine.isExpired(day.format(yesterday.time)))
        assertFalse(SplashWarmupCoroutine.isExpired("31/12/2020"))
    }
}
