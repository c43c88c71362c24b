/*
 * Holds one ranked series card's rank image, cover, rating label and clickable root, looked up
 * once when the holder is created and filled by ContentAdapter on each bind.
 */
package app.ui.catalog

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R

class SeriesCardHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    val numberView: ImageView = itemView.findViewById(R.id.imgNumber)
    val coverView: ImageView = itemView.findViewById(R.id.imgCover)
    val ratingView: TextView = itemView.findViewById(R.id.txtRating)
    val rootView: View = itemView.findViewById(R.id.cardRoot)

}
