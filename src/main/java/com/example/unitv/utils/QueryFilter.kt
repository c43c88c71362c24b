/*
 * Sequence predicate that delegates to matchesQuery; kind 0 reads Series and any other kind reads
 * VodStream, the reverse of CategoryFilter.
 */
package com.example.unitv.utils

import com.example.unitv.models.Series
import com.example.unitv.models.VodStream

class QueryFilter(
    val query: String,
    val kind: Int
) : Function1<Any?, Boolean> {
    override fun invoke(item: Any?): Boolean {
        return when (kind) {
            0 -> (item as Series).matchesQuery(query)
            else -> (item as VodStream).matchesQuery(query)
        }
    }
}
