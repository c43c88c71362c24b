/*
 * Finds a card's icon and label once, when the holder is created, so each later bind can reuse
 * them.
 */
package app.ui.catalog

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.example.unitv.R

internal class CardViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val icon: ImageView = view.findViewById(R.id.card_icon)
    val label: TextView = view.findViewById(R.id.card_label)
}
