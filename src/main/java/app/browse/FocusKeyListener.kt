/*
 * Routes D-pad key-downs between the channel list and the menu, with the behaviour chosen by mode.
 * In mode 0, LEFT moves focus to the menu, and UP does too once the list's first item is fully
 * visible; in any other mode, RIGHT moves focus to the channel list. Returning true consumes the
 * key, while false leaves it to default handling.
 */
package app.browse

import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager

class FocusKeyListener(
    private val mode: Int,
    private val owner: ChannelListFragment,
) : View.OnKeyListener {
    override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        return when (mode) {
            0 -> {
                if (event.action != KeyEvent.ACTION_DOWN) return false
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        owner.binding.menu.requestFocus()
                        true
                    }

                    KeyEvent.KEYCODE_DPAD_UP -> {
                        val lm = owner.binding.recyclerCanais.layoutManager as LinearLayoutManager
                        // An empty list yields NO_POSITION (-1), which also passes the <= 0 test
                        // below and sends focus to the menu.
                        val firstVisible = lm.findFirstCompletelyVisibleItemPosition()
                        // Leave the list only when its first item is fully shown
                        if (firstVisible <= 0) {
                            owner.binding.menu.requestFocus(); true
                        } else false
                    }

                    else -> false
                }
            }

            else -> {
                if (event.action != KeyEvent.ACTION_DOWN) return false
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        owner.binding.recyclerCanais.requestFocus()
                        true
                    }

                    else -> false
                }
            }
        }
    }
}
