package com.example.unitv.utils

import com.example.unitv.models.Series
import com.example.unitv.models.VodStream

/**
 * Here kind 0 means Series and any other value VodStream, the reverse of CategoryFilter; a
 * mismatched item throws ClassCastException.
 */
class QueryFilter(
    val _query: String,
    val kind: Int
) : Function1<Any?, Boolean> {
    override fun invoke(p1: Any?): Boolean {
        // The query is passed as given, not lowercased despite the name.
        val queryLower = _query
        return when (kind) {
            0 -> (p1 as Series).matchesQuery(queryLower)
            else -> (p1 as VodStream).matchesQuery(queryLower)
        }
    }
}
