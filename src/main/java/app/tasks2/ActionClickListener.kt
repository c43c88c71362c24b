/*
 * Dispatches a click to one of three behaviours chosen by the integer action: dismissing a dialog,
 * starting a login from the login screen's fields, or toggling the current video's favourite
 * state. Each branch casts target to the type it needs, so the action passed in must match the
 * target's class or the cast throws ClassCastException. The favourite branch flips the activity's
 * flag first, then rewrites the stored JSON set, and finally redraws the star from the new flag.
 */
package app.tasks2

import android.app.AlertDialog
import android.content.Context
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.example.unitv.R
import com.example.unitv.activities.LoginActivity
import com.example.unitv.activities.VodPlayerActivity
import com.example.unitv.utils.FavoritesManager
import kotlinx.coroutines.launch

// One listener class for several click handlers; [action] selects which one runs.
class ActionClickListener(val target: Any, val action: Int) : View.OnClickListener {

    override fun onClick(view: View) {
        when (action) {
            8 -> (target as AlertDialog).dismiss()
            10 -> {
                val activity = target as LoginActivity
                val username = activity.binding.etUsername.getText().toString().trim()
                val password = activity.binding.etPassword.getText().toString().trim()
                val urlString = activity.binding.etCustomId.getText().toString().trim()
                // Both fields are trimmed first, so input made only of spaces counts as empty and
                // blocks the login with a toast.
                if (username.length == 0 || password.length == 0) {
                    Toast.makeText(activity, "Preencha usuário e senha", 0).show()
                } else {
                    // A blank custom id is not written, so any value stored earlier under
                    // custom_id stays in place.
                    if (urlString.length > 0) {
                        activity.getSharedPreferences("UserPrefs", 0).edit().putString("custom_id", urlString).apply()
                    }
                    // The login runs in the activity's lifecycleScope, so it is cancelled if the
                    // activity is destroyed.
                    activity.lifecycleScope.launch {
                        activity.login(username, password)
                    }
                }
            }
            else -> {
                // Every action other than 8 or 10 lands here, so target must be a
                // VodPlayerActivity.
                val activity = target as VodPlayerActivity
                val wasFavorite = activity.isFavorite
                // wasFavorite keeps the old state, which decides below whether the id is added or
                // removed.
                activity.isFavorite = !wasFavorite
                if (!wasFavorite) {
                    val movieId = activity.vodId.toString()
                    // The stored set is read, changed and re-serialized whole under
                    // favoriteMovies; adding an id already present leaves the set unchanged.
                    val favorites = FavoritesManager.getFavoriteMovies(activity).toMutableSet()
                    favorites.add(movieId)
                    val sharedPreferences = activity.getSharedPreferences("AppFavorites", Context.MODE_PRIVATE)
                    sharedPreferences.edit().putString("favoriteMovies", FavoritesManager.gson.toJson(favorites)).apply()
                    Toast.makeText(activity, "Adicionado aos Favoritos", Toast.LENGTH_SHORT).show()
                } else {
                    val movieId = activity.vodId.toString()
                    val favorites = FavoritesManager.getFavoriteMovies(activity).toMutableSet()
                    // Removing an id that is not stored is a no-op, but the set is still
                    // rewritten.
                    favorites.remove(movieId)
                    val sharedPreferences = activity.getSharedPreferences("AppFavorites", Context.MODE_PRIVATE)
                    sharedPreferences.edit().putString("favoriteMovies", FavoritesManager.gson.toJson(favorites)).apply()
                    Toast.makeText(activity, "Removido dos Favoritos", Toast.LENGTH_SHORT).show()
                }
                // The icon is read from the flag already flipped above, so it shows the new state.
                val isFavorite = activity.isFavorite
                val imageView = activity.favButton
                imageView.setImageResource(if (isFavorite) android.R.drawable.btn_star_big_on else android.R.drawable.btn_star_big_off)
            }
        }
    }
}
