package app.browse

import android.text.Editable
import android.text.TextWatcher
import java.util.Timer
import java.util.TimerTask

/**
 * Typing in the search fragment: each change restarts the fragment's debounce timer, and the
 * search runs on the main thread once typing pauses for debounceDelayMs.
 */
class SearchTextWatcher(private val fragment: SearchFragment) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val query = s?.toString().orEmpty()
        fragment.debounceTimer?.cancel()
        fragment.debounceTimer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    fragment.activity?.runOnUiThread { if (fragment.isAdded) fragment.performSearch(query) }
                }
            }, fragment.debounceDelayMs)
        }
    }
}
