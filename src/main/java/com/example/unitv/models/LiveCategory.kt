package com.example.unitv.models

import app.ui.catalog.CategoryItem
import com.google.gson.annotations.SerializedName

/** A live category (get_live_categories). */
data class LiveCategory(
    @SerializedName("category_id") override val categoryId: String,
    @SerializedName("category_name") override val categoryName: String,
    @SerializedName("parent_id") val parentId: Int
) : CategoryItem
