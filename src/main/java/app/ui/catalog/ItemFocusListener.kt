package app.ui.catalog

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Focus on a list row: modes 0 and 1 (channel rows of a LiveListAdapter, with its view holder)
 * make the focused row the selected one; mode 2 (category chips) only highlights the row.
 */
class ItemFocusListener(private val mode: Int, private val first: Any, private val second: Any) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        view.alpha = if (hasFocus) 1f else 0.8f
        // Losing focus never changes the selection; only the alpha drops.
        if (mode == 2 || !hasFocus) return
        // NO_POSITION means the holder is unbound or being removed, and the selection then stays
        // as it is.
        val position = (second as RecyclerView.ViewHolder).bindingAdapterPosition
        if (position != RecyclerView.NO_POSITION) (first as LiveListAdapter).selectedPosition = position
    }
}
