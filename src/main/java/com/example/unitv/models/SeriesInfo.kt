package com.example.unitv.models

/** get_series_info: the series and its episodes by season number. */
data class SeriesInfo(
    val info: Series,
    val episodes: Map<String, List<Episode>>?
)
