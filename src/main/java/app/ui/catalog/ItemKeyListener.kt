package app.ui.catalog

import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.MainActivityCallback

/**
 * OK / Enter on the remote does what a click does: kind 0 selects the row of a text list
 * (LiveListAdapter), kind 1 and 2 hand the card's series or movie to the home callback.
 */
class ItemKeyListener(private val kind: Int, private val target: Any, private val item: Any) : View.OnKeyListener {
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER) return false
        if (event.action != KeyEvent.ACTION_UP) return true
        when (kind) {
            0 -> LiveListAdapter.selectPosition((item as RecyclerView.ViewHolder).bindingAdapterPosition, target as LiveListAdapter)
            else -> (target as MainActivityCallback).invoke(item)
        }
        return true
    }
}
