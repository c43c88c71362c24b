/*
 * Gives items of view type 0 the full row width (all columns), while every other item takes a
 * single cell.
 */
package app.callbacks

import androidx.recyclerview.widget.GridLayoutManager
import com.example.unitv.activities.SearchActivity

class SearchSpanLookup(private val activity: SearchActivity, private val columns: Int) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int {
        return if (activity.searchAdapter.getItemViewType(position) == 0) columns else 1
    }
}
