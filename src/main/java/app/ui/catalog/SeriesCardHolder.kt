package app.ui.catalog

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/**
 * This uses the same view ids as VodCardHolder, matching the single card layout inflated for both
 * card modes.
 */
class SeriesCardHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val numberView: ImageView = itemView.findViewById(2131362191)
    val coverView: ImageView = itemView.findViewById(2131362185)
    val ratingView: TextView = itemView.findViewById(2131362722)
    val rootView: View = itemView.findViewById(2131361931)

}
