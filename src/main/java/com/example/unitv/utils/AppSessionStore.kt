package com.example.unitv.utils

import android.content.Context
import com.example.unitv.models.Category
import com.example.unitv.models.LiveStream
import com.example.unitv.models.Series
import com.example.unitv.models.SeriesCategory
import com.example.unitv.models.UserInfo
import com.example.unitv.models.VodCategory
import com.example.unitv.models.VodStream

/**
 * Holds session state in memory only; it is lost when the process ends.
 */
object AppSessionStore {

    var currentUser: UserInfo? = null
    var lastM3uUrl: String? = null
    /**
     * The slot names do not tell what they hold: live categories, live streams, movie categories,
     * movies, series categories and series, in that order.
     */
    var vodCache: List<Category> = emptyList()
    var seriesCache: List<LiveStream> = emptyList()
    var liveCache: List<VodCategory> = emptyList()
    var episodeCache: List<VodStream> = emptyList()
    var searchCache: List<Series> = emptyList()
    var favoriteCache: List<SeriesCategory> = emptyList()

    /**
     * Only reads the three favorite id sets, so the store loads them before first use.
     */
    fun initialize(context: Context) {
        FavoritesStore.getFavoriteLiveIds(context)
        FavoritesStore.getFavoriteMovieIds(context)
        FavoritesStore.getFavoriteSeriesIds(context)
    }
}
