package app.ui.catalog

import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Movie cell of the search grid (its adapter position given): OK / Enter opens it.
 */
class VodKeyListener(private val holder: RecyclerView.ViewHolder, private val position: Int) : View.OnKeyListener {
    override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        // Only the key release acts; the press returns false and passes on. position is not read.
        if (event.action != KeyEvent.ACTION_UP) return false
        return when (keyCode) {
            // Returns whether a click listener ran.
            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> holder.itemView.performClick()
            else -> false
        }
    }
}
