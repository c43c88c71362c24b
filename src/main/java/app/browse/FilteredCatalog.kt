package app.browse

import com.example.unitv.models.Series
import com.example.unitv.models.VodStream

/** The Star page's lists and the part of each that matches [query]. */
data class FilteredCatalog(
    val vod: List<VodStream>,
    val series: List<Series>,
    val query: String,
    val vodFiltered: List<VodStream>,
    val seriesFiltered: List<Series>
)
