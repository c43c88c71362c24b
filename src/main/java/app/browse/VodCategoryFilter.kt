/*
 * Runs a category filter as a deferred action. Mode 0 passes a VodCategory to
 * KidsFragment.filterByCategory and returns Unit. Any other mode builds movie and series lists for
 * MixedCatalogFragment and returns them as a Pair. The series category is the one whose normalized
 * name has the smallest nameDistance from the movie category's name, accepted only at distance 1
 * or less. Each list that comes out empty is replaced by its own fallback.
 */
package app.browse

import androidx.fragment.app.Fragment
import app.ui.catalog.CategoryItem
import com.example.unitv.models.SeriesCategory
import com.example.unitv.models.VodCategory

class VodCategoryFilter(
    private val fragment: Fragment,
    private val category: CategoryItem,
    private val mode: Int
) : () -> Any {
    override fun invoke(): Any {
        when (mode) {
            0 -> {
                val vodCategory = category as VodCategory
                (fragment as KidsFragment).filterByCategory(vodCategory)
                return Unit
            }
            else -> {
                val catalogFragment = fragment as MixedCatalogFragment
                val vodCategory = category as VodCategory
                // Movies are matched by exact categoryId.
                val filteredVod = catalogFragment.allVod.filter { it.categoryId == vodCategory.categoryId }

                val normalizedName = MixedCatalogFragment.normalizeName(vodCategory.categoryName ?: "")
                var matchedCategory: SeriesCategory? = null
                // A blank name skips matching, which leaves the series list empty and leads to the
                // fallback series.
                if (!normalizedName.isBlank()) {
                    var bestDistance = Int.MAX_VALUE
                    var bestCategory: SeriesCategory? = null
                    for (seriesCategory in catalogFragment.seriesCategories) {
                        val distance = MixedCatalogFragment.nameDistance(
                            normalizedName,
                            MixedCatalogFragment.normalizeName(seriesCategory.categoryName ?: "")
                        )
                        // The strict comparison keeps the first category among equal distances.
                        if (distance < bestDistance) {
                            bestCategory = seriesCategory
                            bestDistance = distance
                        }
                    }
                    // Só aceita a categoria de séries cujo nome quase coincide (distância até 1)
                    if (bestDistance <= 1) {
                        matchedCategory = bestCategory
                    }
                }

                val seriesMatch = matchedCategory
                // For example, if the best distance is 2, matchedCategory stays null,
                // filteredSeries is empty, and fallbackSeries supplies the series.
                val filteredSeries = if (seriesMatch != null) {
                    catalogFragment.allSeries.filter { it.categoryId == seriesMatch.categoryId }
                } else {
                    emptyList()
                }

                // The two fallbacks apply separately, so real movies can be paired with fallback
                // series.
                val seriesResult = if (filteredSeries.isEmpty()) MixedCatalogFragment.fallbackSeries(catalogFragment) else filteredSeries
                val vodResult = if (filteredVod.isEmpty()) MixedCatalogFragment.fallbackVod(catalogFragment) else filteredVod
                // The movie list comes first in the Pair and the series list second.
                return Pair(vodResult, seriesResult)
            }
        }
    }
}
