/*
 * Holds one series category as Gson reads it from the panel. Both checks below look only at the
 * category name through SearchFilters, so the id and parent id play no part in them.
 */
package com.example.unitv.models

import app.ui.catalog.CategoryItem
import com.example.unitv.utils.SearchFilters
import com.google.gson.annotations.SerializedName

/** A series category (get_series_categories). */
data class SeriesCategory(
    @SerializedName("category_id") override val categoryId: String,
    @SerializedName("category_name") override val categoryName: String,
    @SerializedName("parent_id") val parentId: Int
) : CategoryItem {
    fun isAdultSafe(): Boolean = SearchFilters.isSafeText(categoryName)

    /**
     * Wraps the single genre in a list because the alias matcher takes several names.
     */
    fun matchesGenre(genre: String): Boolean = SearchFilters.matchesAnyAlias(categoryName, listOf(genre))
}
