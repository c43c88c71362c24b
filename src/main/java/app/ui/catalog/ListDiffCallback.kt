/*
 * Gives DiffUtil the old and new lists for LiveListAdapter. The old list is read live from
 * adapter.items, so the diff must be calculated before the adapter replaces that list. The mode
 * chooses which key identifies an item.
 */
package app.ui.catalog

import androidx.recyclerview.widget.DiffUtil
import com.example.unitv.models.LiveStream
import com.example.unitv.models.LogicalChannel

class ListDiffCallback(
    private val adapter: LiveListAdapter,
    private val newList: List<*>,
    private val mode: Int
) : DiffUtil.Callback() {
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        when (mode) {
            // Mode 0 treats channels with the same displayName as the same item. Any other mode
            // compares LiveStream streamId values, so both lists must hold LiveStream objects.
            0 -> (adapter.items[oldItemPosition] as LogicalChannel).displayName == (newList[newItemPosition] as LogicalChannel).displayName
            else -> (adapter.items[oldItemPosition] as LiveStream).streamId == (newList[newItemPosition] as LiveStream).streamId
        }
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
        when (mode) {
            // Contents are compared with equals in every mode. A changed item whose key matches is
            // reported as changed rather than moved.
            0 -> adapter.items[oldItemPosition] == newList[newItemPosition]
            else -> adapter.items[oldItemPosition] == newList[newItemPosition]
        }
    override fun getOldListSize(): Int =
        when (mode) {
            0 -> adapter.items.size
            else -> adapter.items.size
        }
    override fun getNewListSize(): Int =
        when (mode) { 0 -> newList.size ; else -> newList.size }
}
