/*
 * Seeds the AppFavorites preferences with live and movie ids as JSON string arrays under separate
 * keys. It then checks that FavoritesManager reads each kind only from its own key: "7" is a
 * favourite movie but not a favourite live channel. Series, never written, come back as an empty
 * set.
 */
package com.example.unitv.utils

import com.example.unitv.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FavoritesManagerTest {
    @Test
    fun eachFavouriteKindIsReadFromItsOwnKey() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals("UniTV", context.getString(R.string.app_name))
        // Mode 0 is Context.MODE_PRIVATE. commit() writes synchronously, so the reads below
        // already see both keys.
        context.getSharedPreferences("AppFavorites", 0).edit()
            .putString("favoriteLive", "[\"12\",\"15\"]")
            .putString("favoriteMovies", "[\"7\"]")
            .commit()

        assertTrue(FavoritesManager.isLiveFavorite(context, "15"))
        assertFalse(FavoritesManager.isLiveFavorite(context, "7"))
        assertEquals(setOf("7"), FavoritesManager.getFavoriteMovieIds(context))
        assertTrue(FavoritesManager.getFavoriteSeriesIds(context).isEmpty())
    }
}
