/*
 * Holds one movie category as Gson reads it from the panel. Its safety and genre checks look only
 * at the category name through SearchFilters.
 */
package com.example.unitv.models

import app.ui.catalog.CategoryItem
import com.example.unitv.utils.SearchFilters
import com.google.gson.annotations.SerializedName

/** A movie category (get_vod_categories). */
data class VodCategory(
    @SerializedName("category_id") override val categoryId: String,
    @SerializedName("category_name") override val categoryName: String,
    @SerializedName("parent_id") val parentId: Int
) : CategoryItem {
    fun isAdultSafe(): Boolean = SearchFilters.isSafeText(categoryName)

    /**
     * The one genre becomes a one-item list for the alias matcher.
     */
    fun matchesGenre(genre: String): Boolean = SearchFilters.matchesAnyAlias(categoryName, listOf(genre))
}
