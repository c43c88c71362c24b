package app.runnables

import android.text.Editable
import app.browse.SearchFragment
import com.example.unitv.activities.SearchActivity

/**
 * Runs a debounced search on the UI thread with the field's current text (DelayedSearchTask posts
 * it): action 8 filters SearchActivity's results, 9 searches in the search fragment.
 */
class UiActionRunnable(private val action: Int, private val target: Any, private val text: Editable) : Runnable {
    override fun run() {
        // Any action other than 8 is treated as a fragment search. The isAdded check skips the
        // search once the fragment is detached.
        when (action) {
            8 -> (target as SearchActivity).filterResults(text.toString())
            else -> (target as SearchFragment).let { if (it.isAdded) it.performSearch(text.toString()) }
        }
    }
}
