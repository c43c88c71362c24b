/*
 * Gson target for one movie in the panel's movie list. Only streamId, name and categoryId are
 * non-nullable; the rest may be absent. The release date is read under either capitalisation of
 * its key, and the adult and query checks pass the whole record to SearchFilters.
 */
package com.example.unitv.models

import com.example.unitv.utils.SearchFilters
import com.google.gson.annotations.SerializedName

/** A movie (get_vod_streams). */
data class VodStream(
    @SerializedName("stream_id") val streamId: Int,
    val name: String,
    @SerializedName("stream_icon") val streamIcon: String?,
    val rating: String?,
    @SerializedName("rating_5based") val rating5Based: Double?,
    val added: String?,
    @SerializedName("category_id") val categoryId: String,
    @SerializedName("category_name") val categoryName: String?,
    @SerializedName("container_extension") val containerExtension: String?,
    val genre: String?,
    val plot: String?,
    val description: String?,
    val cast: String?,
    val director: String?,
    val year: String?,
    @SerializedName(value = "releaseDate", alternate = ["releasedate"]) val releaseDate: String?
) {
    /**
     * Negates the VOD safety check, so any movie SearchFilters does not pass as safe counts as
     * adult-rated.
     */
    fun isAdultRated(): Boolean = !SearchFilters.isVodSafe(this)

    /**
     * The query is handed over unchanged; how it is normalised is left to SearchFilters.
     */
    fun matchesQuery(query: String): Boolean = SearchFilters.vodMatchesQuery(this, query)
}
