package app.ui.catalog

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R

/**
 * Series cell of ContentAdapter's mixed grid (mode 0); title and cover ids as in SeriesViewHolder.
 */
class SeriesGridViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Looked up once here. A layout without these ids fails when the holder is built, not when it
     * is bound.
     */
    val titleView: TextView = view.findViewById(R.id.seriesTitle)
    val coverView: ImageView = view.findViewById(R.id.seriesCover)
}
