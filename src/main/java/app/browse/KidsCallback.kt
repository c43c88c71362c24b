/*
 * Routes KidsFragment events by mode. Mode 0 stores the search text and calls applyFilter, mode 1
 * filters by the chosen movie category, and any other mode opens the player for a clicked stream.
 * Every path returns Unit.
 */
package app.browse

import android.content.Intent
import android.util.Log
import android.view.View
import app.ui.catalog.CategoryItem
import com.example.unitv.activities.VodPlayerActivity
import com.example.unitv.models.VodCategory
import com.example.unitv.models.VodStream

class KidsCallback(private val fragment: KidsFragment, private val mode: Int) : (Any) -> Any {
    override fun invoke(item: Any): Any {
        when (mode) {
            0 -> {
                val query = item as String
                fragment.searchQuery = query
                fragment.applyFilter()
            }
            1 -> {
                val selectedCategory = item as CategoryItem
                // A category that is not a VodCategory is ignored without any message.
                if (selectedCategory is VodCategory) {
                    Log.d(
                        "KidsFragment",
                        "Categoria selecionada: " + selectedCategory.categoryName + " (ID: " +
                            selectedCategory.categoryId + ")"
                    )
                    val loadingIndicator = fragment.loadingIndicator
                    // When an indicator exists, its message is shown first and the filter is
                    // posted to the indicator's view, so it runs on a later pass of the main
                    // thread. Without one, the filter runs at once.
                    if (loadingIndicator != null) {
                        val action = VodCategoryFilter(fragment, selectedCategory, 0)
                        loadingIndicator.show("Aguarde, carregando conteúdos...")
                        (loadingIndicator.view as View).post { action() }
                    } else {
                        fragment.filterByCategory(selectedCategory)
                    }
                }
            }
            else -> {
                val stream = item as VodStream
                Log.d("KidsFragment", "Clique no conteúdo Kids: " + stream.name)

                // The player gets the stream's name, ID and container extension as extras.
                val intent = Intent(fragment.requireContext(), VodPlayerActivity::class.java).apply {
                    putExtra("extra_vod_name", stream.name)
                    putExtra("extra_vod_id", stream.streamId)
                    putExtra("extra_vod_ext", stream.containerExtension)
                }
                fragment.startActivity(intent)
            }
        }
        // Unit is returned only to satisfy the (Any) -> Any signature.
        return Unit
    }
}
