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
     * Returns a Boolean as Any?; the cast throws if p1 is not the type chosen by kind.
     */
    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> {
            val sc = p1 as SeriesCategory
            SearchFilters.matchesAnyAlias(sc.categoryName, values)
        }
        1 -> {
            val vc = p1 as VodCategory
            SearchFilters.matchesAnyAlias(vc.categoryName, values)
        }
        2 -> {
            val s = p1 as VodStream
            SearchFilters.matchesAnyAlias(s.name, values)
        }
        3 -> {
            val s = p1 as Series
            // kind 3 matches a series on either its category name or its own name.
            SearchFilters.matchesAnyAlias(s.categoryName, values) ||
                SearchFilters.matchesAnyAlias(s.name, values)
        }
        4 -> {
            val sr = p1 as Series
            values.any { q -> SearchFilters.seriesMatchesQuery(sr, q) }
        }
        else -> {
            val st = p1 as VodStream
            values.any { q -> SearchFilters.vodMatchesQuery(st, q) }
        }
    }
}
