package app.callbacks

import android.content.Context
import android.content.Intent
import com.example.unitv.activities.InfoSeriesActivity
import com.example.unitv.activities.SeriesDetalheActivity
import com.example.unitv.utils.FavoritesManager

/**
 * Action 0 closes the screen, 1 toggles the favorite, and any other value opens the series
 * details.
 */
class SeriesActionClickListener(private val activity: InfoSeriesActivity, private val action: Int) : android.view.View.OnClickListener {
    override fun onClick(view: android.view.View?) {
        val v = activity
        when (action) {
            0 -> {
                v.finish()
            }
            1 -> { // Toggles the series in the favorites
                val idStr = v.serie.seriesId.toString()
                // A mutable copy is made so the stored set is changed only by writing the whole
                // JSON back.
                val faves = FavoritesManager.getFavoriteSeriesIds(v).toMutableSet()
                if (v.isFavorite) {
                    // Removing an id that is absent, or adding one already present, leaves the set
                    // unchanged.
                    faves.remove(idStr)
                    val prefs = v.getSharedPreferences("AppFavorites", Context.MODE_PRIVATE)
                    // apply() saves asynchronously, so a read right after may still see the
                    // previous set.
                    prefs.edit().putString("favoriteSeries", FavoritesManager.gson.toJson(faves)).apply()
                    android.widget.Toast.makeText(v, "Removido dos favoritos.", android.widget.Toast.LENGTH_SHORT).show()
                } else {
                    faves.add(idStr)
                    val prefs = v.getSharedPreferences("AppFavorites", Context.MODE_PRIVATE)
                    prefs.edit().putString("favoriteSeries", FavoritesManager.gson.toJson(faves)).apply()
                    android.widget.Toast.makeText(v, "Adicionado aos favoritos.", android.widget.Toast.LENGTH_SHORT).show()
                }
                // The flag flips after saving, so both the toast and the icon reflect the new
                // state.
                v.isFavorite = !v.isFavorite
                // A faded icon marks a series that is not a favorite.
                v.imageFav.alpha = if (v.isFavorite) 1.0f else 0.45f
            }
            else -> { // Opens the series details
                val intent = Intent(v, SeriesDetalheActivity::class.java)
                intent.putExtra("serie", v.serie)
                v.startActivity(intent)
            }
        }
    }
}
