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
     * Returns a Boolean as Any?; item must be the type chosen by kind, otherwise the cast throws
     * ClassCastException.
     */
    override fun invoke(item: Any?): Any? = when (kind) {
        0 -> {
            val category = item as VodCategory
            // A null category name counts as empty, so it matches only an empty entry in names.
            names.any { name -> category.categoryName.orEmpty().contains(name, ignoreCase = true) }
        }
        else -> {
            val category = item as SeriesCategory
            names.any { name -> category.categoryName.orEmpty().contains(name, ignoreCase = true) }
        }
    }
}
