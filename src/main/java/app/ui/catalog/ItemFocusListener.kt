package app.ui.catalog

import android.view.View

/**
 * Focus highlight of list rows: kinds 0 and 1 (LiveListAdapter rows) mark the focused row as
 * selected; kind 2 (category rows, whose selection is the picked category) only grows it.
 */
class ItemFocusListener(private val kind: Int, private val first: Any, private val second: Any) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (kind != 2) v.isSelected = hasFocus
        v.scaleX = if (hasFocus) 1.05f else 1.0f
        v.scaleY = if (hasFocus) 1.05f else 1.0f
    }
}
