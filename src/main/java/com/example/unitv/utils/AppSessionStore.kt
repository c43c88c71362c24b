package com.example.unitv.utils

import android.content.Context
import com.example.unitv.models.UserInfo

/**
 * Holds session state in memory only; it is lost when the process ends.
 */
object AppSessionStore {

    var currentUser: UserInfo? = null
    /**
     * Lists are typed as Any, so callers must cast elements themselves.
     */
    var vodCache: List<Any> = emptyList()
    var seriesCache: List<Any> = emptyList()
    var liveCache: List<Any> = emptyList()
    var episodeCache: List<Any> = emptyList()
    var searchCache: List<Any> = emptyList()
    var favoriteCache: List<Any> = emptyList()

    /**
     * Only reads the three favorite id sets, so the store loads them before first use.
     */
    fun initialize(context: Context) {
        FavoritesStore.getFavoriteLiveIds(context)
        FavoritesStore.getFavoriteMovieIds(context)
        FavoritesStore.getFavoriteSeriesIds(context)
    }
}
