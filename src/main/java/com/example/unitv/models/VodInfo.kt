/*
 * Gson target for a movie's detail answer. Every field is nullable, so a missing section or key
 * reads as null rather than as a value.
 */
package com.example.unitv.models

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

/** get_vod_info: "info" (backdrop_path is a string or an array) and "movie_data". */
data class VodInfo(
    val info: Info?,
    @SerializedName("movie_data") val movieData: MovieData?
) {
    data class Info(
        val plot: String?,
        val releaseDate: String?,
        val genre: String?,
        val cast: String?,
        val imdbRating: String?,
        val rating: String?,
        val duration: String?,
        @SerializedName("movie_image") val movieImage: String?,
        @SerializedName("backdrop_path") val backdropPath: JsonElement?
    )

    /**
     * A second, smaller source of the same details, read from "movie_data".
     */
    data class MovieData(
        val releaseDate: String?,
        val genre: String?,
        val cast: String?,
        val duration: String?
    )
}
