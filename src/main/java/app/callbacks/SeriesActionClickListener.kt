/*
 * Handles the three buttons of the series info screen, chosen by the action code. Code 0 closes
 * the screen, code 1 toggles the favorite, and any other value opens the details screen. Favorites
 * are saved as a JSON set of series id strings under "favoriteSeries" in the "AppFavorites"
 * preferences.
 */
package app.callbacks

import android.content.Context
import android.content.Intent
import com.example.unitv.activities.InfoSeriesActivity
import com.example.unitv.activities.SeriesDetalheActivity
import com.example.unitv.utils.FavoritesManager

class SeriesActionClickListener(private val activity: InfoSeriesActivity, private val action: Int) : android.view.View.OnClickListener {
    override fun onClick(view: android.view.View?) {
        when (action) {
            0 -> {
                activity.finish()
            }
            1 -> { // Toggles the series in the favorites
                // Ids are kept as strings, so the number is converted to match the set entries.
                val idStr = activity.serie.seriesId.toString()
                // toMutableSet makes a new set, so the stored copy changes only when it is written
                // back below.
                val faves = FavoritesManager.getFavoriteSeriesIds(activity).toMutableSet()
                if (activity.isFavorite) {
                    // Removing an id that is not present does nothing. Adding one that is already
                    // present adds no duplicate, because it is a set.
                    faves.remove(idStr)
                    val prefs = activity.getSharedPreferences("AppFavorites", Context.MODE_PRIVATE)
                    // The whole set is rewritten; apply saves in the background, so the call
                    // returns at once.
                    prefs.edit().putString("favoriteSeries", FavoritesManager.gson.toJson(faves)).apply()
                    android.widget.Toast.makeText(activity, "Removido dos favoritos.", android.widget.Toast.LENGTH_SHORT).show()
                } else {
                    faves.add(idStr)
                    val prefs = activity.getSharedPreferences("AppFavorites", Context.MODE_PRIVATE)
                    prefs.edit().putString("favoriteSeries", FavoritesManager.gson.toJson(faves)).apply()
                    android.widget.Toast.makeText(activity, "Adicionado aos favoritos.", android.widget.Toast.LENGTH_SHORT).show()
                }
                // The branch above used the old flag. For example, true removes the id, the flag
                // becomes false and the icon dims to 0.45.
                activity.isFavorite = !activity.isFavorite
                activity.imageFav.alpha = if (activity.isFavorite) 1.0f else 0.45f
            }
            else -> { // Opens the series details
                val intent = Intent(activity, SeriesDetalheActivity::class.java)
                // The series object is passed in the intent, so its class must be one that intents
                // can carry.
                intent.putExtra("serie", activity.serie)
                activity.startActivity(intent)
            }
        }
    }
}
