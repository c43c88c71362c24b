/*
 * Runs a search screen over movies and series: onCreateView wires the grid and adapter, takes data
 * from the session store or loads the cache in the background, and hooks text listeners to the
 * input. performSearch does case-insensitive substring matching on names and rebuilds the adapter
 * list with a header before each non-empty section. Taps open the VOD player, behind a PIN dialog
 * for restricted titles, or the series info screen. searchAdapter must be assigned before any
 * performSearch call, which is why onCreateView builds it before loading data.
 */
package app.browse

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.SearchEditorActionListener
import app.ui.catalog.ContentAdapter
import app.callbacks.CallbackLambda
import app.ui.catalog.HeaderItem
import com.example.unitv.R
import com.example.unitv.activities.InfoSeriesActivity
import com.example.unitv.activities.VodPlayerActivity
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import com.example.unitv.utils.AppSessionStore
import com.example.unitv.utils.DialogSubmitHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Locale
import java.util.Timer

class SearchFragment : Fragment() {

    lateinit var inputSearch: EditText
    private lateinit var rvSearchResult: RecyclerView
    private lateinit var tvEmpty: TextView

    /**
     * Pending debounce timer; onDestroyView cancels and clears it so no queued search fires after
     * the view is gone.
     */
    var debounceTimer: Timer? = null
    val debounceDelayMs = 300L

    /**
     * Full source lists that performSearch filters; they come from the session store or
     * loadSearchCache.
     */
    var movies: List<VodStream> = emptyList()
    var series: List<Series> = emptyList()

    /**
     * Also read by SearchSpanLookup to size grid cells by view type.
     */
    lateinit var searchAdapter: ContentAdapter

    @Suppress("DEPRECATION")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Hides the navigation and status bars in sticky immersive mode, then the action bar as
        // well.
        activity?.window?.decorView?.systemUiVisibility =
            (
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN
                )
        (activity as? AppCompatActivity)?.supportActionBar?.hide()

        // Tied to the view lifecycle so it goes away with the view; while registered, back only
        // pops the activity's fragment back stack.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner) {
            @Suppress("DEPRECATION")
            val fm = requireActivity().supportFragmentManager
            if (!fm.popBackStackImmediate()) {
                // Se não houver backstack neste container, não fazemos nada.
            }
        }
    }

    fun openVodPlayer(stream: VodStream) {
        // The player receives name, stream id and container extension under these extra keys.
        val intent = Intent(requireContext(), VodPlayerActivity::class.java)
        intent.putExtra("extra_vod_name", stream.name)
        intent.putExtra("extra_vod_id", stream.streamId)
        intent.putExtra("extra_vod_ext", stream.containerExtension)
        startActivity(intent)
    }

    fun performSearch(query: String) {
        // Example: "  Matrix " becomes "matrix", which is matched against lowercased names.
        val normalizedQuery = query.trim()
            .lowercase(Locale.getDefault())

        val movieResults = filterByQuery(
            source = movies,
            query = normalizedQuery,
            selector = { it.name }
        )

        val seriesResults = filterByQuery(
            source = series,
            query = normalizedQuery,
            selector = { it.name }
        )

        // Example: two movie hits and no series give [Filmes header, movie, movie]; no hits give
        // an empty list.
        val combined = buildList {
            if (movieResults.isNotEmpty()) {
                add(HeaderItem("Filmes"))
                addAll(movieResults)
            }

            if (seriesResults.isNotEmpty()) {
                add(HeaderItem("Séries"))
                addAll(seriesResults)
            }
        }

        searchAdapter.items = combined
        searchAdapter.notifyDataSetChanged()

        val hasResults = movieResults.isNotEmpty() ||
            seriesResults.isNotEmpty()

        rvSearchResult.visibility =
            if (hasResults) View.VISIBLE else View.GONE

        // The empty-state text appears only for a non-empty query with no hits; an empty query
        // hides both it and the grid.
        tvEmpty.visibility =
            if (!hasResults && normalizedQuery.isNotEmpty())
                View.VISIBLE
            else
                View.GONE
    }

    private fun <T> filterByQuery(
        source: List<T>,
        query: String,
        selector: (T) -> String?
    ): List<T> {

        // An empty query matches nothing, so the initial performSearch("") shows an empty screen,
        // not the whole catalog.
        if (query.isEmpty()) return emptyList()

        // Items whose name is null never match.
        return source.filter { item ->
            selector(item)
                ?.lowercase(Locale.getDefault())
                ?.contains(query) == true
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val view = inflater.inflate(
            R.layout.fragment_tv_search_deluxe,
            container,
            false
        )

        inputSearch = view.findViewById(R.id.inputSearchDeluxe)
        rvSearchResult = view.findViewById(R.id.rvSearchResult)
        tvEmpty = view.findViewById(R.id.tvEmptySearchDeluxe)

        // Mode 0: the first listener gets the movies, the second the series.
        searchAdapter = ContentAdapter(
            { item ->
                val stream = item as VodStream
                // Restricted titles play only after the PIN (CallbackLambda 6 → openVodPlayer).
                if (DialogSubmitHelper.needsPin(stream.name)) {
                    DialogSubmitHelper.showPinDialog(requireActivity(), CallbackLambda(6, this, stream))
                } else {
                    openVodPlayer(stream)
                }
            },
            { item ->
                val intent = Intent(requireContext(), InfoSeriesActivity::class.java)
                intent.putExtra("serie", item as Series)
                startActivity(intent)
            },
            0
        )

        // Four columns, matching the full-row span SearchSpanLookup gives headers.
        val layoutManager =
            GridLayoutManager(
                requireContext(),
                4
            )

        layoutManager.spanSizeLookup =
            SearchSpanLookup(this)

        rvSearchResult.layoutManager = layoutManager
        rvSearchResult.adapter = searchAdapter

        val cachedVod = AppSessionStore.vodStreams
        val cachedSeries = AppSessionStore.series

        val hasSessionData =
            cachedVod.isNotEmpty() || cachedSeries.isNotEmpty()

        // With nothing in the session, the cache load runs on IO and switches to main itself
        // before touching the fragment.
        if (!hasSessionData) {
            viewLifecycleOwner
                .lifecycleScope
                .launch(Dispatchers.IO) {
                    loadSearchCache(this@SearchFragment)
                }
        } else {
            movies = cachedVod
            series = cachedSeries

            android.util.Log.d(
                "SearchFragment",
                "Dados em memória: filmes=${movies.size}, séries=${series.size}"
            )

            performSearch("")
        }

        inputSearch.setOnEditorActionListener(
            SearchEditorActionListener(this, 1)
        )

        inputSearch.addTextChangedListener(
            SearchTextWatcher(this)
        )

        // Focus lands on the input so the user can type at once.
        inputSearch.requestFocus()

        return view
    }

    override fun onDestroyView() {
        debounceTimer?.cancel()
        debounceTimer = null
        super.onDestroyView()
    }
}
