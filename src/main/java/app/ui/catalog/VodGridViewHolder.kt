package app.ui.catalog

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R

/**
 * Movie cell of ContentAdapter's mixed grid (mode 0); same layout as VodStreamViewHolder.
 */
class VodGridViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Uses the channel row's ids, so the cell must be inflated from that layout.
     */
    val titleView: TextView = view.findViewById(R.id.channelName)
    val coverView: ImageView = view.findViewById(R.id.channelLogo)
}
