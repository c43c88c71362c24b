package com.example.unitv.activities

import android.os.Looper
import java.time.Duration
import org.robolectric.Shadows.shadowOf

/** Runs the main looper (and lets IO coroutines work) until the condition holds, at most 15 s. */
fun waitFor(condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 15000
    while (!condition()) {
        // The condition is tested before any idling, so one that already holds returns at once; a
        // timeout throws IllegalStateException.
        check(System.currentTimeMillis() < end) { "condition not reached" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        Thread.sleep(20)
    }
}
