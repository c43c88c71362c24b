/*
 * Pairs a built catalog with the input signature it was built from.
 */
package com.example.unitv.utils

data class CacheEntry(val stamp: String, val data: BaseCatalog)
