/*
 * Shows plain strings in a RecyclerView, one platform single-line text row each. Rows have the
 * same text color and size as the live stream list, but no click handling, focus or background.
 */
package app.callbacks

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class StringListAdapter(val items: List<String>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    public override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(android.R.layout.simple_list_item_1, parent, false)
        val text = view.findViewById<TextView>(android.R.id.text1)
        text.setTextColor(-1)
        text.textSize = 16f
        return TextRowViewHolder(view)
    }

    public override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Binding only relabels the row. Nothing else about a recycled row is reset or changed.
        holder.itemView.findViewById<TextView>(android.R.id.text1).text = items[position]
    }

    public override fun getItemCount(): Int {
        return items.size
    }
}
