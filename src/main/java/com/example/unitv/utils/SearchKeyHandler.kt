/*
 * Handles keys for the search field, receiving the key code and event as untyped arguments. On
 * key-down of Down, Tab or Enter it clears the field's focus, moves focus into the results through
 * SearchBarHelper.focusFirstItem, and returns that call's result.
 */
package com.example.unitv.utils

import android.view.KeyEvent
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.widget.AppCompatEditText
import ui.SearchBarHelper

// kind 0: trata teclas do campo de busca.
class SearchKeyHandler(
    val kind: Int,
    val first: Any?,
    val second: Any?
) : (Any?, Any?) -> Any? {

    override fun invoke(p1: Any?, p2: Any?): Any? {
        // These casts throw if the arguments are not an Int and a KeyEvent, or if first and second
        // are not the field and the list.
        val keyCode = p1 as Int
        val event = p2 as KeyEvent?
        if (event == null || event.action != KeyEvent.ACTION_DOWN) {
            return false
        }
        val searchField = first as AppCompatEditText
        val results = second as RecyclerView
        return when (keyCode) {
            KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_TAB, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_NUMPAD_ENTER -> {
                searchField.clearFocus()
                SearchBarHelper.focusFirstItem(results)
            }
            // Back also moves focus to the results but returns false, which leaves the event
            // unconsumed.
            KeyEvent.KEYCODE_BACK -> {
                searchField.clearFocus()
                SearchBarHelper.focusFirstItem(results)
                false
            }
            else -> false
        }
    }
}
