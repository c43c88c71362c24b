package loading

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * The "loading" box that LoadingBoxHelper puts above a catalogue grid: shows a message while a
 * list loads, says when nothing was found, and hides again. [view] is the screen's root, on which
 * callers post their work.
 */
class LoadingIndicator(
    val view: View,
    private val box: TextView,
    @Suppress("UNUSED_PARAMETER") textSizeSp: Int,
    private val recyclerView: RecyclerView
) {
    /**
     * Set by showMessage so that hide() keeps a "nothing found" text while the grid is empty.
     */
    private var emptyMessage = false

    fun show(message: String) {
        // A plain show clears the flag, so the next hide works even on an empty grid.
        emptyMessage = false
        box.text = message
        box.visibility = View.VISIBLE
    }

    fun setMessage(message: String) {
        box.text = message
    }

    /** A message that stays while the grid is empty (e.g. "Nenhum conteúdo encontrado."). */
    fun showMessage(message: String) {
        show(message)
        emptyMessage = true
    }

    /** Hides the box; an empty grid keeps its "nothing found" message unless [force]. */
    fun hide(force: Boolean = false) {
        // A list with no adapter counts as empty here.
        if (!force && emptyMessage && (recyclerView.adapter?.itemCount ?: 0) == 0) return
        box.visibility = View.GONE
    }
}
