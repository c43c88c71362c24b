/*
 * A function object that handles item clicks for a FilmesFragment. With kind 0, the item is a
 * movie: restricted names open a PIN dialog first, and other movies open details directly. With
 * any other kind, a VodCategory becomes the selected category and the list is filtered by it.
 */
package app.browse

import android.util.Log
import com.example.unitv.models.VodCategory
import com.example.unitv.models.VodStream
import app.callbacks.CallbackLambda
import com.example.unitv.utils.DialogSubmitHelper

class FilmesSelectionListener(
    private val fragment: FilmesFragment,
    private val kind: Int
) : (Any?) -> Unit {
    override fun invoke(item: Any?) {
        when (kind) {
        0 -> {
            // A cast without a check: a null item or one of another type throws
            // ClassCastException.
            val stream = item as VodStream

            Log.d("FilmesFragment", "Clique no filme: ${stream.name}")

            if (DialogSubmitHelper.isRestricted(stream.name)) {
                DialogSubmitHelper.showPinDialog(fragment.requireActivity(), CallbackLambda(5, fragment, stream))
            } else {
                fragment.openDetails(stream)
            }
        }
        else -> {
            // Items that are not categories are ignored.
            if (item is VodCategory) {
                val category = item
                Log.d("FilmesFragment", "Categoria selecionada: ${category.categoryName} (ID: ${category.categoryId})")
                fragment.selectedCategory = category
                fragment.filterByCategory(category)
            }
        }
        }
    }
}
