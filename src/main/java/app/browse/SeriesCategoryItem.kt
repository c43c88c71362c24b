/*
 * Wraps a SeriesCategory as a CategoryItem, forwarding its id and name on each read, with a null
 * name read as empty.
 */
package app.browse

import app.ui.catalog.CategoryItem
import com.example.unitv.models.SeriesCategory

/** Categoria de séries */
data class SeriesCategoryItem(val category: SeriesCategory) : CategoryItem {
    override val categoryId get() = category.categoryId
    override val categoryName get() = category.categoryName ?: ""
}
