/*
 * Holds one text row for LiveListAdapter; when the holder is created, it attaches a click handler
 * and a key listener that both receive the adapter and this holder.
 */
package app.ui.catalog

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R
import com.example.unitv.utils.ClickActionHandler

class TextViewHolder(liveListAdapter: LiveListAdapter, itemView: View) : RecyclerView.ViewHolder(itemView) {
    val titleView: TextView = itemView.findViewById(R.id.txtSeason)

    init {
        itemView.setOnClickListener(ClickActionHandler(4, liveListAdapter, this))
        itemView.setOnKeyListener(ItemKeyListener(0, liveListAdapter, this))
    }
}
