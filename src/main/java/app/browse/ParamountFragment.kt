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
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The Paramount+ page: its movies and series in one grid, from the provider's mini-cache or the disk catalog. */
class ParamountFragment : Fragment() {

    var recyclerView: RecyclerView? = null
    lateinit var mixedAdapter: ContentAdapter
    var statusView: LoadingIndicator? = null
    var catalogJob: Job? = null
    var pendingJob: Job? = null

    /** What the page shows. */
    var vodItems: List<VodStream> = emptyList()
    var seriesItems: List<Series> = emptyList()
    /** The full disk lists the catalog is built from. */
    var vodStreams: List<VodStream> = emptyList()
    var seriesStreams: List<Series> = emptyList()

    var searchQuery = ""
    val vodLimit = 20
    val seriesLimit = 20
    val providerNames = listOf("Paramount", "Paramount+")

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_generic_search, container, false)
        val rv = view.findViewById<RecyclerView>(R.id.catalogRecyclerView)
        recyclerView = rv
        SearchBarHelper.attach(view, rv, "Buscar no Paramount+", ParamountClickHandler(0, this))
        statusView = LoadingBoxHelper.attachLoadingBox(view, rv)
        mixedAdapter = ContentAdapter(ParamountClickHandler(1, this), ParamountClickHandler(2, this), 1)
        rv.layoutManager = GridLayoutManager(requireContext(), 6).apply { initialPrefetchItemCount = 12 }
        rv.adapter = mixedAdapter
        rv.setHasFixedSize(true)
        statusView?.show("Sincronizando catálogo e capas…")
        pendingJob = lifecycleScope.launch { DiskCacheRestoreTask(this@ParamountFragment, view).restore() }
        return view
    }

    /** Shows the first 20 series and movies, then all of them. */
    fun refreshCatalog() {
        catalogJob?.cancel()
        statusView?.show("Carregando os melhores conteúdos…")
        catalogJob = lifecycleScope.launch { MixedRefreshTask(searchQuery, this@ParamountFragment, seriesItems, vodItems).run() }
        recyclerView?.scrollToPosition(0)
        LoadingDialogs.dismiss(activity as? AppCompatActivity)
    }

    override fun onDestroyView() {
        catalogJob?.cancel()
        pendingJob?.cancel()
        statusView = null
        recyclerView = null
        super.onDestroyView()
    }
}

/** Builds the Paramount+ catalog from the full disk lists for the current query and shows it. */
class ParamountCatalogLoader(private val fragment: ParamountFragment) {
    suspend fun run() {
        val bundle = withContext(Dispatchers.Default) { ReloadBundleBuilder(fragment, fragment.searchQuery).build() }
        if (!fragment.isAdded || fragment.view == null) return
        fragment.vodItems = bundle.vodFiltered
        fragment.seriesItems = bundle.seriesFiltered
        fragment.refreshCatalog()
    }
}
