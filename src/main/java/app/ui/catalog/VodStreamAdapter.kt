/*
 * Shows a list of VodStream items. Each row is created from item_vod_stream, and all drawing and
 * click wiring is handed to VodStreamViewHolder.bind along with the click callback given at
 * construction.
 */
package app.ui.catalog

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R
import com.example.unitv.models.VodStream

class VodStreamAdapter(
    private val clickListener: ((VodStream) -> Unit)
) : RecyclerView.Adapter<VodStreamViewHolder>() {

    // A lista interna que o adaptador gerencia.
    // Ela começa vazia.
    var items = listOf<VodStream>()

    /**
     * Swaps the list reference only; no change notification is sent from here.
     */
    fun submitList(list: List<VodStream>) { items = list }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VodStreamViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_vod_stream, parent, false)
        return VodStreamViewHolder(view)
    }

    override fun onBindViewHolder(holder: VodStreamViewHolder, position: Int) {
        val stream = items[position]
        // The same callback is passed on every bind, and the holder wraps it with the stream of
        // this position.
        holder.bind(stream, clickListener)
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
