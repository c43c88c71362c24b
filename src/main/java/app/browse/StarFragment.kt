/*
 * Shows one streaming provider's catalog as a six-column grid that mixes movies and series, beside
 * a vertical list of the provider's series and movie categories. On view creation it first tries a
 * per-provider disk mini-cache: when that holds items, the ones passing the SearchFilters checks
 * are painted at once, 20 of each kind at most, and a full background load starts if more exist;
 * otherwise a preparation coroutine runs. Typing in the search bar and picking a category both go
 * through startSearch, which cancels the running search and launches MixedContentLoadTask with a
 * pick. The base class reads allVod, allSeries and seriesCategories from this class. It falls back
 * to selectVodStreams and selectSeries, which filter the lists filled by loadCachedStreams against
 * the categories stored by loadCategories.
 */
package app.browse

import android.os.Bundle
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.tasks2.CategoryAdapter
import app.ui.catalog.CategoryItem
import app.ui.catalog.ContentAdapter
import com.example.unitv.R
import loading.LoadingIndicator
import ui.SearchBarHelper
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import com.example.unitv.utils.LoadingDialogs
import com.example.unitv.models.Series
import com.example.unitv.models.SeriesCategory
import com.example.unitv.models.VodCategory
import com.example.unitv.models.VodStream
import com.example.unitv.utils.AppSessionStore
import com.example.unitv.utils.CacheManager
import com.example.unitv.utils.LoadingBoxHelper
import com.example.unitv.utils.SearchFilters
import com.example.unitv.utils.StreamingProviderMiniDiskCache
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class StarFragment : MixedCatalogFragment() {

    private lateinit var rvCategorias: RecyclerView
    lateinit var rvStar: RecyclerView

    lateinit var mixedAdapter: ContentAdapter
    var statusView: LoadingIndicator? = null
    private var searchJob: Job? = null
    private var prepareJob: Job? = null

    /**
     * Set only when the mini-cache had items; it decides whether categories load at once without
     * an automatic search or a preparation job runs first.
     */
    private var hasCache = false
    private var vodStreams: List<VodStream> = emptyList()
    private var seriesItems: List<Series> = emptyList()
    var searchQuery: String = ""

    /**
     * Starts as VOD and turns MIXED on a mini-cache hit or when the trimmed search text grows;
     * nothing here sets it back.
     */
    var contentMode: ContentMode = ContentMode.VOD

    /** VOD shows the provider's categories one at a time; MIXED its movies and series together. */
    enum class ContentMode { VOD, MIXED }

    /**
     * Both overrides read and write the same private lists that selectVodStreams and selectSeries
     * scan, so whatever the base class assigns feeds those selections.
     */
    override var allVod: List<VodStream>
        get() = vodStreams
        set(value) { vodStreams = value }
    override var allSeries: List<Series>
        get() = seriesItems
        set(value) { seriesItems = value }

    /** A pick without series (or movies) shows the page's own selection of that kind. */
    override fun defaultVod() = selectVodStreams()
    override fun defaultSeries() = selectSeries()
    /**
     * Hold the full filtered mini-cache contents, while the grid shows at most vodLimit and
     * seriesLimit of them.
     */
    var cachedVodStreams: List<VodStream> = emptyList()
    var cachedSeries: List<Series> = emptyList()

    /**
     * Caps the first paint from the mini-cache: with 35 cached movies only 20 are shown, and
     * because 35 > 20 a full load is launched.
     */
    val vodLimit = 20
    val seriesLimit = 20

    var vodCategories: List<VodCategory> = emptyList()
    override var seriesCategories: List<SeriesCategory> = emptyList()

    /**
     * Aliases matched against category names, and in the fallbacks against stream titles and
     * series category names.
     */
    private val starNames = listOf(
        "Star+",
        "Star Plus"
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.fragment_star, container, false)

        rvCategorias = view.findViewById(R.id.categories_recycler)
        rvStar = view.findViewById(R.id.search_recycler)
        SearchBarHelper.attach(
            view = view,
            rv = rvStar,
            hint = "Buscar na Star",
            onQueryChanged = { query -> handleSearchChanged(query) },
        )

        // Nulled in onDestroyView, which is why every use goes through a ?. call.
        statusView = LoadingBoxHelper.attachLoadingBox(view, rvStar)

        // Tapping a series opens its info screen, and tapping a movie plays it.
        mixedAdapter = ContentAdapter(
            { series -> openSeriesInfo(series) },
            { stream -> playMovie(stream) },
            1,
        )

        rvStar.layoutManager = GridLayoutManager(
            requireContext(),
            6,
        )
        rvStar.adapter = mixedAdapter
        rvStar.setHasFixedSize(true)
        // With six columns, 18 cached views cover three full rows and the 12 prefetched items
        // cover two.
        rvStar.setItemViewCacheSize(18)

        (rvStar.layoutManager as? GridLayoutManager)?.apply {
            initialPrefetchItemCount = 12
        }

        // ---------- 1) Mini-cache do provedor Star+ ----------

        val miniEntry = StreamingProviderMiniDiskCache.load(
            context = requireContext(),
            providerKey = "star",
        )

        // An entry whose movie and series lists are both empty counts as a miss, so the
        // preparation path runs instead.
        if (miniEntry != null
            && (miniEntry.vod.isNotEmpty() || miniEntry.series.isNotEmpty())
        ) {
            hasCache = true
            contentMode = ContentMode.MIXED

            // Filtering happens before the 20-item limit, so every shown item has passed the check
            // and the truncation test below compares filtered sizes.
            val vodSafe = miniEntry.vod.filter { SearchFilters.isVodSafe(it) }
            cachedVodStreams = vodSafe

            val seriesSafe = miniEntry.series.filter { SearchFilters.isSeriesSafe(it) }
            cachedSeries = seriesSafe

            Log.d(
                "StarFragment",
                "Mini-cache do provedor carregado -> filmes=${cachedVodStreams.size}, séries=${cachedSeries.size}",
            )

            // cancela qualquer busca anterior
            searchJob?.cancel()

            // aplica direto na grade misturada
            val limitedSeries: List<Series> = cachedSeries.take(seriesLimit)
            val limitedVod: List<VodStream> = cachedVodStreams.take(vodLimit)

            mixedAdapter.updateItems(
                series = limitedSeries,
                vods = limitedVod,
            )

            // Jumps back to the top only when something was actually placed in the grid.
            if (limitedSeries.isNotEmpty() || limitedVod.isNotEmpty()) {
                rvStar.scrollToPosition(0)
            }

            statusView?.hide()
            // The cast gives null when the host is not an AppCompatActivity.
            LoadingDialogs.dismiss(activity as? AppCompatActivity)

            // se o provider tiver mais itens do que mostramos, segue uma busca “cheia” em segundo plano
            if (cachedSeries.size > limitedSeries.size ||
                cachedVodStreams.size > limitedVod.size
            ) {
                searchJob = lifecycleScope.launch { showFullStarLists(this@StarFragment) }
            }
        }

        // ---------- 2) Preparar catálogo / categorias ----------

        if (hasCache) {
            // skipInitialSearch keeps the first category's automatic search from replacing the
            // grid just filled from the cache.
            loadCategories(skipInitialSearch = true)
        } else {
            // Cancels any earlier preparation so two never run at once.
            prepareJob?.cancel()
            statusView?.setMessage("Preparando o ambiente…")
            prepareJob = lifecycleScope.launch {
                prepareStarCatalog(this@StarFragment)
            }
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Bound to viewLifecycleOwner, so the callback goes away with the view.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // The callback disables itself before dispatching again, so the dispatch
                    // reaches the next callback or the default back behavior instead of coming
                    // back here in a loop.
                    isEnabled = false
                    requireActivity().onBackPressedDispatcher.onBackPressed()
                }
            },
        )
    }

    // ---------------------------------------------------------------------
    // Busca mista (séries + filmes) da Star
    // ---------------------------------------------------------------------

    private fun handleSearchChanged(query: String) {
        val after = query.trim()

        // Aqui a busca é sempre MISTA (Séries + Filmes)

        val prev = searchQuery.trim()
        // Compares trimmed lengths: going from "lo" to "lok" counts as added text and switches to
        // MIXED, while deleting text leaves the mode unchanged.
        val addedChar = after.length > prev.length

        searchQuery = after

        if (addedChar) {
            contentMode = ContentMode.MIXED
        }

        // Every change, deletions and clearing included, starts a new search with a no-op pick.
        startSearch(after) { }
    }

    private fun startSearch(
        query: String,
        pick: () -> Any?,
    ) {
        // Only the latest request may write to the grid, so the running task is cancelled before
        // the new one is launched.
        searchJob?.cancel()

        statusView?.setMessage("Carregando os melhores conteúdos…")

        // Taken before launch and passed to the task together with the query.
        val startTime = SystemClock.uptimeMillis()

        searchJob = lifecycleScope.launch {
            MixedContentLoadTask(this@StarFragment, query, startTime, pick).run()
        }
    }

    // ---------------------------------------------------------------------
    // Carregamento de categorias Star (VOD + SÉRIES unificadas)
    // ---------------------------------------------------------------------

    fun loadCategories(
        skipInitialSearch: Boolean,
    ) {
        // 1) RAM primeiro
        var vodAll: List<VodCategory>? = AppSessionStore.vodCategories
            ?.takeIf(List<VodCategory>::isNotEmpty)

        // The in-memory session list is used only when it is non-empty; otherwise the disk cache
        // is read, and a null result becomes an empty list.
        if (vodAll == null) {
            vodAll = CacheManager.loadVodCategories(requireContext()).orEmpty()
        }

        Log.d("StarFragment", "Total de categorias VOD carregadas do cache: ${vodAll.size}")

        // Series categories are resolved the same way as the movie categories above.
        var seriesAll: List<SeriesCategory>? =
            AppSessionStore.seriesCategories?.takeIf(List<SeriesCategory>::isNotEmpty)
        if (seriesAll == null) {
            seriesAll =
                CacheManager.loadSeriesCategories(requireContext())
                    .orEmpty()
        }

        Log.d(
            "StarFragment",
            "Total de categorias SERIES carregadas do cache: ${seriesAll?.size}",
        )

        // 2) Filtra pelas categorias da Star (com aliases)

        val vodFiltered =
            vodAll.filter {
                // Categories with no text in the name are dropped before alias matching.
                SearchFilters.hasText(it.categoryName) &&
                    SearchFilters.matchesAnyAlias(it.categoryName, starNames)
            }

        val seriesFiltered =
            (seriesAll ?: emptyList()).filter {
                SearchFilters.hasText(it.categoryName) &&
                    SearchFilters.matchesAnyAlias(it.categoryName, starNames)
            }

        // Stored so that selectVodStreams and selectSeries can match streams by category id.
        vodCategories = vodFiltered
        seriesCategories = seriesFiltered

        // 3) Lista única SÉRIES + FILMES
        val unifiedItems = mutableListOf<CategoryItem>()
        // Series categories come first, so the automatic first search picks a series category
        // whenever there is one.
        unifiedItems.addAll(seriesCategories.map { category ->
            SeriesCategoryItem(category)
        })
        unifiedItems.addAll(vodCategories.map { category ->
            VodCategoryItem(category)
        })

        // A null category name becomes an empty query, and a null series category id becomes an
        // empty string.
        val adapter = CategoryAdapter(
            items = unifiedItems,
            onSelected = { item ->
                when (item) {
                    is VodCategoryItem -> startSearch(
                        query = item.category.categoryName ?: "",
                        pick = VodCategoryFilter(this, item.category, 1),
                    )

                    is SeriesCategoryItem -> startSearch(
                        query = item.category.categoryName ?: "",
                        pick = StarSeriesCategoryFilter(
                            this,
                            item.category,
                            item.category.categoryId ?: "",
                        ),
                    )

                    else -> {}
                }
            },
        )

        rvCategorias.layoutManager =
            LinearLayoutManager(requireContext())  // vertical
        rvCategorias.adapter = adapter

        // Primeira categoria automática
        if (!skipInitialSearch && unifiedItems.isNotEmpty()) {
            // Runs only when no cache was shown, and starts the search for the top category in the
            // list.
            when (val first = unifiedItems.first()) {
                is VodCategoryItem -> {
                    val firstCategory = first.category
                    startSearch(
                        query = firstCategory.categoryName ?: "",
                        pick = VodCategoryFilter(
                            this,
                            firstCategory,
                            1,
                        ),
                    )
                }

                is SeriesCategoryItem -> {
                    val firstCategory = first.category
                    val categoryId: String = firstCategory.categoryId ?: ""
                    startSearch(
                        query = firstCategory.categoryName ?: "",
                        pick = StarSeriesCategoryFilter(this, firstCategory, categoryId),
                    )
                }
            }
        }
    }

    // ---------------------------------------------------------------------
    // Seleção Star para busca mista
    // ---------------------------------------------------------------------

    fun selectVodStreams(): List<VodStream> {
        // With no movie categories the loop adds nothing, which sends selection to the name
        // fallback.
        val fromCategories = mutableListOf<VodStream>()

        for (stream in vodStreams) {
            if (vodCategories.isEmpty()) continue

            // 1) Primeiro tenta pela categoria da API
            for (category in vodCategories) {
                if (category.categoryId == stream.categoryId) {
                    fromCategories.add(stream)
                    // The break stops one stream from being added once per category that shares
                    // its id.
                    break
                }
            }
        }

        // Stream titles are matched against the aliases only when no stream matched by category
        // id.
        val fromNameFallback = if (fromCategories.isEmpty()) {
            val tmp = mutableListOf<VodStream>()
            for (stream in vodStreams) {
                val matchedByName = SearchFilters.matchesAnyAlias(stream.name, starNames)
                if (matchedByName) {
                    tmp.add(stream)
                }
            }
            tmp
        } else {
            emptyList()
        }

        // Merges both passes, drops repeated stream ids, keeps streams passing the check and caps
        // the result at 1000.
        val selected = (fromCategories + fromNameFallback)
            .distinctBy { it.streamId }
            .filter { SearchFilters.isVodSafe(it) }
            .take(1000)

        if (selected.isNotEmpty()) {
            return selected
        }

        val genreKeywords = listOf(
            "",
            "acao",
            "action",
            "aventura",
            "adventure",
            "ficcao",
            "",
            "drama",
            "suspense",
        )

        // Last resort when both passes found nothing; the sequence is lazy, so it stops after the
        // first 1000 matches.
        val fallback = vodStreams
            .asSequence()
            .filter { stream -> SearchFilters.matchesAnyAlias(stream.categoryName, genreKeywords) }
            .filter { stream -> SearchFilters.isVodSafe(stream) }
            .distinctBy { it.streamId }
            .take(1000)
            .toList()

        return fallback
    }

    fun selectSeries(): List<Series> {
        val fromCategories = mutableListOf<Series>()

        for (series in seriesItems) {
            if (seriesCategories.isEmpty()) continue

            // 1) Primeiro tenta pela categoria da API
            for (category in seriesCategories) {
                // Null ids are compared as empty strings, so a category with a null id matches
                // every series whose id is also null.
                if ((category.categoryId ?: "") == (series.categoryId ?: "")) {
                    fromCategories.add(series)
                    break
                }
            }
        }

        val fromNameFallback = if (fromCategories.isEmpty()) {
            val tmp = mutableListOf<Series>()
            for (series in seriesItems) {
                // A series matches by name if either its category name or its own title contains
                // an alias.
                val matchedByName =
                    SearchFilters.matchesAnyAlias(series.categoryName, starNames) ||
                        SearchFilters.matchesAnyAlias(series.name, starNames)

                if (matchedByName) {
                    tmp.add(series)
                }
            }
            tmp
        } else {
            emptyList()
        }

        // Same merge as for movies, deduplicated by seriesId and capped at 1000.
        val selected = (fromCategories + fromNameFallback)
            .distinctBy { it.seriesId }
            .filter { SearchFilters.isSeriesSafe(it) }
            .take(1000)

        if (selected.isNotEmpty()) {
            return selected
        }

        val genreKeywords = listOf(
            "",
            "acao",
            "action",
            "aventura",
            "adventure",
            "ficcao",
            "",
            "drama",
            "suspense",
        )

        // Genre fallback for series, run only when selection by category and by name both came up
        // empty.
        val fallback = seriesItems
            .asSequence()
            .filter { series -> SearchFilters.matchesAnyAlias(series.categoryName, genreKeywords) }
            .filter { series -> SearchFilters.isSeriesSafe(series) }
            .distinctBy { it.seriesId }
            .take(1000)
            .toList()

        return fallback
    }

    fun loadCachedStreams() {
        // Returns early only when both lists are filled; if either one is empty, both are loaded
        // again.
        if (vodStreams.isNotEmpty() && seriesItems.isNotEmpty()) return

        // Returns when the fragment is not attached to a context.
        val context = context ?: return

        // Prefers the non-empty session list; otherwise reads the disk cache, stores what it read
        // back into the session, and uses an empty list when both give nothing.
        val vodAll: List<VodStream> =
            (AppSessionStore.vodStreams
                ?.takeIf(List<VodStream>::isNotEmpty)
                ?: CacheManager.loadVodStreams(context)
                    ?.also { AppSessionStore.vodStreams = it })
                ?: emptyList()

        val seriesAll: List<Series> =
            (AppSessionStore.series
                ?.takeIf(List<Series>::isNotEmpty)
                ?: CacheManager.loadSeries(context)
                    ?.also { AppSessionStore.series = it })
                ?: emptyList()

        // Only items passing the SearchFilters checks are kept, the same rule the mini-cache path
        // applies.
        vodStreams = vodAll.filter { SearchFilters.isVodSafe(it) }
        seriesItems = seriesAll.filter { SearchFilters.isSeriesSafe(it) }

        Log.d("StarFragment", "Total de streams VOD carregados do cache: ${vodStreams.size}")
        Log.d("StarFragment", "Total de séries carregadas do cache: ${seriesItems.size}")
    }

    /**
     * Both jobs run in the fragment's lifecycleScope, which outlives the view, so they are
     * cancelled here before they can touch views that no longer exist.
     */
    override fun onDestroyView() {
        prepareJob?.cancel()
        prepareJob = null

        searchJob?.cancel()
        searchJob = null

        statusView = null

        super.onDestroyView()
    }

    // ---------------------------------------------------------------------
    // Helpers de normalização e matching de título
    // ---------------------------------------------------------------------

    companion object {
        /**
         * Lowercases the title and strips provider and content-type words. Order matters: "filmes"
         * is removed before "filme" so no stray "s" is left, and "star+" is removed before "+" is
         * turned into a space.
         */
        private fun normalizeTitle(input: String): String {
            val lower = input.lowercase()

            return lower
                .replace("star+", "")
                .replace("star plus", "")
                .replace("filmes", "")
                .replace("filme", "")
                .replace("séries", "")
                .replace("series", "")
                .replace("serie", "")
                .replace("", "")
                .replace("|", " ")
                .replace("-", " ")
                .replace("+", " ")
                .replace("".toRegex(), " ")
                .trim()
                .replace("".toRegex(), " ")
        }

        /**
         * Lower is better. Equality is checked before the blank test, so two blank strings still
         * score 0; for example, "loki" against "loki temporada" matches by containment and scores
         * 1.
         */
        private fun titleMatchScore(candidateNorm: String, queryNorm: String): Int {
            // Retorna:
            // 0 = igualdade
            // 1 = contém / overlap de palavras
            // 999 = não deu match razoável

            if (candidateNorm == queryNorm) return 0

            if (candidateNorm.isBlank() || queryNorm.isBlank()) return 999

            val containsMatch =
                candidateNorm.contains(queryNorm) ||
                    queryNorm.contains(candidateNorm)

            if (containsMatch) return 1

            // fallback: overlap de palavras
            val candidateWords = candidateNorm.split(*charArrayOf()).filter { it.length >= 3 }.toSet()
            // Words shorter than three characters are ignored; if either side has none left, the
            // score is 999.
            val queryWords = queryNorm.split(*charArrayOf()).filter { it.length >= 3 }.toSet()

            if (candidateWords.isEmpty() || queryWords.isEmpty()) return 999

            val overlap = (candidateWords intersect queryWords).size
            // Any shared word gives the same score of 1 as containment.
            if (overlap == 0) return 999

            return 1
        }
    }
}
