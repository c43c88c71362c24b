/*
 * Sequence predicate that keeps items whose categoryId is in the set; kind 0 reads VodStream and
 * any other kind reads Series.
 */
package com.example.unitv.utils

import com.example.unitv.models.Series
import com.example.unitv.models.VodStream

class CategoryFilter(
    val kind: Int,
    val categoryIds: Set<String>
) : Function1<Any?, Boolean> {
    override fun invoke(item: Any?): Boolean = when (kind) {
        0 -> categoryIds.contains((item as VodStream).categoryId)
        else -> categoryIds.contains((item as Series).categoryId)
    }
}
