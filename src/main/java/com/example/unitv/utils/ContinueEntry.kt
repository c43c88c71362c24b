/*
 * Records one episode's saved playback position and length, plus optional display details.
 */
package com.example.unitv.utils

data class ContinueEntry(
    val seriesId: String,
    val episodeId: String,
    val positionMs: Long,
    val durationMs: Long,
    val updatedAt: Long,
    val seriesName: String?,
    val coverUrl: String?,
    val episodeTitle: String?
)
