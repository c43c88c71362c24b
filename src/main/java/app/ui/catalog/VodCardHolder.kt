package app.ui.catalog

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * This has the same fields and ids as SeriesCardHolder; the two classes differ only in which
 * adapter branch binds them.
 */
class VodCardHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val numberView: ImageView = itemView.findViewById(2131362191)
    val coverView: ImageView = itemView.findViewById(2131362185)
    val ratingView: TextView = itemView.findViewById(2131362722)
    val rootView: View = itemView.findViewById(2131361931)
}
