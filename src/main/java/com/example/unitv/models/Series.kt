/*
 * Gson maps the series fields and reads releaseDate under either key spelling. Both checks only
 * delegate to SearchFilters, so their rules live there.
 */
package com.example.unitv.models

import com.example.unitv.utils.SearchFilters
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** A series (get_series, and "info" of get_series_info); travels in intents. */
data class Series(
    @SerializedName("series_id") val seriesId: Int,
    val name: String,
    val cover: String,
    val plot: String?,
    val genre: String?,
    val cast: String?,
    val director: String?,
    val rating: String?,
    @SerializedName("rating_5based") val rating5Based: Double?,
    @SerializedName(value = "releaseDate", alternate = ["releasedate"]) val releaseDate: String?,
    @SerializedName("category_id") val categoryId: String,
    @SerializedName("category_name") val categoryName: String?,
    val year: String?
) : Serializable {
    /**
     * Adult means not safe: any series that SearchFilters rejects counts as adult-rated.
     */
    fun isAdultRated(): Boolean = !SearchFilters.isSeriesSafe(this)

    fun matchesQuery(query: String): Boolean = SearchFilters.seriesMatchesQuery(this, query)
}
