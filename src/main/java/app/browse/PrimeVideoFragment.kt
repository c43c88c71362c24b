package app.browse

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.catalog.ContentAdapter
import com.example.unitv.R
import loading.LoadingIndicator
import ui.SearchBarHelper
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import com.example.unitv.utils.LoadingBoxHelper
import com.example.unitv.utils.LoadingDialogs
import com.example.unitv.utils.SearchFilters
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** The Prime Video page: its movies and series in one grid, from the provider's mini-cache or the disk catalog. */
class PrimeVideoFragment : Fragment() {

    lateinit var rvPrimeVideo: RecyclerView
    lateinit var mixedAdapter: ContentAdapter
    var loadingIndicator: LoadingIndicator? = null
    var syncJob: Job? = null
    var filterJob: Job? = null

    /** What the page shows (before the search). */
    var movies: List<VodStream> = emptyList()
    var series: List<Series> = emptyList()
    /** The full disk lists the catalog is built from. */
    var fullMovies: List<VodStream> = emptyList()
    var fullSeries: List<Series> = emptyList()

    var query = ""
    val movieLimit = 20
    val seriesLimit = 20
    val primeNames = listOf("Prime Video", "PrimeVideo", "Amazon Prime", "Amazon Prime Video")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_generic_search, container, false)
        rvPrimeVideo = view.findViewById(R.id.catalogRecyclerView)
        SearchBarHelper.attach(view, rvPrimeVideo, "Buscar no Prime Video") { q: String ->
            query = q
            applyFilter()
        }
        loadingIndicator = LoadingBoxHelper.attachLoadingBox(view, rvPrimeVideo)
        mixedAdapter = ContentAdapter(
            { s -> openSeriesInfo(s) },
            { v -> playMovie(v) },
            1
        )
        rvPrimeVideo.layoutManager = GridLayoutManager(requireContext(), 6).apply { initialPrefetchItemCount = 12 }
        rvPrimeVideo.adapter = mixedAdapter
        rvPrimeVideo.setHasFixedSize(true)
        loadingIndicator?.show("Sincronizando catálogo e capas…")
        syncJob = lifecycleScope.launch { PrimeVideoStartupLoader(this@PrimeVideoFragment, view).load() }
        return view
    }

    /** Shows what matches the query: for a blank one the first 20 of each first, then the rest. */
    fun applyFilter() {
        filterJob?.cancel()
        val matchedSeries = series.filter { SearchFilters.seriesMatchesQuery(it, query) }
        val matchedMovies = movies.filter { SearchFilters.vodMatchesQuery(it, query) }
        if (query.isBlank()) {
            mixedAdapter.updateItems(matchedSeries.take(seriesLimit), matchedMovies.take(movieLimit))
            if (matchedSeries.size > seriesLimit || matchedMovies.size > movieLimit) {
                filterJob = lifecycleScope.launch { PrimeVideoDelayedRefresh(this@PrimeVideoFragment).refresh() }
            }
        } else {
            mixedAdapter.updateItems(matchedSeries, matchedMovies)
        }
        rvPrimeVideo.scrollToPosition(0)
        loadingIndicator?.hide()
        LoadingDialogs.dismiss(activity as? AppCompatActivity)
    }

    override fun onDestroyView() {
        syncJob?.cancel()
        filterJob?.cancel()
        loadingIndicator = null
        super.onDestroyView()
    }
}

/** Builds the Prime Video catalog from the full disk lists and shows it. */
class PrimeVideoTopContentLoader(private val fragment: PrimeVideoFragment) {
    suspend fun load() {
        PrimeVideoRefresher(fragment).refresh()
        LoadingDialogs.dismiss(fragment.activity as? AppCompatActivity)
    }
}
