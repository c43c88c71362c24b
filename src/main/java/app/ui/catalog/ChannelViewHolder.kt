/*
 * Holds the title, subtitle, logo and optional favorite badge of a logical-channel row that
 * LiveListAdapter fills in mode 0. At construction the row is made focusable, gets a
 * ClickActionListener with code 1, and swallows long presses.
 */
package app.ui.catalog

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ClickActionListener
import com.example.unitv.R

class ChannelViewHolder(
    adapter: LiveListAdapter,
    view: View
) : RecyclerView.ViewHolder(view) {

    val title: TextView = view.findViewById(R.id.itemTitle)
    val subtitle: TextView = view.findViewById(R.id.itemSubtitle)
    val icon: ImageView = view.findViewById(R.id.itemIcon)
    /**
     * Nullable because findViewById returns null when the inflated layout has no favoriteIcon, and
     * the adapter then skips the badge.
     */
    val favoriteIcon: ImageView? = view.findViewById(R.id.favoriteIcon)

    init {
        view.isFocusable = true
        view.isFocusableInTouchMode = true

        view.setOnClickListener(ClickActionListener(this, adapter, view, 1))
        // Consome o toque longo
        view.setOnLongClickListener { true }
    }
}
