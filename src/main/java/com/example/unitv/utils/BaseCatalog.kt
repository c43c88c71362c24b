/*
 * Result of one catalog build: filtered VOD and series lists, alias-matched category counts, and
 * whether fallback was used.
 */
package com.example.unitv.utils

import com.example.unitv.models.Series
import com.example.unitv.models.VodStream

data class BaseCatalog(
    val vod: List<VodStream>,
    val series: List<Series>,
    val providerVodCatsCount: Int,
    val providerSeriesCatsCount: Int,
    val usedFallbackVod: Boolean,
    val usedFallbackSeries: Boolean
)
