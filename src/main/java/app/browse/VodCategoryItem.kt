package app.browse

import com.example.unitv.models.VodCategory

/** Categoria VOD */
data class VodCatItem(val cat: VodCategory) : CategoryItem() {

    /**
     * Delegates to the wrapped category; a null name becomes an empty string.
     */
    override val categoryId get() = cat.categoryId
    override val categoryName get() = cat.categoryName ?: ""
}
