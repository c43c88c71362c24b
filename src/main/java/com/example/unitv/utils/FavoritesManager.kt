/*
 * Reads favourite ids from the private SharedPreferences file "AppFavorites", where live channels,
 * movies and series each sit under their own key as a JSON array of strings. Gson parses the
 * stored array into a set. Each reader fetches and parses the stored string again on every call,
 * and the parsed set is not kept between calls. getFavoriteIds and getFavoriteMovies only delegate
 * to the live and movie readers.
 */
package com.example.unitv.utils

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/** Favourite live channels, movies and series. */
object FavoritesManager {
    /**
     * One Gson instance is shared by all three readers.
     */
    val gson = Gson()

    fun getFavoriteIds(context: Context): Set<String> = getFavoriteLiveIds(context)

    fun getFavoriteMovies(context: Context): Set<String> = getFavoriteMovieIds(context)

    fun getFavoriteMovieIds(context: Context): Set<String> {
        val sharedPreferences = context.getSharedPreferences("AppFavorites", Context.MODE_PRIVATE)
        val json = sharedPreferences.getString("favoriteMovies", null)
        if (json != null) {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds a
            // set of strings rather than a set of raw objects.
            val type = object : TypeToken<MutableSet<String>>() {}.getType()
            // fromJson can return null, for example for an empty stored string, so the elvis falls
            // back to an empty set; malformed JSON throws instead.
            return gson.fromJson<MutableSet<String>>(json, type) ?: emptySet()
        }
        return emptySet()
    }

    fun getFavoriteSeriesIds(context: Context): Set<String> {
        val sharedPreferences = context.getSharedPreferences("AppFavorites", Context.MODE_PRIVATE)
        val json = sharedPreferences.getString("favoriteSeries", null)
        if (json != null) {
            val type = object : TypeToken<MutableSet<String>>() {}.getType()
            return gson.fromJson<MutableSet<String>>(json, type) ?: emptySet()
        }
        return emptySet()
    }

    fun getFavoriteLiveIds(context: Context): Set<String> {
        val sharedPreferences = context.getSharedPreferences("AppFavorites", Context.MODE_PRIVATE)
        val json = sharedPreferences.getString("favoriteLive", null)
        if (json != null) {
            val type = object : TypeToken<MutableSet<String>>() {}.getType()
            return gson.fromJson<MutableSet<String>>(json, type) ?: emptySet()
        }
        return emptySet()
    }

    @JvmStatic
    fun isLiveFavorite(context: Context, liveId: String): Boolean {
        // Each check reads and parses the whole live set, so checking many channels in a loop
        // reparses it every time.
        return getFavoriteLiveIds(context).contains(liveId)
    }
}
