package app.browse

import com.example.unitv.models.SeriesCategory
import com.example.unitv.models.VodStream

/**
 * The series-category pick of the Star page: the series of [category], with the movies of the
 * page's movie category whose name is nearest (distance at most 1), else the page's movies.
 * Returns (movies, series) like VodCategoryFilter mode 1.
 */
class StarSeriesCategoryFilter(
    private val fragment: StarFragment,
    private val category: SeriesCategory,
    private val categoryId: String
) : () -> Any {
    override fun invoke(): Any {
        val series = fragment.allSeries.filter { it.categoryId == categoryId }
        val name = MixedCatalogFragment.normalizeName(category.categoryName ?: "")
        // A blank name, or no movie category within distance 1, leaves nearest null, so the movies
        // fall back. On ties, minByOrNull keeps the first category at the lowest distance.
        val nearest = fragment.vodCategories
            .map { it to MixedCatalogFragment.nameDistance(name, MixedCatalogFragment.normalizeName(it.categoryName ?: "")) }
            .minByOrNull { it.second }
            ?.takeIf { name.isNotBlank() && it.second <= 1 }?.first
        // Matches on exact category id.
        val vod: List<VodStream> = nearest?.let { c -> fragment.allVod.filter { it.categoryId == c.categoryId } }.orEmpty()
        return Pair(
            vod.ifEmpty { MixedCatalogFragment.fallbackVod(fragment) },
            series.ifEmpty { MixedCatalogFragment.fallbackSeries(fragment) }
        )
    }
}
