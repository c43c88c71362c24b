package app.ui.catalog

import android.view.KeyEvent
import android.view.View

/**
 * OK / Enter on the remote does what a click on the row does: kind 0 selects the row of a text
 * list (LiveListAdapter), kinds 1 and 2 hand the card's series or movie to the home callback
 * ([target] and [item] are the ones the row's click handler was given).
 */
class ItemKeyListener(private val kind: Int, private val target: Any, private val item: Any) : View.OnKeyListener {
    /**
     * kind, target and item are not read. performClick runs the row's own click handler.
     */
    override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER) return false
        // Both OK key events are consumed, but the click fires only on release.
        if (event.action == KeyEvent.ACTION_UP) view.performClick()
        return true
    }
}
