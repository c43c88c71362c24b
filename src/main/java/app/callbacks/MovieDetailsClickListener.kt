/*
 * Handles the movie details buttons, choosing the action by mode. Mode 0 closes the screen, mode 1
 * opens the VOD player for the current movie, and any other value toggles the movie as a favorite.
 * Playing and favoriting both require a positive movieId. Favorites are read through
 * FavoritesManager and changed as a set of id strings. The set is written back as JSON to shared
 * preferences, then mirrored in the activity's isFavorite flag and its icon opacity.
 */
package app.callbacks

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.Toast
import com.example.unitv.activities.FilmeDetalhesActivity
import com.example.unitv.activities.VodPlayerActivity
import com.example.unitv.utils.FavoritesManager
import com.squareup.picasso.Picasso

class MovieDetailsClickListener(private val activity: FilmeDetalhesActivity, private val mode: Int) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        when (mode) {
            0 -> activity.finish()
            1 -> {
                if (activity.movieId <= 0) {
                    Toast.makeText(activity, "VOD inválido.", Toast.LENGTH_SHORT).show()
                    return
                }
                val intent = Intent(activity, VodPlayerActivity::class.java)
                intent.putExtra("extra_vod_name", activity.movieName)
                intent.putExtra("extra_vod_id", activity.movieId)
                intent.putExtra("extra_vod_ext", activity.movieExt)
                // This guards against a null platform value, so the comparisons below cannot
                // throw.
                val manufacturer = Build.MANUFACTURER ?: ""
                val model = Build.MODEL ?: ""
                // Both checks ignore case. For example, a model string beginning "aft" matches
                // even when the manufacturer differs.
                val isAmazon = manufacturer.equals("Amazon", true) || model.startsWith("AFT", true)
                // A missing service, or one that is not an ActivityManager, yields null. Null is
                // not equal to true, so the device counts as not low-RAM.
                val isLowRam = (activity.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager)
                        ?.isLowRamDevice == true
                // Em aparelhos Amazon ou com pouca RAM, libera as imagens antes de abrir o player
                if (isAmazon || isLowRam) {
                    // Each step has its own try block, so one failure does not stop the remaining
                    // cleanup.
                    try { Picasso.get().cancelRequest(activity.movieBg) } catch (_: Exception) {}
                    try { Picasso.get().cancelRequest(activity.poster) } catch (_: Exception) {}
                    try { activity.movieBg.setImageDrawable(null) } catch (_: Exception) {}
                    try { activity.poster.setImageDrawable(null) } catch (_: Exception) {}
                }
                activity.startActivity(intent)
            }
            else -> {
                if (activity.movieId <= 0) return
                val newState = !activity.isFavorite
                val prefs = activity.getSharedPreferences("AppFavorites", Context.MODE_PRIVATE)
                // This edits a mutable copy of the stored ids. Adding an id that is already
                // present, or removing one that is absent, leaves the set unchanged.
                FavoritesManager.getFavoriteMovieIds(activity).toMutableSet().apply {
                    val key = activity.movieId.toString()
                    if (newState) add(key) else remove(key)
                    // apply() writes in the background, while the flag and icon below are updated
                    // at once.
                    prefs.edit().putString("favoriteMovies", FavoritesManager.gson.toJson(this)).apply()
                }
                activity.isFavorite = newState
                // Full opacity marks a favorite, and 0.45 dims the icon when the movie is not one.
                activity.imageFav.alpha = if (newState) 1.0f else 0.45f
            }
        }
    }
}
