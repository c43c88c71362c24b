package app.browse

import androidx.recyclerview.widget.GridLayoutManager

/**
 * Must match the GridLayoutManager span count of 4 set in SearchFragment, or headers stop filling
 * a full row.
 */
class SearchSpanLookup(private val fragment: SearchFragment) : GridLayoutManager.SpanSizeLookup() {
    // Section headers (view type 0) span the whole row
    override fun getSpanSize(position: Int): Int =
        if (fragment.searchAdapter.getItemViewType(position) == 0) 4 else 1
}
