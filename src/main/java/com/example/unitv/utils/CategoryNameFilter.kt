package com.example.unitv.utils

import com.example.unitv.models.SeriesCategory
import com.example.unitv.models.VodCategory

/**
 * Predicado: verdadeiro se o nome da categoria contém algum dos [names] (sem diferenciar maiúsculas).
 * [kind] 0 = VodCategory, demais = SeriesCategory.
 */
internal class CategoryNameFilter(
    private val kind: Int,
    private val names: ArrayList<String>,
) : (Any?) -> Any? {
    /**
     * Returns a Boolean as Any?; p1 must be the type chosen by kind, otherwise the cast throws
     * ClassCastException.
     */
    override fun invoke(p1: Any?): Any? = when (kind) {
        0 -> {
            val c = p1 as VodCategory
            // A null category name counts as empty, so it matches only an empty entry in names.
            names.any { n -> c.categoryName.orEmpty().contains(n, ignoreCase = true) }
        }
        else -> {
            val c = p1 as SeriesCategory
            names.any { n -> c.categoryName.orEmpty().contains(n, ignoreCase = true) }
        }
    }
}
