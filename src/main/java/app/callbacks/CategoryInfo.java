/*
 * Immutable value for places that need a CategoryItem whose id and name are known up front. Both
 * getters return the constructor arguments unchanged.
 */
package app.callbacks;

import app.ui.catalog.CategoryItem;

/** Flat {@link CategoryItem} holding a fixed category id/name pair. */ 
public final class CategoryInfo implements CategoryItem {
    public final String categoryId;
    public final String categoryName;
    public CategoryInfo(String categoryId, String categoryName) { this.categoryId = categoryId; this.categoryName = categoryName; }
    @Override public String getCategoryId()   { return categoryId; }
    @Override public String getCategoryName() { return categoryName; }
}
