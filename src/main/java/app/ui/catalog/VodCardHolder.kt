/*
 * Holds one ranked VOD card's rank image, cover, rating label and clickable root, looked up once
 * at creation and filled by ContentAdapter in its VOD card mode.
 */
package app.ui.catalog

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R

class VodCardHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val numberView: ImageView = itemView.findViewById(R.id.imgNumber)
    val coverView: ImageView = itemView.findViewById(R.id.imgCover)
    val ratingView: TextView = itemView.findViewById(R.id.txtRating)
    val rootView: View = itemView.findViewById(R.id.cardRoot)
}
