package app.tasks2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.ui.catalog.CategoryItem
import app.ui.catalog.CategoryViewHolder
import com.example.unitv.R

// mode 1: category list.
class CategoryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Fixed per constructor; every override switches on it, so items and onCategorySelected must match the types
     * that constructor set.
     */
    val mode: Int
    @JvmField val onCategorySelected: Any?
    @JvmField var items: Any? = null
    var recyclerView: ViewGroup? = null
    @JvmField var selectedPosition = 0

    constructor(items: List<CategoryItem>, onSelected: (CategoryItem) -> Unit) : super() {
        mode = 1
        this.items = items
        onCategorySelected = onSelected
        // Stable ids are switched on here, in the category constructor.
        setHasStableIds(true)
    }

    override fun getItemCount(): Int {
        return when (mode) {
            else -> (items as List<*>).size
        }
    }

    /**
     * In category mode the id comes from categoryId, falling back to categoryName when the id is
     * blank; two items with the same key share an id.
     */
    override fun getItemId(position: Int): Long {
        if (mode != 1) return super.getItemId(position)
        val category = (items as List<CategoryItem>)[position]
        val categoryId = category.categoryId
        val key = if (categoryId.isBlank()) category.categoryName else categoryId
        return key.hashCode().toLong()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        if (mode == 1) {
            this.recyclerView = recyclerView
            val animator = recyclerView.getItemAnimator()
            if (animator is SimpleItemAnimator) {
                animator.supportsChangeAnimations = false
            }
            // Zero duration removes the animation when an item changes.
            recyclerView.getItemAnimator()?.changeDuration = 0L
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = viewHolder as CategoryViewHolder
        val category = (items as List<CategoryItem>)[position]
        holder.label.setText(category.categoryName)
        val isSelected = position == selectedPosition
        holder.itemView.setSelected(isSelected)
        val rv = recyclerView as? RecyclerView
        // Focus is taken only by the selected row and only if it lacks focus; while the list
        // reports isComputingLayout(), the request is posted for later.
        if (isSelected && !holder.itemView.hasFocus()) {
            if (rv != null && rv.isComputingLayout()) {
                holder.itemView.post { holder.itemView.requestFocus() }
            } else {
                holder.itemView.requestFocus()
            }
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(viewGroup.getContext())
        val view = inflater.inflate(R.layout.item_category_chip, viewGroup, false)
        return CategoryViewHolder(this, view)
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        // Only forgets the list if it is the one remembered in onAttachedToRecyclerView(), so detaching another list
        // leaves the reference intact.
        if (mode == 1 && this.recyclerView === recyclerView) {
            this.recyclerView = null
        }
    }

    fun updateCategories(list: List<CategoryItem>) {
        items = list
        // If the new list is shorter, the selection moves to the last row, or 0 for an empty list.
        if (selectedPosition >= list.size) {
            val lastIndex = (items as List<*>).lastIndex
            selectedPosition = if (lastIndex < 0) 0 else lastIndex
        }
        notifyDataSetChanged()
    }
}
