package com.example.unitv.utils

import com.example.unitv.models.Series
import com.example.unitv.models.SeriesCategory
import com.example.unitv.models.VodCategory
import com.example.unitv.models.VodStream

/**
 * Predicados de filtro por nome/categoria; [kind] escolhe o tipo de item e a regra aplicada.
 */
internal class ItemMatchFilter(
    private val kind: Int,
    private val values: List<String>,
) : (Any?) -> Any? {
    /**
     * Returns a Boolean as Any?; the cast throws if item is not the type chosen by kind.
     */
    override fun invoke(item: Any?): Any? = when (kind) {
        0 -> {
            val category = item as SeriesCategory
            SearchFilters.matchesAnyAlias(category.categoryName, values)
        }
        1 -> {
            val category = item as VodCategory
            SearchFilters.matchesAnyAlias(category.categoryName, values)
        }
        2 -> {
            val stream = item as VodStream
            SearchFilters.matchesAnyAlias(stream.name, values)
        }
        3 -> {
            val series = item as Series
            // kind 3 matches a series on either its category name or its own name.
            SearchFilters.matchesAnyAlias(series.categoryName, values) ||
                SearchFilters.matchesAnyAlias(series.name, values)
        }
        4 -> {
            val series = item as Series
            values.any { query -> SearchFilters.seriesMatchesQuery(series, query) }
        }
        else -> {
            val stream = item as VodStream
            values.any { query -> SearchFilters.vodMatchesQuery(stream, query) }
        }
    }
}
