/*
 * Shows Disney movies and series in a six-column grid backed by a single ContentAdapter. When the
 * view is built, it first tries the provider mini disk cache stored under "disney"; if that holds
 * any item, the lists are filled and the grid is painted at once, otherwise a loading box is shown
 * and CachedCatalogLoader.loadInto runs in loadJob. refreshCatalog fills the grid in two steps:
 * first up to 20 of each list, then the full lists in contentJob. Both jobs are cancelled when the
 * view is destroyed.
 */
package app.browse

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import loading.LoadingIndicator
import ui.SearchBarHelper
import app.ui.catalog.ContentAdapter
import com.example.unitv.R
import androidx.appcompat.app.AppCompatActivity
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import com.example.unitv.utils.LoadingDialogs
import com.example.unitv.utils.LoadingBoxHelper
import com.example.unitv.utils.StreamingProviderMiniDiskCache
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class DisneyFragment : Fragment() {

    private lateinit var rvDisney: RecyclerView
    lateinit var mixedAdapter: ContentAdapter

    var loadingIndicator: LoadingIndicator? = null
    var contentJob: Job? = null
    private var loadJob: Job? = null

    private var vodStreams: List<VodStream> = emptyList()
    private var seriesStreams: List<VodStream> = emptyList()
    var movies: List<VodStream> = emptyList()
    var series: List<Series> = emptyList()

    var searchQuery: String = ""
    val movieLimit = 20
    val seriesLimit = 20

    private val providers = listOf("Disney", "Disney+")

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val backDispatcher = requireActivity().onBackPressedDispatcher
        // The callback is bound to viewLifecycleOwner, so it is removed together with the view.
        backDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // It disables itself before dispatching again; otherwise the same callback would
                // catch the new back press and loop.
                isEnabled = false
                requireActivity().onBackPressedDispatcher.onBackPressed()
            }
        })
    }

    fun refreshCatalog() {
        // Cancels any earlier full-list update, so an older pass cannot overwrite the lists pushed
        // below.
        contentJob?.cancel()

        // For example, 35 series show 20 here, and all 35 are shown in the second pass.
        val seriesTake = series.take(seriesLimit)
        val moviesTake = movies.take(movieLimit)

        mixedAdapter.updateItems(seriesTake, moviesTake)

        // Scrolls to the top only when at least one item was pushed.
        if (seriesTake.isNotEmpty() || moviesTake.isNotEmpty()) rvDisney.scrollToPosition(0)
        loadingIndicator?.hide()
        LoadingDialogs.dismiss(activity as? AppCompatActivity)

        // The second pass runs only when a list was cut by its limit.
        if (series.size > seriesTake.size || movies.size > moviesTake.size) {
            // Kept in contentJob so that a later refresh or onDestroyView can cancel it.
            contentJob = lifecycleScope.launch {
                // Completa a grade com o restante das listas
                mixedAdapter.updateItems(series, movies)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_disney, container, false)

        rvDisney = view.findViewById(R.id.recyclerViewDisney)

        SearchBarHelper.attach(
            view = view,
            rv = rvDisney,
            hint = "Buscar na Disney",
            onQueryChanged = DisneyFragmentActions(this@DisneyFragment, 0)
        )

        loadingIndicator = LoadingBoxHelper.attachLoadingBox(view, rvDisney)

        mixedAdapter = ContentAdapter(
            DisneyFragmentActions(this@DisneyFragment, 1),
            DisneyFragmentActions(this@DisneyFragment, 2),
            1
        )

        // Six columns; the view cache of 18 below holds three rows, and the prefetch of 12 covers
        // two rows.
        rvDisney.layoutManager = GridLayoutManager(requireContext(), 6)
        rvDisney.adapter = mixedAdapter
        rvDisney.setHasFixedSize(true)
        rvDisney.setItemViewCacheSize(18)
        (rvDisney.layoutManager as? GridLayoutManager)?.initialPrefetchItemCount = 12

        // 1) Se já existe mini-cache em disco do provedor, pinta na hora
        val mini = StreamingProviderMiniDiskCache.load(requireContext(), "disney")
        // A missing cache, or one with both lists empty, falls through to the full sync below.
        if (mini != null && (mini.vod.isNotEmpty() || mini.series.isNotEmpty())) {
            movies = mini.vod
            series  = mini.series
            Log.d("DisneyFragment", "Mini-cache do provedor carregado -> filmes=${movies.size}, séries=${series.size}")
            refreshCatalog()
            // Returning here skips the sync, so loadJob stays null.
            return view
        }

        // 2) Caso contrário, sincroniza o catálogo de verdade
        loadingIndicator?.show("Sincronizando catálogo e capas…")
        // Kept in loadJob so onDestroyView can stop the sync when the view goes away.
        loadJob = lifecycleScope.launch { CachedCatalogLoader.loadInto(requireContext(), view) }

        return view
    }

    override fun onDestroyView() {
        loadJob?.cancel(); loadJob = null
        contentJob?.cancel(); contentJob = null
        // The indicator belongs to the destroyed view, so the reference is dropped.
        loadingIndicator = null
        super.onDestroyView()
    }
}
