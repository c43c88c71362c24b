/*
 * Holds the signed-in user, the last playlist URL and the loaded catalog lists in one process-wide
 * singleton. Every field is a plain mutable var with no locking, read and replaced directly by
 * callers.
 */
package com.example.unitv.utils

import android.content.Context
import com.example.unitv.models.LiveCategory
import com.example.unitv.models.LiveStream
import com.example.unitv.models.Series
import com.example.unitv.models.SeriesCategory
import com.example.unitv.models.UserInfo
import com.example.unitv.models.VodCategory
import com.example.unitv.models.VodStream

object AppSessionStore {

    var currentUser: UserInfo? = null
    var lastM3uUrl: String? = null
    var liveCategories: List<LiveCategory> = emptyList()
    var liveStreams: List<LiveStream> = emptyList()
    var vodCategories: List<VodCategory> = emptyList()
    var vodStreams: List<VodStream> = emptyList()
    var series: List<Series> = emptyList()
    var seriesCategories: List<SeriesCategory> = emptyList()

    /**
     * Calls the three favorites getters and discards what they return, so its only effect is
     * whatever those getters do with the context.
     */
    fun initialize(context: Context) {
        FavoritesManager.getFavoriteLiveIds(context)
        FavoritesManager.getFavoriteMovieIds(context)
        FavoritesManager.getFavoriteSeriesIds(context)
    }
}
