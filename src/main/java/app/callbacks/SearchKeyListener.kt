/*
 * Intercepts key presses for two screens, chosen by type. For 0, on a SearchActivity, a D-pad down
 * press moves focus into the result list, but only when the adapter has items. For other values,
 * on a MenuFragment, Back reopens the menu without focusing its last item. Handled presses return
 * true; anything else returns false so default handling runs.
 */
package app.callbacks

import android.view.KeyEvent
import android.view.View
import com.example.unitv.activities.SearchActivity
import app.ui.menu.MenuFragment

/**
 * Tipo 0: na busca, a seta para baixo leva o foco aos resultados.
 * Demais tipos: a tecla voltar reabre o menu.
 */
class SearchKeyListener(
    private val target: Any,
    private val type: Int
) : View.OnKeyListener {

    override fun onKey(
        view: View?,
        keyCode: Int,
        event: KeyEvent?
    ): Boolean {

        return when (type) {

            0 -> {

                val activity = target as SearchActivity

                // event must be non-null or this throws. Only the down event is handled, so the
                // matching up event returns false.
                if (event!!.action == KeyEvent.ACTION_DOWN) {

                    if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {

                        if (activity.searchAdapter.items.isNotEmpty()) {

                            activity.rvSearchResult.requestFocus()

                            return true
                        }
                    }
                }

                false
            }

            else -> {

                val fragment = target as MenuFragment

                if (event!!.action == KeyEvent.ACTION_DOWN) {

                    if (keyCode == KeyEvent.KEYCODE_BACK) {

                        fragment.toggleMenu(
                            show = true,
                            requestFocusOnLastItem = false
                        )

                        return true
                    }
                }

                false
            }
        }
    }
}
