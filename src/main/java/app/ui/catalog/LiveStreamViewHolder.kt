/*
 * Holds the title, subtitle, logo and optional favorite badge of a single-stream row that
 * LiveListAdapter fills in mode 1. At construction the row is made focusable, gets a
 * ClickActionListener with code 2, and swallows long presses.
 */
package app.ui.catalog

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ClickActionListener
import com.example.unitv.R

class LiveStreamViewHolder(
    adapter: LiveListAdapter,
    view: View
) : RecyclerView.ViewHolder(view) {

    val title: TextView = view.findViewById(R.id.itemTitle)
    val subtitle: TextView = view.findViewById(R.id.itemSubtitle)
    val icon: ImageView = view.findViewById(R.id.itemIcon)
    /**
     * Nullable because a layout without favoriteIcon yields null, and the adapter then skips the
     * badge for this row.
     */
    val favoriteIcon: ImageView? = view.findViewById(R.id.favoriteIcon)

    init {
        view.isFocusable = true
        view.isFocusableInTouchMode = true

        view.setOnClickListener(ClickActionListener(this, adapter, view, 2))
        // Consome o toque longo
        view.setOnLongClickListener { true }
    }
}
