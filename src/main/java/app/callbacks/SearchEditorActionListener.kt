/*
 * Handles the keyboard search action for two screens, chosen by type: 0 treats target as a
 * SearchActivity, and any other value treats it as a SearchFragment. Both branches fire on the IME
 * search action or on the Enter key's down event. They run performSearch with the current text and
 * return true to consume the event. Any other action returns false, so default handling continues.
 */
package app.callbacks

import android.content.Context
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.example.unitv.activities.SearchActivity
import app.browse.SearchFragment

/**
 * Listener de acao do editor (IME) da barra de busca.
 * Executa a busca ao pressionar a tecla Buscar/Enter.
 */
class SearchEditorActionListener(
    private val target: Any,
    private val type: Int
) : TextView.OnEditorActionListener {

    override fun onEditorAction(
        v: TextView?,
        actionId: Int,
        event: KeyEvent?
    ): Boolean {

        // target is cast according to type, so a mismatched pair throws ClassCastException when
        // the key fires, not when the listener is constructed.
        return when (type) {

            0 -> {

                // Accepting only ACTION_DOWN keeps a hardware Enter from searching twice, once on
                // press and once on release.
                if (
                    actionId == EditorInfo.IME_ACTION_SEARCH ||
                    (event != null &&
                            event.keyCode == KeyEvent.KEYCODE_ENTER &&
                            event.action == KeyEvent.ACTION_DOWN)
                ) {

                    val activity = target as SearchActivity

                    // searchSubmitted is set before performSearch runs, so it is already true
                    // while the search executes.
                    activity.searchSubmitted = true

                    activity.performSearch(
                        activity.inputSearch.text.toString()
                    )

                    true
                } else {

                    false
                }
            }

            else -> {

                if (
                    actionId == EditorInfo.IME_ACTION_SEARCH ||
                    (event != null &&
                            event.keyCode == KeyEvent.KEYCODE_ENTER &&
                            event.action == KeyEvent.ACTION_DOWN)
                ) {

                    val fragment = target as SearchFragment

                    // A null Editable becomes an empty query instead of an error.
                    val query =
                        fragment.inputSearch.text
                            ?.toString()
                            .orEmpty()

                    fragment.performSearch(query)

                    // Hiding the keyboard is best effort. A failure, such as requireActivity
                    // throwing when the fragment is detached, is ignored, and the event still
                    // counts as handled.
                    try {

                        val imm =
                            fragment
                                .requireActivity()
                                .getSystemService(
                                    Context.INPUT_METHOD_SERVICE
                                ) as InputMethodManager

                        imm.hideSoftInputFromWindow(
                            fragment.inputSearch.windowToken,
                            0
                        )

                    } catch (_: Exception) {
                    }

                    true
                } else {

                    false
                }
            }
        }
    }
}
