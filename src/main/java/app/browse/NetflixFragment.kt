/*
 * Shows a six-column grid that mixes Netflix-provider series and movies. On view creation it first
 * tries the provider mini disk cache. Only when that cache is missing or empty does it launch a
 * coroutine that builds a chunk on the IO dispatcher, may advance the stored preload cursors, and
 * then stores the lists. Either path ends in applyFilters, which reads vodSource and seriesSource,
 * shows the first twenty of each at once and pushes the full lists 70 ms later. loadJob and
 * searchJob hold that work, and onDestroyView cancels both and drops statusView.
 */
package app.browse

import ui.SearchBarHelper
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.catalog.ContentAdapter
import loading.LoadingIndicator
import com.example.unitv.R
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import androidx.appcompat.app.AppCompatActivity
import com.example.unitv.utils.LoadingBoxHelper
import com.example.unitv.utils.LoadingDialogs
import com.example.unitv.utils.StreamingProviderMiniDiskCache
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NetflixFragment : Fragment() {

    lateinit var netflixList: RecyclerView
    lateinit var mixedAdapter: ContentAdapter

    var statusView: LoadingIndicator? = null
    var loadJob: Job? = null
    var searchJob: Job? = null

    var vodSource: List<VodStream> = emptyList()
    var seriesSource: List<Series> = emptyList()

    var vodItems: List<VodStream> = emptyList()
    var seriesItems: List<Series> = emptyList()
    var searchQuery: String = ""

    val vodPageSize  = 20
    val seriesPageSize = 20

    val providerNames: List<String> = listOf("Netflix")

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_netflix, container, false)

        netflixList = root.findViewById<RecyclerView>(R.id.rv_netflix_mixed)

        // Search input goes to a NetflixFragmentHandler with mode 0, and the series and movie
        // clicks below use the same class with modes 1 and 2.
        SearchBarHelper.attach(root, netflixList, "Buscar na Netflix",
            NetflixFragmentHandler(mode = 0, fragment = this@NetflixFragment)
        )

        // statusView is nullable because onDestroyView clears it, so the loader reaches it only
        // through safe calls.
        statusView = LoadingBoxHelper.attachLoadingBox(root, netflixList)

        val onSeriesClick =
            NetflixFragmentHandler(mode = 1, fragment = this@NetflixFragment)
        val onMovieClick =
            NetflixFragmentHandler(mode = 2, fragment = this@NetflixFragment)

        mixedAdapter = ContentAdapter(onSeriesClick, onMovieClick, 1)

        val layoutManager = GridLayoutManager(requireContext(), 6)
        netflixList.layoutManager = layoutManager
        netflixList.adapter = mixedAdapter

        // Ajustes de performance
        netflixList.setHasFixedSize(true)
        // Eighteen cached views make three rows of the six-column grid, and the prefetch count of
        // twelve below makes two rows.
        netflixList.setItemViewCacheSize(18)

        layoutManager.initialPrefetchItemCount = 12

        val cached = com.example.unitv.utils.StreamingProviderMiniDiskCache.load(requireContext(), "netflix")
        // A cache in which both lists are empty counts as a miss, so an empty saved catalog starts
        // a fresh load instead of showing a blank grid.
        if (cached != null && (cached.vod.isNotEmpty() || cached.series.isNotEmpty())) {
            vodSource = cached.vod
            seriesSource = cached.series
            Log.d("NetflixFragment", "Mini-cache do provedor carregado -> filmes=" + vodSource.size + ", séries=" + seriesSource.size)

            applyFilters()
        } else {
            statusView?.show("Sincronizando catálogo e capas…")
            val self = this@NetflixFragment

            loadJob = lifecycleScope.launch {
                val ctx = requireContext()
                try {
                    PreloadProgressStore.init(ctx)

                    val prov = "netflix"
                    val vod = PreloadConfig.NETFLIX_VOD_PER_PROVIDER
                    val tv  = PreloadConfig.NETFLIX_TV_PER_PROVIDER
                    val ser = PreloadConfig.NETFLIX_SERIES_PER_PROVIDER

                    // The cursors are read before the chunk is built, and the commit below derives
                    // new offsets from these values, not from anything the build returns.
                    val vodCur = PreloadProgressStore.getCursor(ctx, prov, "vod")
                    val tvCur  = PreloadProgressStore.getCursor(ctx, prov, "tv")
                    val serCur = PreloadProgressStore.getCursor(ctx, prov, "series")

                    Log.d("NetflixFragment", "MiniCache INÍCIO -> vod: offset=" + vodCur.offset + " returned=" + vodCur.lastReturned + ", tv: offset=" + tvCur.offset + " returned=" + tvCur.lastReturned + ", series: offset=" + serCur.offset + " returned=" + serCur.lastReturned)

                    val mini = withContext(Dispatchers.IO) {
                        com.example.unitv.utils.CatalogMiniCacheBuilder.buildProviderChunkFromCategoryHead(
                            ctx = ctx,
                            vodPerProvider = vod,
                            tvPerProvider  = tv,
                            seriesPerProvider = ser
                        )
                    }

                    val con = com.example.unitv.utils.MainActivityEntryGuard.consumeRestart()
                    // The cursors move only when the entry guard returns "consume"; any other
                    // result leaves the stored offsets as they are.
                    val shouldAdvance = (con == "consume")
                    Log.d("NetflixFragment", "guard=$con -> shouldAdvance=$shouldAdvance")

                    Log.d("NetflixFragment", "Mini-cache do provedor pré-carregado e salvo em mini_disk/netflix.json")
                    Log.d("NetflixFragment", "Cursor ATUAL salvo (main_passive herda do MainFragment) -> vod: offset=" + vodCur.offset + ", limit=" + vodCur.limit + ", returned=" + vodCur.lastReturned + ", exhausted=" + vodCur.exhausted +
                            " | tv: offset=" + tvCur.offset + ", limit=" + tvCur.limit + ", returned=" + tvCur.lastReturned + ", exhausted=" + tvCur.exhausted +
                            " | series: offset=" + serCur.offset + ", limit=" + serCur.limit + ", returned=" + serCur.lastReturned + ", exhausted=" + serCur.exhausted)


                    if (shouldAdvance) {
                        // A type counts as exhausted when it is flagged so or when its last fetch
                        // returned nothing. For example, offset 40 with 20 returned becomes 60,
                        // while 0 returned resets the offset to 0.
                        val vodExhausted = (vodCur.exhausted || vodCur.lastReturned == 0)
                        val tvExhausted  = (tvCur.exhausted  || tvCur.lastReturned == 0)
                        val serExhausted = (serCur.exhausted || serCur.lastReturned == 0)

                        // coerceAtLeast(0) stops the saved offset from going negative when offset
                        // plus lastReturned sums below zero.
                        val newVodOffset = if (vodExhausted) 0 else (vodCur.offset + vodCur.lastReturned).coerceAtLeast(0)
                        val newTvOffset  = if (tvExhausted)  0 else (tvCur.offset  + tvCur.lastReturned ).coerceAtLeast(0)
                        val newSerOffset = if (serExhausted) 0 else (serCur.offset + serCur.lastReturned).coerceAtLeast(0)

                        PreloadProgressStore.saveCursor(ctx, prov, "vod", offset = newVodOffset, limit = vod, lastReturned = vodCur.lastReturned, exhausted = vodExhausted)
                        PreloadProgressStore.saveCursor(ctx, prov, "tv", offset = newTvOffset, limit = tv, lastReturned = tvCur.lastReturned, exhausted = tvExhausted)
                        PreloadProgressStore.saveCursor(ctx, prov, "series", offset = newSerOffset, limit = ser, lastReturned = serCur.lastReturned, exhausted = serExhausted)

                        Log.d("NetflixFragment", "Cursor COMMIT salvo -> avançaria para vod=$newVodOffset, tv=$newTvOffset, series=$newSerOffset")

                    }

                    // The fragment may have been detached while the IO work ran, so returning here
                    // avoids touching views afterwards. The cursor commit above has already
                    // happened by this point.
                    if (!self.isAdded || self.view == null) return@launch

                    if (mini == null || (mini.vod.isEmpty() && mini.series.isEmpty())) {
                        Log.e("NetflixFragment", "Falha ao pré-carregar mini-cache do provedor ou resposta vazia")

                        // loadJob is cleared before the work passes to loadDiskCache with the root
                        // view, so this finished job is no longer tracked.
                        self.loadJob = null
                        loadDiskCache(self, root)
                        return@launch
                    }

                    self.vodSource = mini.vod
                    self.seriesSource = mini.series

                    self.applyFilters()
                } catch (t: Exception) {
                    Log.e("NetflixFragment", "Erro ao pré-carregar mini-cache do provedor TMDB", t)

                    if (!self.isAdded || self.view == null) return@launch

                    self.statusView?.show("Erro ao carregar catálogo: " + t.message)
                }
            }
        }

        return root
    }

    override fun onDestroyView() {
        // Both jobs are cancelled so that neither writes to the adapter or statusView after the
        // view is gone.
        loadJob?.cancel()
        loadJob = null
        searchJob?.cancel()
        searchJob = null
        statusView = null
        super.onDestroyView()
    }

    fun applyFilters() {
        // Cancels a pending full-list update from an earlier call so that it cannot overwrite this
        // newer data.
        searchJob?.cancel()

        // For example, 150 movies and 8 series give a first page of 20 movies and 8 series.
        val seriesPage = seriesSource.take(seriesPageSize)
        val vodPage = vodSource.take(vodPageSize)

        mixedAdapter.updateItems(series = seriesPage, vods = vodPage)

        if (seriesPage.isNotEmpty() || vodPage.isNotEmpty()) {
            netflixList.scrollToPosition(0)
        }

        statusView?.hide()
        LoadingDialogs.dismiss(activity as? AppCompatActivity)

        // The delayed full update is scheduled only when either list was cut short. With 150
        // movies, the 70 ms job replaces the page with all 150.
        if (seriesSource.size > seriesPage.size || vodSource.size > vodPage.size) {
            searchJob = lifecycleScope.launch {
                delay(70L)
                mixedAdapter.updateItems(series = seriesSource, vods = vodSource)
            }
        }
    }
}
