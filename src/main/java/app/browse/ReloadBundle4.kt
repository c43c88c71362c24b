package app.browse

import com.example.unitv.models.Series
import com.example.unitv.models.VodStream

/**
 * Holds the full and query-filtered catalog lists, the provider category counts, and whether each
 * side used a fallback.
 */
data class ReloadBundle4(
    val vod: List<VodStream>,
    val series: List<Series>,
    val vodFiltered: List<VodStream>,
    val seriesFiltered: List<Series>,
    val providerVodCats: Int,
    val providerSeriesCats: Int,
    val usedFallbackVod: Boolean,
    val usedFallbackSeries: Boolean
) {
    /**
     * Prints the name ReloadBundle rather than the class name.
     */
    override fun toString(): String =
        "ReloadBundle(vod=$vod, series=$series, vodFiltered=$vodFiltered, seriesFiltered=$seriesFiltered" +
                ", providerVodCats=$providerVodCats, providerSeriesCats=$providerSeriesCats" +
                ", usedFallbackVod=$usedFallbackVod, usedFallbackSeries=$usedFallbackSeries)"
}
