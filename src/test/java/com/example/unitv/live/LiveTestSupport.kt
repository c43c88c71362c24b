package com.example.unitv.live

import android.os.Looper
import com.example.unitv.models.LiveStream
import com.example.unitv.network.RetrofitClient
import com.example.unitv.testing.PanelStubRule
import com.example.unitv.utils.AppSessionStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs the main looper (without moving its clock) until [done] holds, for at most 15 s. */
fun waitUntil(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (!done() && System.currentTimeMillis() < end) {
        // idle() runs only the main-looper tasks already due. The 20 ms sleep gives other threads
        // time to post theirs.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    assertTrue("condition not reached", done())
}

/** A user who logged in earlier: the saved session and the API pointed at the panel stand-in. */
fun loggedIn(panel: PanelStubRule, withLiveCache: Boolean): List<LiveStream> {
    panel.saveSession(RuntimeEnvironment.getApplication())
    RetrofitClient.configureRetrofit(panel.baseUrl)
    // Both lists are cleared first, so a cache left by an earlier test cannot leak in when
    // withLiveCache is false.
    AppSessionStore.liveCategories = emptyList()
    AppSessionStore.liveStreams = emptyList()
    if (!withLiveCache) return emptyList()
    runBlocking {
        AppSessionStore.liveCategories = RetrofitClient.apiService.getLiveCategories("demo", "demo").body()!!
        AppSessionStore.liveStreams = RetrofitClient.apiService.getLiveStreams("demo", "demo").body()!!
    }
    return AppSessionStore.liveStreams
}
