package app.tasks2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.catalog.CategoryItem
import app.ui.catalog.CategoryViewHolder
import com.example.unitv.R

// mode 0: string labels paired with float values; mode 1: category list.
class CategoryAdapter : J1.M_2 {
    /**
     * Fixed per constructor; every override switches on it, so items and aux must match the types
     * that constructor set.
     */
    val mode: Int
    val aux: Any?
    var items: Any? = null
    var recyclerView: ViewGroup? = null
    var selectedPosition = 0

    constructor(recyclerView: F1.w_2, list: Array<String>, values: FloatArray) : super() {
        mode = 0
        this.recyclerView = recyclerView
        items = list
        aux = values
    }

    constructor(list: List<CategoryItem>, listener: u3.c_2) : super() {
        mode = 1
        items = list
        aux = listener
        // j() is called only by the category constructor; the label constructor never calls it.
        j()
    }

    override fun a(): Int {
        return when (mode) {
            0 -> (items as Array<String>).size
            else -> (items as List<*>).size
        }
    }

    /**
     * In category mode the id comes from categoryId, falling back to categoryName when the id is
     * blank; two items with the same key share an id.
     */
    override fun b(value: Int): Long {
        if (mode != 1) return super.b(value)
        val category = (items as List<CategoryItem>)[value]
        val categoryId = category.categoryId
        val key = if (categoryId.isBlank()) category.categoryName else categoryId
        return key.hashCode().toLong()
    }

    override fun e(recyclerView: RecyclerView) {
        if (mode == 1) {
            this.recyclerView = recyclerView
            val animator = recyclerView.getItemAnimator()
            if (animator is J1.j_2) {
                animator.g = false
            }
            // Zero duration removes the animation when an item changes.
            recyclerView.getItemAnimator()?.f = 0L
        }
    }

    override fun f(viewHolder: J1.n0_2, value: Int) {
        if (mode == 0) {
            val plainHolder = viewHolder as F1.s_2
            val list = items as Array<String>
            // Guards against a position past the label array; the selection marker is still
            // applied.
            if (value < list.size) {
                plainHolder.u.setText(list[value])
            }
            if (value == selectedPosition) {
                plainHolder.v.setVisibility(0)
                plainHolder.a.setSelected(true)
            } else {
                // 4 is View.INVISIBLE, so unselected rows keep their marker's space and row
                // heights stay equal.
                plainHolder.v.setVisibility(4)
                plainHolder.a.setSelected(false)
            }
            plainHolder.a.setOnClickListener(F1.n_2(this, value))
            return
        }
        val mHolder = viewHolder as CategoryViewHolder
        val category = (items as List<CategoryItem>)[value]
        mHolder.label.setText(category.categoryName)
        val isSelected = value == selectedPosition
        mHolder.a.setSelected(isSelected)
        val rv = recyclerView as? RecyclerView
        // Focus is taken only by the selected row and only if it lacks focus; while the list
        // reports Q(), the request is posted for later.
        if (isSelected && !mHolder.a.hasFocus()) {
            if (rv != null && rv.Q()) {
                mHolder.a.post(F1.f_2(mHolder, 23))
            } else {
                mHolder.a.requestFocus()
            }
        }
    }

    override fun h(viewGroup: ViewGroup, value: Int): J1.n0_2 {
        if (mode == 0) {
            val inflater = LayoutInflater.from((recyclerView as F1.w_2).getContext())
            val inflate = inflater.inflate(R.layout.item_dummy_category_classic, viewGroup, false)
            return F1.s_2(inflate)
        }
        val inflater = LayoutInflater.from(viewGroup.getContext())
        val view = inflater.inflate(R.layout.item_category_chip, viewGroup, false)
        return CategoryViewHolder(this, view)
    }

    override fun i(recyclerView: RecyclerView) {
        // Only forgets the list if it is the one remembered in e(), so detaching another list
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
        d()
    }
}
