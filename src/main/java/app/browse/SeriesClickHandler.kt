/*
 * Item-click callback for SeriesFragment lists. Kind 0 treats the item as a Series and opens its
 * info screen with the series in the "serie" extra. Any other kind treats it as a CategoryItem,
 * records it as selected and filters by it.
 */
package app.browse

import android.content.Intent
import android.util.Log
import app.ui.catalog.CategoryItem
import com.example.unitv.activities.InfoSeriesActivity
import com.example.unitv.models.Series

class SeriesClickHandler(
    private val fragment: SeriesFragment,
    private val kind: Int
) : Function1<Any?, Unit> {

    override fun invoke(item: Any?) {
        when (kind) {
            0 -> {
                // The item must be a non-null Series; anything else throws ClassCastException.
                val serie = item as Series
                Log.d("SeriesFragment", "Clique na série: ${serie.name}")
                val intent = Intent(fragment.requireContext(), InfoSeriesActivity::class.java).apply {
                    putExtra("serie", serie)
                }
                fragment.startActivity(intent)
            }
            else -> {
                val category = item as CategoryItem
                // The selection is stored before filtering, so filterByCategory can read it from
                // the fragment.
                fragment.selectedCategory = category
                fragment.filterByCategory(category)
            }
        }
    }
}
