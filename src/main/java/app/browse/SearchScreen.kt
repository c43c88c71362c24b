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
import search.SearchBarHelper
import app.ui.catalog.ContentAdapter
import com.example.unitv.R
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import com.example.unitv.utils.LoadingBoxHelper
import com.example.unitv.utils.StreamingProviderMiniDiskCache
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Tela "Buscar" do provedor Globoplay.
 */
class SearchScreen : Fragment() {

    private lateinit var recyclerView: RecyclerView
    private lateinit var mixedAdapter: ContentAdapter
    private var loadingIndicator: LoadingIndicator? = null

    private var loadJob: Job? = null
    private var filterJob: Job? = null

    private var vodSource: List<VodStream> = emptyList()
    private var seriesSource: List<Series> = emptyList()
    private var vodList: List<VodStream> = emptyList()
    private var seriesList: List<Series> = emptyList()

    private var searchQuery = ""
    private val vodLimit = 20
    private val seriesLimit = 20

    private val providerAliases = listOf("Globoplay", "Globo Play")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_generic_search, container, false)

        recyclerView = view.findViewById(R.id.catalogRecyclerView)

        SearchBarHelper.attach(view, recyclerView, "Buscar no Globoplay", GloboplayClickHandler(this, 0))

        loadingIndicator = LoadingBoxHelper.attachLoadingBox(view, recyclerView)

        J1.N_2()
        J1.N_2()

        mixedAdapter = ContentAdapter(GloboplayClickHandler(this, 1), GloboplayClickHandler(this, 2), 1)

        val spanCount = 6
        recyclerView.layoutManager = GridLayoutManager(requireContext(), spanCount)
        recyclerView.adapter = mixedAdapter
        recyclerView.setHasFixedSize(true)
        recyclerView.setItemViewCacheSize(18)

        (recyclerView.layoutManager as? GridLayoutManager)?.let {
            it.C = 12
        }

        // A cached snapshot counts only if it has at least one movie or one series; an empty
        // snapshot falls through to the network load below.
        StreamingProviderMiniDiskCache.load(requireContext(), "globoplay")
            ?.takeIf { it.vod.isNotEmpty() || it.series.isNotEmpty() }
            ?.let { cachedSnapshot ->
                vodList = cachedSnapshot.vod
                seriesList = cachedSnapshot.series
                Log.d("GloboplayFragment", "Mini-cache do provedor carregado -> filmes=${vodList.size}, séries=${seriesList.size}")
                refreshList()
                // Returning here skips the loading box and the catalog load, so a non-empty cache
                // fully replaces the sync for this view.
                return view
            }

        loadingIndicator?.show("Sincronizando catálogo e capas…")
        // The load runs in the fragment's lifecycle scope, so it stops with the fragment instead
        // of outliving it.
        lifecycleScope.launch {
            loadGloboplayCatalog(view)
        }

        return view
    }

    private fun refreshList() {
        // Cancels any pending follow-up from an earlier refresh so two runs never append to the
        // same adapter state.
        filterJob?.cancel()

        // Mostra primeiro apenas o início de cada lista
        val limitedSeries = seriesList.take(seriesLimit)
        val limitedVods = vodList.take(vodLimit)
        mixedAdapter.updateItems(limitedSeries, limitedVods)
        // The scroll call only runs when the first page has at least one item; with both lists
        // empty the grid is left untouched.
        if (limitedSeries.isNotEmpty() || limitedVods.isNotEmpty()) {
            recyclerView.h0(0)
        }

        loadingIndicator?.hide()

        // The follow-up job starts only when a list is longer than its limit of 20. With 35 series
        // and 10 movies it starts; with 20 and 20 it does not.
        if (seriesList.size > limitedSeries.size || vodList.size > limitedVods.size) {
            filterJob = lifecycleScope.launch {
                SearchTabCooldown()
                appendFullResults()
            }
        }
    }

    override fun onDestroyView() {
        // Both jobs are cancelled and cleared before the view goes away, so no coroutine touches
        // the destroyed grid or indicator afterwards.
        loadJob?.cancel()
        loadJob = null
        filterJob?.cancel()
        filterJob = null
        loadingIndicator = null
        super.onDestroyView()
    }
}
