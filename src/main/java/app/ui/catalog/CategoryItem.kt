package app.ui.catalog

/** A category row (live category, or the favourites entry). */
interface CategoryItem {
    /**
     * Compared with stream categoryId when filtering, so both must use the same id form.
     */
    val categoryId: String
    val categoryName: String
}
