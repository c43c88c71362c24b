package com.example.unitv.models

import com.google.gson.annotations.SerializedName

/** A live category (get_live_categories); the cache and the live screens call it Category and LiveCategory. */
data class Category(
    @SerializedName("category_id") val categoryId: String,
    @SerializedName("category_name") val categoryName: String,
    @SerializedName("parent_id") val parentId: Int
)

typealias LiveCategory = Category
