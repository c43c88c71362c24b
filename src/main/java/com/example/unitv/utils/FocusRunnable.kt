/*
 * Moves focus to the first item of a RecyclerView, with mode choosing how cautious the attempt is.
 * As a Runnable it can be posted so that it runs once the list has laid out its children.
 */
package com.example.unitv.utils

import androidx.recyclerview.widget.RecyclerView

// Variantes de foco inicial no RecyclerView, escolhidas por [mode].
class FocusRunnable(
    val recyclerView: RecyclerView,
    val mode: Int
) : Runnable {

    override fun run() {
        when (mode) {
            // Mode 0 acts only when focus is already inside the list but rests on the list itself
            // or nowhere, so it never pulls focus in from another view.
            0 -> {
                if (recyclerView.hasFocus()) {
                    val focused = recyclerView.findFocus()
                    if (focused == recyclerView || focused == null) {
                        val first = recyclerView.getChildAt(0)
                        if (first != null) {
                            first.requestFocus()
                        }
                    }
                }
            }
            1 -> {
                val first = recyclerView.getChildAt(0)
                // Mode 1 leaves focus alone when the first child cannot take focus.
                if (first != null && first.isFocusable) {
                    first.requestFocus()
                }
            }
            2 -> {
                val first = recyclerView.getChildAt(0)
                if (first != null) {
                    first.requestFocus()
                } else {
                    // Mode 2 falls back to focusing the RecyclerView itself when no child has been
                    // laid out yet.
                    recyclerView.requestFocus()
                }
            }
            else -> {
                // Other modes look up adapter position 0 rather than child index 0, because after
                // scrolling child 0 can be a different item; the holder is null when position 0 is
                // not laid out.
                val holder = recyclerView.findViewHolderForAdapterPosition(0)
                if (holder != null) {
                    val view = holder.itemView
                    if (view != null) {
                        view.requestFocus()
                    }
                }
            }
        }
    }
}
