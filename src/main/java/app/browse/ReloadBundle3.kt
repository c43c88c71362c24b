package app.browse

import com.example.unitv.models.Series
import com.example.unitv.models.VodStream

/**
 * Holds a reload result: full and filtered lists, provider category counts, and whether each kind
 * fell back to another source.
 */
data class ReloadBundle(
        val vod: List<VodStream>,
        val series: List<Series>,
        val vodFiltered: List<VodStream>,
        val seriesFiltered: List<Series>,
        val providerVodCats: Int,
        val providerSeriesCats: Int,
        val usedFallbackVod: Boolean,
        val usedFallbackSeries: Boolean,
)
