/*
 * Gson reads these from get_series_info; info, its fields and containerExtension may be absent,
 * while id and title are declared non-null.
 */
package com.example.unitv.models

import com.google.gson.annotations.SerializedName

/** One episode of get_series_info; played from /series/u/p/<id>.<container_extension>. */
data class Episode(
    val id: String,
    @SerializedName("episode_num") val episodeNum: Int,
    val title: String,
    @SerializedName("container_extension") val containerExtension: String?,
    val info: EpisodeInfo?
)

data class EpisodeInfo(
    val plot: String?,
    @SerializedName("movie_image") val image: String?
)
