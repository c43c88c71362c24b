/*
 * Holds raw and filtered movie and series lists from a reload, the provider's category counts and
 * whether a fallback supplied each list.
 */
package app.browse

import com.example.unitv.models.Series
import com.example.unitv.models.VodStream

data class ReloadBundle(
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
     * Prints every field in declaration order, including the full contents of all four lists.
     */
    override fun toString(): String =
        "ReloadBundle(vod=$vod, series=$series, vodFiltered=$vodFiltered, seriesFiltered=$seriesFiltered" +
                ", providerVodCats=$providerVodCats, providerSeriesCats=$providerSeriesCats" +
                ", usedFallbackVod=$usedFallbackVod, usedFallbackSeries=$usedFallbackSeries)"
}
