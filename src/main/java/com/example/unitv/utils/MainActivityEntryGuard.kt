package com.example.unitv.utils

/**
 * One restart token per process: the first caller after the app starts gets "consume" (and may
 * advance its preload cursors), every later one "keep".
 */
object MainActivityEntryGuard {
    /**
     * Held per process. Set once, never reset.
     */
    private var consumed = false

    /**
     * Synchronized, so two concurrent callers cannot both get "consume".
     */
    @Synchronized
    fun consumeRestart(): String {
        if (consumed) return "keep"
        consumed = true
        return "consume"
    }
}
