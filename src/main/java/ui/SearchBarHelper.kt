/*
 * Inserts a styled search field directly above a RecyclerView in that view's parent and wires it
 * to the list. attach creates the field once per list, tagged with the list's id, so later calls
 * get the same field back. Text changes reach the caller trimmed, while Enter, key presses and
 * focus styling go to helper listener classes built around the field and the list. focusFirstItem,
 * isTopRow and roundedBackground are exposed as static methods. roundedBackground draws both the
 * first look of the field and the look FocusOutlineListener applies on focus changes.
 */
package ui

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.utils.SearchKeyHandler
import com.example.unitv.utils.EditorActionHandler
import com.example.unitv.utils.FocusOutlineListener
import com.example.unitv.utils.KeyEventForwarder
import androidx.appcompat.widget.AppCompatEditText

/**
 * The search box the catalogue pages put above their grid: every change of the text is handed to
 * the page, Enter or D-pad down moves focus to the first result.
 */
object SearchBarHelper {
    fun attach(view: View, rv: RecyclerView, hint: String, onQueryChanged: (String) -> Unit): EditText? {
        // The field is added as a sibling of the list, so a list without a ViewGroup parent gets
        // no field and null is returned.
        val parent = rv.parent as? ViewGroup ?: return null
        // The tag ties the field to this list's id, so a second attach call on the same list
        // returns the first field instead of stacking another.
        val tag = "search_bar_for_recycler_" + rv.id
        (parent.findViewWithTag<View>(tag) as? EditText)?.let { return it }
        val density = view.resources.displayMetrics.density
        val input = AppCompatEditText(view.context)
        input.tag = tag
        input.hint = hint
        input.isSingleLine = true
        input.setTextColor(Color.WHITE)
        input.setHintTextColor(0x99FFFFFF.toInt())
        // The first look uses the same unfocused colour, 10 dp radius and 1.4 dp stroke that
        // FocusOutlineListener applies when focus leaves.
        input.background = roundedBackground(density, 10, 0x66FFFFFF, 1.4f)
        input.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Runs on every edit, including setText from code, with outer whitespace removed; "
            // rio " reaches the page as "rio".
            override fun afterTextChanged(s: Editable?) = onQueryChanged(s?.toString()?.trim() ?: "")
        })
        // The editor-action and key listeners each get their own SearchKeyHandler built with the
        // same arguments.
        input.setOnEditorActionListener(EditorActionHandler(input, SearchKeyHandler(0, input, rv), rv))
        input.setOnKeyListener(KeyEventForwarder(SearchKeyHandler(0, input, rv), 0))
        input.onFocusChangeListener = FocusOutlineListener(input, Color.WHITE, 0x66FFFFFF, density, 10, 0)
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // An 8 dp margin converted to pixels, halved at the bottom. At density 2.0 that gives 16
        // px on three sides and 8 px below.
        val margin = (8 * density).toInt()
        params.setMargins(margin, margin, margin, margin / 2)
        input.layoutParams = params
        // Inserting at the list's own index pushes the list down, so the field sits just above it.
        // When indexOfChild returns -1 the field is appended at the end.
        val index = parent.indexOfChild(rv)
        parent.addView(input, if (index < 0) parent.childCount else index)
        return input
    }

    /** Moves focus to the first result; false when the list has none yet. */
    @JvmStatic
    fun focusFirstItem(rv: RecyclerView): Boolean {
        // With no items there is nothing to focus, so it returns false without scrolling.
        if ((rv.adapter?.itemCount ?: 0) == 0) return false
        // findViewByPosition only finds a row that is laid out now. If row 0 is on screen, it
        // takes focus at once and that result is returned.
        val first = rv.layoutManager?.findViewByPosition(0)
        if (first != null) return first.requestFocus()
        // Otherwise the list scrolls to the top and asks for focus after the next layout. true is
        // returned before that request is known to succeed.
        rv.scrollToPosition(0)
        rv.post { rv.layoutManager?.findViewByPosition(0)?.requestFocus() }
        return true
    }

    /** True for a position in the grid's first row (first item of a plain list). */
    @JvmStatic
    fun isTopRow(rv: RecyclerView, position: Int): Boolean {
        if (position < 0) return false
        // With a grid of 4 spans, positions 0 to 3 are the top row. Any other layout manager
        // counts as one column, so only position 0 qualifies.
        val spans = (rv.layoutManager as? GridLayoutManager)?.spanCount ?: 1
        return position < spans
    }

    @JvmStatic
    fun roundedBackground(density: Float, cornerRadiusDp: Int, strokeColor: Int, strokeWidthDp: Float): GradientDrawable {
        val background = GradientDrawable()
        background.shape = GradientDrawable.RECTANGLE
        // The corner radius is given in dp and converted to pixels here.
        background.cornerRadius = cornerRadiusDp * density
        // The fill colour is fixed and the same in every state; only the stroke changes.
        background.setColor(0xD9101010.toInt())
        // The stroke is dp times density, truncated, but at least 1 px. At density 0.5, 1.4 dp
        // gives 0 and is raised to 1.
        background.setStroke(maxOf(1, (strokeWidthDp * density).toInt()), strokeColor)
        return background
    }
}
