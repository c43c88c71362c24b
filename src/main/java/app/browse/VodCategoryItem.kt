/*
 * Adapts a VodCategory to CategoryItem, reporting a null category name as an empty string.
 */
package app.browse

import com.example.unitv.models.VodCategory
import app.ui.catalog.CategoryItem

/** Categoria VOD */
data class VodCategoryItem(val category: VodCategory) : CategoryItem {

    override val categoryId get() = category.categoryId
    override val categoryName get() = category.categoryName ?: ""
}
