/*
 * Builds a six-column search page for one streaming provider. onCreateView wires up the search
 * bar, the loading box and a mixed adapter. If the provider mini disk cache has a non-empty
 * snapshot, it fills the shown lists from it; otherwise it shows the loading box and launches
 * loadDiskCache as loadJob. refreshList shows at most the first 20 series and 20 movies, and
 * launches a DelayedRefreshJob as filterJob when either list is longer. GloboplayClickHandler
 * shares filterJob, cancelling the old one before starting a new one for each query, and
 * onDestroyView cancels both jobs.
 */
package app.browse

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import loading.LoadingIndicator
import ui.SearchBarHelper
import app.ui.catalog.ContentAdapter
import com.example.unitv.R
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import androidx.appcompat.app.AppCompatActivity
import com.example.unitv.utils.LoadingBoxHelper
import com.example.unitv.utils.LoadingDialogs
import com.example.unitv.utils.StreamingProviderMiniDiskCache
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

/**
 * Tela "Buscar" do provedor Globoplay.
 */
class GloboplayFragment : Fragment() {

    /**
     * Both lateinit fields are set only in onCreateView, so refreshList and the click handlers
     * must not run before it.
     */
    lateinit var recyclerView: RecyclerView
    lateinit var mixedAdapter: ContentAdapter
    var loadingIndicator: LoadingIndicator? = null

    var loadJob: Job? = null
    var filterJob: Job? = null

    /**
     * The source lists decide the search path: when both are empty, the handler filters only the
     * shown lists; otherwise it runs CatalogRefreshJob.
     */
    var vodSource: List<VodStream> = emptyList()
    var seriesSource: List<Series> = emptyList()
    var vodList: List<VodStream> = emptyList()
    var seriesList: List<Series> = emptyList()
    var fullVodList: List<VodStream> = emptyList()
    var fullSeriesList: List<Series> = emptyList()

    var searchQuery = ""
    val vodLimit = 20
    val seriesLimit = 20

    val providerAliases = listOf("Globoplay", "Globo Play")

    val catalogRefreshMutex = Mutex()
    var isStreamDataLoadComplete = false
    val BATCH_SIZE = 40
    val BACKGROUND_POLL_MS = 1500L
    /**
     * Work that resumes after a suspension can check this, because isAdded alone stays true for a
     * moment after the view is gone.
     */
    val isStillAdded: Boolean get() = isAdded && view != null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_generic_search, container, false)

        recyclerView = view.findViewById(R.id.catalogRecyclerView)

        // Mode 0 makes the handler receive the typed search text.
        SearchBarHelper.attach(view, recyclerView, "Buscar no Globoplay", GloboplayClickHandler(this, 0))

        loadingIndicator = LoadingBoxHelper.attachLoadingBox(view, recyclerView)

        // Mode 1 handles series clicks and mode 2 handles movie clicks.
        mixedAdapter = ContentAdapter(GloboplayClickHandler(this, 1), GloboplayClickHandler(this, 2), 1)

        val spanCount = 6
        recyclerView.layoutManager = GridLayoutManager(requireContext(), spanCount)
        recyclerView.adapter = mixedAdapter
        recyclerView.setHasFixedSize(true)
        recyclerView.setItemViewCacheSize(18)

        (recyclerView.layoutManager as? GridLayoutManager)?.let {
            it.initialPrefetchItemCount = 12
        }

        // An empty snapshot is ignored and falls through to the full load. A usable one returns
        // early, so the loading box is never shown and loadJob stays null.
        StreamingProviderMiniDiskCache.load(requireContext(), "globoplay")
            ?.takeIf { it.vod.isNotEmpty() || it.series.isNotEmpty() }
            ?.let { cachedSnapshot ->
                vodList = cachedSnapshot.vod
                seriesList = cachedSnapshot.series
                Log.d("GloboplayFragment", "Mini-cache do provedor carregado -> filmes=${vodList.size}, séries=${seriesList.size}")
                refreshList()
                return view
            }

        loadingIndicator?.show("Sincronizando catálogo e capas…")
        // lifecycleScope belongs to the fragment, not its view, so this job can outlive the view
        // unless onDestroyView cancels it.
        loadJob = lifecycleScope.launch {
            loadDiskCache(view)
        }

        return view
    }

    fun refreshList() {
        // Cancels a pending delayed refresh so it cannot overwrite the lists shown below.
        filterJob?.cancel()

        // Mostra primeiro apenas o início de cada lista
        val limitedSeries = seriesList.take(seriesLimit)
        // For example, with 35 movies only 20 are shown now, and the check further down starts the
        // delayed refresh for the rest.
        val limitedVods = vodList.take(vodLimit)
        mixedAdapter.updateItems(limitedSeries, limitedVods)
        if (limitedSeries.isNotEmpty() || limitedVods.isNotEmpty()) {
            // Scrolls only when there is something to show.
            recyclerView.scrollToPosition(0)
        }

        loadingIndicator?.hide()
        LoadingDialogs.dismiss(activity as? AppCompatActivity)

        // With 15 series and 20 movies no job starts; with 21 movies one does.
        if (seriesList.size > limitedSeries.size || vodList.size > limitedVods.size) {
            filterJob = lifecycleScope.launch {
                DelayedRefreshJob(this@GloboplayFragment).refresh()
            }
        }
    }

    /**
     * Both jobs run in the fragment's scope, which outlives the view, so they are cancelled here
     * before their results reach a destroyed view.
     */
    override fun onDestroyView() {
        loadJob?.cancel()
        loadJob = null
        filterJob?.cancel()
        filterJob = null
        loadingIndicator = null
        super.onDestroyView()
    }
}

/** The Globoplay page's callbacks by mode: 0 the search text, 1 a series click, 2 a movie click. */
class GloboplayClickHandler(private val fragment: GloboplayFragment, private val mode: Int) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        when (mode) {
            0 -> {
                // A value that is not a String throws ClassCastException here.
                fragment.searchQuery = value as String
                fragment.filterJob?.cancel()
                fragment.loadingIndicator?.setMessage("Aplicando filtro de busca…")
                fragment.filterJob = fragment.lifecycleScope.launch {
                    // The mini-cache fills only the shown lists; the full lists are rebuilt for the query.
                    if (fragment.vodSource.isEmpty() && fragment.seriesSource.isEmpty()) {
                        // Filters the lists already on screen, because there is no source
                        // catalogue to rebuild from.
                        refreshSearchResults(fragment.searchQuery, fragment, fragment.seriesList, fragment.vodList)
                    } else CatalogRefreshJob(fragment).refresh()
                }
            }
            1 -> fragment.openSeriesInfo(value)
            else -> fragment.playMovie(value)
        }
    }
}
