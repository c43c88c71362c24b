package app.tasks2

import android.app.AlertDialog
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.example.unitv.R
import com.example.unitv.activities.LoginActivity
import com.example.unitv.activities.VodPlayerActivity
import com.example.unitv.utils.FavoritesStore
import kotlinx.coroutines.launch

// One listener class for several click handlers; [action] selects which one runs.
class ActionClickListener(val target: Any, val action: Int) : View.OnClickListener {

    /**
     * Any action value without its own branch (including negative ones) falls to the last branch,
     * which casts target to VodPlayerActivity.
     */
    override fun onClick(view: View) {
        when (action) {
            0 -> F1.w_2.a(target as F1.w_2)
            1 -> {
                val controls = (target as F1.k_2).g
                val player = controls.p0
                // The player is asked e(29) before any cast or track change; if it answers false
                // or is null, nothing changes and the dialog stays open.
                if (player != null && (player as W1.a_2).e(29)) {
                    val params = (controls.p0 as G0.H_2).G()
                    val builder = T0.i_2(params)
                    builder.a(1)
                    builder.e(1)
                    (controls.p0 as G0.H_2).W(T0.j_2(builder))
                    val string = controls.getResources().getString(R.string.autodetect)
                    val strings = controls.n.e
                    // Slot 1 of the shown labels is replaced with the localized "autodetect" text
                    // so the menu reflects the reset selection.
                    strings[1] = string
                    controls.s.dismiss()
                }
            }
            4 -> {
                val control = target as F1.B_2
                // g() runs before the matching animation starts, whichever of the two seek buttons
                // was clicked.
                control.g()
                if (view.getId() == R.id.btn_rewind_10s) {
                    control.q.start()
                } else if (view.getId() == R.id.btn_forward_10s) {
                    control.r.start()
                }
            }
            5 -> {
                val searchField = target as Z2.d
                val editText = searchField.i
                if (editText != null) {
                    editText.getText()?.clear()
                    searchField.q()
                }
            }
            6 -> (target as Z2.j_2).u()
            7 -> {
                val pv = target as Z2.v_2
                val password = pv.f
                if (password != null) {
                    // The cursor position is read before the transformation method changes so it
                    // can be put back afterwards.
                    val selectionEnd = password.getSelectionEnd()
                    val password2 = pv.f
                    // A field that currently masks its text is unmasked; any other state,
                    // including no method at all, becomes masked.
                    if (password2 != null && password2.getTransformationMethod() is PasswordTransformationMethod) {
                        pv.f.setTransformationMethod(null as android.text.method.TransformationMethod?)
                    } else {
                        pv.f.setTransformationMethod(PasswordTransformationMethod.getInstance())
                    }
                    // A negative selection end means no cursor to restore, so setSelection is
                    // skipped.
                    if (selectionEnd >= 0) {
                        pv.f.setSelection(selectionEnd)
                    }
                    pv.q()
                }
            }
            8 -> (target as AlertDialog).dismiss()
            9 -> {
                (target as com.google.android.material.datepicker.l_2).R()
                // This branch always throws after R() returns, so nothing after onClick's call for
                // action 9 runs normally.
                throw NullPointerException()
            }
            10 -> {
                val activity = target as LoginActivity
                val username = activity.binding.etUsername.getText().toString().trim()
                val password = activity.binding.etPassword.getText().toString().trim()
                val urlString = activity.binding.etCustomId.getText().toString().trim()
                // Both values are trimmed first, so whitespace-only input counts as empty and
                // shows the toast instead of logging in.
                if (username.length == 0 || password.length == 0) {
                    Toast.makeText(activity, "Preencha usuário e senha", 0).show()
                } else {
                    if (urlString.length > 0) {
                        // The custom id is saved only when non-empty; a blank field keeps whatever
                        // value was stored before.
                        activity.getSharedPreferences("UserPrefs", 0).edit().putString("custom_id", urlString).apply()
                    }
                    // login runs in the activity's lifecycle scope, so it is cancelled if the
                    // activity is destroyed.
                    activity.lifecycleScope.launch {
                        activity.login(username, password)
                    }
                }
            }
            3 -> {
                val controls = (target as F1.k_2).g
                val player = controls.p0
                if (player != null && (player as W1.a_2).e(29)) {
                    val params = (controls.p0 as G0.H_2).G()
                    val builder = T0.i_2(params)
                    builder.a(3)
                    builder.p = -3
                    (controls.p0 as G0.H_2).W(T0.j_2(builder))
                    controls.s.dismiss()
                }
            }
            2 -> {
                val choiceDialog = target as F1.q_2
                val option = choiceDialog.b()
                val lv = choiceDialog.x
                val textView = lv.H
                if (option == 0) {
                    lv.e(lv.o, textView)
                } else if (option == 1) {
                    lv.e(lv.q, textView)
                } else {
                    lv.s.dismiss()
                }
            }
            else -> {
                val activity = target as VodPlayerActivity
                val wasFavorite = activity.isFavorite
                // The flag flips first; the old value decides whether the id is added to or
                // removed from the stored set.
                activity.isFavorite = !wasFavorite
                if (!wasFavorite) {
                    val movieId = activity.movieId.toString()
                    // A fresh copy of the stored set is edited and the whole set rewritten as
                    // JSON, so adding an id twice or removing an absent id leaves the stored set
                    // unchanged.
                    val favorites = FavoritesStore.getFavoriteMovies(activity).toMutableSet()
                    favorites.add(movieId)
                    val sharedPreferences = activity.getSharedPreferences("AppFavorites", 0)
                    sharedPreferences.edit().putString("favoriteMovies", FavoritesStore.gson.toJson(favorites)).apply()
                    Toast.makeText(activity, "Adicionado aos Favoritos", 0).show()
                } else {
                    val movieId = activity.movieId.toString()
                    val favorites = FavoritesStore.getFavoriteMovies(activity).toMutableSet()
                    favorites.remove(movieId)
                    val sharedPreferences = activity.getSharedPreferences("AppFavorites", 0)
                    sharedPreferences.edit().putString("favoriteMovies", FavoritesStore.gson.toJson(favorites)).apply()
                    Toast.makeText(activity, "Removido dos Favoritos", 0).show()
                }
                // The star icon is set from the new flag so it matches the toggled state.
                val isFavorite = activity.isFavorite
                val imageView = activity.btnFavVod
                imageView.setImageResource(if (isFavorite) android.R.drawable.btn_star_big_on else android.R.drawable.btn_star_big_off)
            }
        }
    }
}
