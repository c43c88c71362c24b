/*
 * Gives each grid item 10 px on the left, right and bottom, and a 10 px top gap only to adapter
 * positions below firstRowCount.
 */
package com.example.unitv.utils

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class ItemSpacingDecoration(val firstRowCount: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.left = 10
        outRect.right = 10
        outRect.bottom = 10
        val position = parent.getChildAdapterPosition(view)
        if (position < firstRowCount) outRect.top = 10
    }
}
