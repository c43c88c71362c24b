/*
 * Holds the label of a category row and, when built, gives the row a click handler and a focus
 * listener, each passed the code 2, this holder and the owning adapter.
 */
package app.ui.catalog

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.tasks2.CategoryAdapter
import com.example.unitv.R
import com.example.unitv.utils.ClickActionHandler

class CategoryViewHolder(
    adapter: CategoryAdapter,
    view: View
) : RecyclerView.ViewHolder(view) {

    val label: TextView = view.findViewById(R.id.categoryLabel)

    init {
        view.setOnClickListener(ClickActionHandler(2, this, adapter));
        view.setOnFocusChangeListener(ItemFocusListener(2, this, adapter));
    }
}
