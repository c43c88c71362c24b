package app.browse

import android.text.Editable
import android.text.TextWatcher
import app.callbacks.DelayedSearchTask
import java.util.Timer

/**
 * Typing in the search fragment: each change restarts the fragment's debounce timer, and the
 * search runs on the main thread once typing pauses for debounceDelayMs.
 */
class SearchTextWatcher(private val fragment: SearchFragment) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        val text = s ?: return
        fragment.debounceTimer?.cancel()
        fragment.debounceTimer = Timer().apply { schedule(DelayedSearchTask(fragment, text, 1), fragment.debounceDelayMs) }
    }
}
