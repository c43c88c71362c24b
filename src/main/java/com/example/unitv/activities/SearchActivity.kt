/*
 * Search screen over the movie and series catalogs. searchLoadTask, launched in the lifecycle
 * scope, fills movieList and seriesList, which write through to the private lists that
 * filterResults reads. Each edit restarts a 300 ms Timer, whose task moves to the UI thread and
 * calls filterResults. That call rebuilds the ContentAdapter items as section headers followed by
 * matches, shown in a 5- or 6-column grid. pendingScroll, also exposed as searchSubmitted, marks a
 * filter caused by typing so the grid returns to the top.
 */
package com.example.unitv.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.catalog.ContentAdapter
import app.callbacks.SearchResultClickHandler
import app.callbacks.SearchSpanLookup
import app.callbacks.searchLoadTask
import app.ui.catalog.HeaderItem
import com.example.unitv.R
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import com.example.unitv.utils.CacheManager
import com.example.unitv.utils.ItemSpacingDecoration
import kotlinx.coroutines.launch
import java.util.Locale
import java.util.Timer
import java.util.TimerTask

class SearchActivity : AppCompatActivity() {

    lateinit var inputSearch: EditText
    lateinit var rvSearchResult: RecyclerView
    private lateinit var tvEmpty: TextView
    lateinit var searchAdapter: ContentAdapter

    /**
     * Both lists stay empty until searchLoadTask fills them. A query filtered before then matches
     * nothing and shows the empty view.
     */
    private var allVods: List<VodStream> = emptyList()
    private var allSeries: List<Series> = emptyList()
    /** SearchLoadTask's names for the loaded lists. */
    var movieList: List<VodStream> by this::allVods
    var seriesList: List<Series> by this::allSeries

    /**
     * A fresh Timer is made for each edit and the previous one is cancelled, so at most one
     * pending filter exists at a time.
     */
    private var debounceTimer: Timer? = null
    private val debounceDelayMs = 300L

    /**
     * Set by every text change and cleared at the end of every filterResults call, so it is true
     * only for the filter that typing scheduled.
     */
    private var pendingScroll: Boolean = false
    var searchSubmitted: Boolean by this::pendingScroll

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        inputSearch = findViewById(R.id.input_search)
        rvSearchResult = findViewById(R.id.rvSearchResult)
        tvEmpty = findViewById(R.id.emptyView)

        searchAdapter = ContentAdapter(SearchResultClickHandler(this, 0), SearchResultClickHandler(this, 1), 0)

        // Example: a smallestScreenWidthDp of 960 gives 6 columns and 600 gives 5. The decoration
        // below gets the same count, so its spacing matches the grid.
        val isTvBox = resources.configuration.smallestScreenWidthDp >= 720
        val spanCount = if (isTvBox) 6 else 5
        val layoutManager = GridLayoutManager(this, spanCount)

        // Section headers (view type 0) take a full row (all 5 or 6 spans); every result takes one cell.
        layoutManager.spanSizeLookup = SearchSpanLookup(this, spanCount)

        rvSearchResult.layoutManager = layoutManager
        rvSearchResult.adapter = searchAdapter

        rvSearchResult.addItemDecoration(
            ItemSpacingDecoration(spanCount)
        )

        // Lets the result grid take focus when D-pad navigation leaves the input.
        rvSearchResult.isFocusable = true
        rvSearchResult.isFocusableInTouchMode = true

        // The load is tied to the lifecycle scope, so it is cancelled when the activity is
        // destroyed.
        lifecycleScope.launch {
            searchLoadTask(this@SearchActivity)
        }

        // The search action only hides the keyboard and consumes the event, because the text
        // watcher already filters as the user types.
        inputSearch.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                hideKeyboard()
                true
            } else {
                false
            }
        }

        inputSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Only the last edit within 300 ms gets filtered. Example: typing three letters 100 ms
            // apart cancels two timers, and one filter runs 300 ms after the third letter. The
            // task runs on the Timer's thread, so runOnUiThread is needed before filterResults
            // touches views. It reads s at that moment and so gets the text as it stands then.
            override fun afterTextChanged(s: Editable?) {
                debounceTimer?.cancel()
                pendingScroll = true
                debounceTimer = Timer().apply {
                    schedule(object : TimerTask() {
                        override fun run() {
                            runOnUiThread { filterResults(s?.toString().orEmpty()) }
                        }
                    }, debounceDelayMs)
                }
            }
        })

        // Only Enter's ACTION_DOWN is consumed, to hide the keyboard. The ACTION_UP and all other
        // keys pass on.
        inputSearch.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                hideKeyboard()
                true
            } else {
                false
            }
        }

        // When focus moves off the input, for example down into the grid, the keyboard is hidden.
        inputSearch.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) hideKeyboard()
        }

        inputSearch.requestFocus()

        onBackPressedDispatcher.addCallback(this) {
            finish()
        }
    }

    /**
     * Cancelling stops a pending filter from running against views of a destroyed activity.
     */
    override fun onDestroy() {
        debounceTimer?.cancel()
        super.onDestroy()
    }

    /**
     * Any failure while hiding the keyboard is swallowed, so callers never see an error from it.
     */
    private fun hideKeyboard() {
        try {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(inputSearch.windowToken, 0)
        } catch (_: Exception) {}
    }

    /** The result click's way in to [playVod]. */
    fun openVodPlayer(vod: VodStream) = playVod(vod)

    /** The Enter key's name for [filterResults]. */
    fun performSearch(query: String) = filterResults(query)

    /**
     * The player reads the title, stream id and container extension under these extra keys, so the
     * keys must stay in step with VodPlayerActivity.
     */
    private fun playVod(vod: VodStream) {
        val playerIntent = Intent(this, VodPlayerActivity::class.java).apply {
            putExtra("extra_vod_name", vod.name)
            putExtra("extra_vod_id", vod.streamId)
            putExtra("extra_vod_ext", vod.containerExtension)
        }
        startActivity(playerIntent)
    }

    /**
     * The query is trimmed and lowercased with the default locale, then matched as a substring of
     * each lowercased name. Example: "  For " becomes "for" and matches a movie named "Formato",
     * giving ["FILMES" header, Formato]. Movies always come before series.
     */
    fun filterResults(query: String) {
        val normalizedQuery = query.trim().lowercase(Locale.getDefault())
        val finalList = mutableListOf<Any>()

        // A blank query hides both the grid and the empty view, so an empty box shows nothing
        // rather than a no-results message.
        if (normalizedQuery.isEmpty()) {
            searchAdapter.items = emptyList()
            searchAdapter.notifyDataSetChanged()
            rvSearchResult.visibility = View.GONE
            tvEmpty.visibility = View.GONE
            pendingScroll = false
            return
        }

        val matchingVods = allVods.filter { it.name.lowercase(Locale.getDefault()).contains(normalizedQuery) }
        // A section header is added only when that section has matches, so an empty section leaves
        // no stray title.
        if (matchingVods.isNotEmpty()) {
            finalList += HeaderItem("FILMES")
            finalList.addAll(matchingVods)
        }

        val matchingSeries = allSeries.filter { it.name.lowercase(Locale.getDefault()).contains(normalizedQuery) }
        if (matchingSeries.isNotEmpty()) {
            finalList += HeaderItem("SÉRIES")
            finalList.addAll(matchingSeries)
        }

        searchAdapter.items = finalList
        // The whole list is replaced, so every visible cell is rebound.
        searchAdapter.notifyDataSetChanged()

        val isEmpty = finalList.isEmpty()
        rvSearchResult.visibility = if (isEmpty) View.GONE else View.VISIBLE
        tvEmpty.visibility = if (isEmpty) View.VISIBLE else View.GONE

        // Posting the scroll lets it run after the RecyclerView has laid out the new list.
        if (pendingScroll && !isEmpty) {
            rvSearchResult.post { rvSearchResult.scrollToPosition(0) }
        }

        // Cleared even when nothing scrolled, so later filters that typing did not start leave the
        // position alone.
        pendingScroll = false
    }
}
