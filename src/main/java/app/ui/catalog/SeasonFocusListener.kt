package app.ui.catalog

import android.view.View

/** Focus on a season label selects that season. */
class SeasonFocusListener(private val position: Int, private val adapter: LiveListAdapter) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        // Skips the call when this season is already the selected one.
        if (hasFocus && adapter.selectedPosition != position) LiveListAdapter.selectPosition(position, adapter)
    }
}
