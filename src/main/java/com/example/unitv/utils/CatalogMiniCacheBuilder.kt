package com.example.unitv.utils

import android.content.Context
import app.browse.PreloadProgressStore

/**
 * Builds the Netflix mini-cache chunk from the head of the provider's categories (at most the
 * given counts per kind) and records in [PreloadProgressStore] how many items each kind returned.
 */
object CatalogMiniCacheBuilder {

    fun buildProviderChunkFromCategoryHead(
        ctx: Context,
        vodPerProvider: Int,
        tvPerProvider: Int,
        seriesPerProvider: Int
    ): StreamingProviderMiniDiskCache.Entry? {
        val entry = StreamingProviderFastMiniCacheBuilder.ensureMiniCache(ctx, "netflix", listOf("Netflix"), vodPerProvider, seriesPerProvider)
        // TV is always recorded as 0 returned. A null entry counts as 0 returned for movies and
        // series too.
        val returned = mapOf("vod" to (entry?.vod?.size ?: 0), "tv" to 0, "series" to (entry?.series?.size ?: 0))
        val limits = mapOf("vod" to vodPerProvider, "tv" to tvPerProvider, "series" to seriesPerProvider)
        for ((kind, count) in returned) {
            val cursor = PreloadProgressStore.getCursor(ctx, "netflix", kind)
            // The stored offset is kept unchanged. The last flag is true when fewer items than the
            // limit came back, e.g. 7 of 20.
            PreloadProgressStore.saveCursor(ctx, "netflix", kind, cursor.offset, limits.getValue(kind), count, count < limits.getValue(kind))
        }
        return entry
    }
}
