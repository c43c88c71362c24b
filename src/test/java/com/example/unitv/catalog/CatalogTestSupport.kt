package com.example.unitv.catalog

import android.content.Context
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.testing.PanelStubRule
import com.example.unitv.utils.FetchAndCacheAll
import com.squareup.picasso.PicassoProvider
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A session saved as user demo against the panel stand-in, and its catalogue downloaded to disk and memory. */
fun catalogFromPanel(panel: PanelStubRule): Context {
    val context = RuntimeEnvironment.getApplication()
    // Android starts the manifest's providers before the app runs; Robolectric 4.18.1 does not
    // (AndroidTestEnvironment.installContentProviders is off), so start Picasso's here: it gives Picasso.get() its context.
    Robolectric.setupContentProvider(PicassoProvider::class.java, "${context.packageName}.com.squareup.picasso")
    // The session is saved before the fetch, so screens opened later find a logged-in demo user.
    panel.saveSession(context)
    // Blocking, so the whole catalogue is on disk and in memory before any screen is built.
    runBlocking { FetchAndCacheAll({}, panel.baseUrl, "demo", "demo", context).run() }
    return context
}

/** Runs the main looper until [done] holds (network replies arrive on other threads). */
fun idleUntil(timeoutMs: Long = 5000, done: () -> Boolean) {
    // On timeout it returns without failing; the caller's next assertion reports what did not
    // arrive.
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        // Idling runs the callbacks the network threads have posted before done is checked.
        shadowOf(Looper.getMainLooper()).idle()
        if (done() || System.currentTimeMillis() > end) return
        Thread.sleep(20)
    }
}

/** Clicks the row at [position] of a list, as the user would. */
fun RecyclerView.clickRow(position: Int) {
    // Without a measure and layout the list creates no view holders, and the lookup below returns
    // null. Rows beyond 1920 px stay unbound.
    measure(0, 0)
    layout(0, 0, 1080, 1920)
    findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    // Idling runs the work the click posts, so the caller can assert on it right away.
    shadowOf(Looper.getMainLooper()).idle()
}
