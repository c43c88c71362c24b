package app.ui.catalog

/**
 * An entry of a category column: movie, series or live categories, and the fixed entries the
 * screens add in front of them.
 */
interface CategoryItem {
    val categoryId: String
    val categoryName: String
}
