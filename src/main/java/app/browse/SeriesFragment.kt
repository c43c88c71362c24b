/*
 * Shows the series catalog as a list of categories beside a five-column grid, where tapping a
 * category refills the grid through filterByCategory. Series and categories come from
 * AppSessionStore in memory or, when both are empty there, from CacheManager on an IO coroutine,
 * and then pass through setupCategories. setupCategories puts four fixed entries (all, continue,
 * favorites, recent) ahead of the loaded categories and selects "all". Views must exist before
 * setupCategories runs, because it binds adapters and filters the grid; dataLoaded ensures the
 * load happens once for each fragment instance.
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
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.tasks2.CategoryAdapter
import app.ui.catalog.CategoryItem
import app.ui.catalog.EpisodeAdapter
import com.example.unitv.R
import com.example.unitv.models.Series
import com.example.unitv.models.SeriesCategory
import com.example.unitv.utils.AppSessionStore
import com.example.unitv.utils.CacheManager
import com.example.unitv.utils.FavoritesManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray

class SeriesFragment : Fragment() {
    lateinit var rvCategorias: RecyclerView
    lateinit var rvSeries: RecyclerView

    lateinit var seriesAdapter: EpisodeAdapter
    var categoryAdapter: CategoryAdapter? = null

    /**
     * The whole series list; every category filter is computed from it on each selection.
     */
    var series = emptyList<Series>()
    /**
     * The four fixed entries followed by the loaded categories, in display order;
     * sortTopCategories and the view rebuild both depend on that order.
     */
    var categories = mutableListOf<CategoryItem>()
    var selectedCategory: CategoryItem? = null

    // Controle para não carregar dados repetidamente
    var dataLoaded = false

    /**
     * Null becomes "", so ID and name comparisons never need null checks.
     */
    fun trimOrEmpty(text: String?): String = text?.trim().orEmpty()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // dataLoaded is a fragment field and outlives the view, so it is set before the load
        // starts and any later onViewCreated takes the rebuild branch.
        if (!dataLoaded) {
            dataLoaded = true
            // 1. Tenta pegar tudo instantaneamente da Memória
            val cachedSeries = AppSessionStore.series
            val cachedCategories = AppSessionStore.seriesCategories

            // Memory is used when either list has entries; the other list may then be empty, and
            // the cache is not consulted for it.
            if (cachedSeries.isNotEmpty() || cachedCategories.isNotEmpty()) {
                this.series = cachedSeries

                android.util.Log.d("SeriesFragment", "Séries vindo da memória: series=${cachedSeries.size} cats=${cachedCategories.size}"
                )
                // Usa as categorias que vieram da memória (instantâneo)
                setupCategories(cachedCategories)
            } else {
                // 2. Se a memória estiver vazia, busca em segundo plano (IO Thread)
                // The load lives as long as the fragment, so a view recreated meanwhile gets its lists.
                lifecycleScope.launch(Dispatchers.IO) {
                    // Carrega as séries salvas
                    val allSeries = CacheManager.loadSeries(requireContext()) ?: emptyList()

                    // Carrega as categorias de séries
                    val cats = CacheManager.loadSeriesCategories(requireContext()) ?: emptyList()

                    // setupCategories binds adapters and scrolls views, so it runs on the main
                    // thread.
                    withContext(Dispatchers.Main) {
                        series = allSeries
                        setupCategories(cats)
                    }
                }
            }
        } else {
            // A recreated view gets new lists; the loaded categories (after the four fixed ones)
            // and series are bound to them again.
            setupCategories(categories.drop(4).filterIsInstance<SeriesCategory>())
        }

        // Intercepta o botão voltar
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            // The callback disables itself and then dispatches back again, so the next handler in
            // line receives the press instead of this one.
            override fun handleOnBackPressed() {
                isEnabled = false
                requireActivity().onBackPressedDispatcher.onBackPressed()
            }
        })
    }

    fun filterByCategory(category: CategoryItem) {
        Log.d("SeriesFragment", "Categoria selecionada: '${category.categoryName}' ID: '${category.categoryId}'")

        // The four fixed IDs get special handling; any other ID is a real category from the loaded
        // list.
        val filteredSeries = when (trimOrEmpty(category.categoryId)) {
            "all" -> series
            "continue" -> {
                val prefs = requireContext().getSharedPreferences("series_continue", android.content.Context.MODE_PRIVATE)
                // "order" holds a JSON array of series IDs; a missing key or unparseable text
                // yields an empty array, so the grid is empty.
                val jsonStr = prefs.getString("order", "[]") ?: "[]"
                val arr = try { JSONArray(jsonStr) } catch (e: Exception) { JSONArray() }
                val orderedIds = mutableListOf<String>()
                for (i in 0 until arr.length()) {
                    val id = arr.optString(i)
                    if (!id.isNullOrBlank()) orderedIds.add(id)
                    // Blank entries are skipped and at most 120 IDs are kept, so a stored array of
                    // 200 valid IDs shows only the first 120.
                    if (orderedIds.size >= 120) break
                }
                val byId = series.associateBy { it.seriesId.toString() }
                // Order comes from the stored array, and IDs with no matching series are dropped;
                // with duplicate seriesIds, associateBy keeps the last one.
                orderedIds.mapNotNull { byId[it] }
            }
            "favorites" -> {
                val favIds = FavoritesManager.getFavoriteSeriesIds(requireContext())
                series.filter { favIds.contains(it.seriesId.toString()) }
            }
            "recent" -> {
                val now = System.currentTimeMillis()
                // 30 days in milliseconds: 30 × 86,400,000 = 2,592,000,000.
                val cutoff = now - 30L * 24L * 60L * 60L * 1000L
                val sdf = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault())
                series.map { s ->
                    val ts = try {
                        val d = s.releaseDate
                        // A blank or unparseable date becomes 0, and 0 passes the filter below, so
                        // undated series are shown after every dated one because of the descending
                        // sort.
                        if (d.isNullOrBlank()) 0L else (sdf.parse(d)?.time ?: 0L)
                    } catch (_: Exception) { 0L }
                    s to ts
                }
                .filter { it.second == 0L || it.second >= cutoff }
                .sortedByDescending { it.second }
                .take(120)
                .map { it.first }
            }
            else -> series.filter {
                // First try an exact match on the trimmed category ID; only when nothing matches
                // does the name-based fallback below run.
                trimOrEmpty(it.categoryId) == trimOrEmpty(category.categoryId)
            }.ifEmpty {
                val categoryName = trimOrEmpty(category.categoryName)
                // Only the text before "|" is kept, so a name like "Ação | HD" is matched as
                // "Ação".
                val normalizedName = if (categoryName.contains("|")) {
                    categoryName.substringBefore("|").trim()
                } else {
                    categoryName
                }

                // An empty name would match every series with a blank categoryName, so it yields
                // no results instead.
                if (normalizedName.isNotEmpty()) {
                    series.filter {
                        trimOrEmpty(it.categoryName).equals(normalizedName, ignoreCase = true)
                            || trimOrEmpty(it.categoryId) == trimOrEmpty(normalizedName)
                    }
                } else {
                    emptyList()
                }
            }
        }

        // Garantir visibilidade e ordem de desenho corretas
        rvSeries.visibility = View.VISIBLE
        // Raises the grid above sibling views in its parent so it draws on top.
        rvSeries.bringToFront()
        
        // Aplica novo submit
        seriesAdapter.submitList(filteredSeries)
        // Forces every visible cell to rebind after the new list is submitted.
        seriesAdapter.notifyDataSetChanged()
        // Each new selection starts at the top of the grid instead of the previous scroll offset.
        rvSeries.scrollToPosition(0)
    }

    fun setupCategories(categoryList: List<SeriesCategory>) {
        // Categorias fixas no topo, seguidas das categorias recebidas
        val allCategories = mutableListOf<CategoryItem>()
        // These IDs are exactly the ones filterByCategory handles specially; the rebuild in
        // onViewCreated drops the first four entries, so exactly four must come first.
        allCategories.add(SeriesCategory("all", "Todas as Séries", -1))
        allCategories.add(SeriesCategory("continue", "Continue Assistindo", -1))
        allCategories.add(SeriesCategory("favorites", "Favoritos", -1))
        allCategories.add(SeriesCategory("recent", "Recentes Lancados", -1))
        allCategories.addAll(categoryList)
        this.categories = allCategories.toMutableList()

        // A new adapter is built on each call, so a recreated view binds to fresh views.
        categoryAdapter = CategoryAdapter(allCategories) { category ->
            selectedCategory = category
            filterByCategory(category)
        }
        rvCategorias.layoutManager = LinearLayoutManager(requireContext())
        rvCategorias.adapter = categoryAdapter
        (rvCategorias.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        rvCategorias.itemAnimator?.changeDuration = 0
        // Seleciona a categoria "all" por padrão
        val target = allCategories.firstOrNull { trimOrEmpty(it.categoryId) == "all" }
        if (target != null) {
            selectedCategory = target
            filterByCategory(target)
        }
    }

    /**
     * fromLeft true sorts the loaded categories A to Z by name, and false sorts them Z to A.
     */
    fun sortTopCategories(fromLeft: Boolean) {
        if (categories.isEmpty()) return
        // The four fixed entries stay pinned; only the loaded categories are sorted.
        val topN = minOf(4, categories.size)
        val top = categories.take(topN)
        val rest = categories.drop(topN)
        val sortedRest = if (fromLeft) rest.sortedBy { it.categoryName } else rest.sortedByDescending { it.categoryName }
        categories = (top + sortedRest).toMutableList()
        categoryAdapter?.updateCategories(categories)
        selectedCategory?.let { sel ->
            val index = categories.indexOfFirst { it.categoryId == sel.categoryId }
            if (index >= 0) {
                // Mantém a categoria selecionada visível
                rvCategorias.post {
                    rvCategorias.scrollToPosition(index)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_series, container, false)

        rvCategorias = view.findViewById(R.id.recyclerCategories)
        rvSeries = view.findViewById(R.id.gridSeries)

        // Adapter de Séries: o clique abre a página de informações da série
        seriesAdapter = EpisodeAdapter(SeriesClickHandler(this, 0))
        // Five columns per row of series posters.
        rvSeries.layoutManager = GridLayoutManager(requireContext(), 5)
        rvSeries.adapter = seriesAdapter
        (rvSeries.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        rvSeries.itemAnimator?.changeDuration = 0
        rvSeries.setHasFixedSize(true)

        // Navegação pelos botões do menu
        view.findViewById<View?>(R.id.navFilmes)?.setOnClickListener {
            try {
                // A failure to open the screen is swallowed, so the tap does nothing.
                NavClickListener(this@SeriesFragment, 1).onClick(it)
            } catch (_: Exception) {}
        }
        // The series button has an empty listener, so tapping it while on this screen does
        // nothing.
        view.findViewById<View?>(R.id.navSeries)?.setOnClickListener { }
        view.findViewById<View?>(R.id.navTvAoVivo)?.setOnClickListener {
            try {
                NavClickListener(this@SeriesFragment, 0).onClick(it)
            } catch (_: Exception) {}
        }
        view.findViewById<View?>(R.id.navBuscar)?.setOnClickListener {
            try {
                NavClickListener(this@SeriesFragment, 3).onClick(it)
            } catch (_: Exception) {}
        }
        view.findViewById<View?>(R.id.navFavoritos)?.setOnClickListener {
            try {
                // Selects the fixed favorites entry directly; before setupCategories has run,
                // categories is empty and the tap does nothing, and selectedCategory is not
                // updated.
                categories.firstOrNull { it.categoryId == "favorites" }?.let { filterByCategory(it) }
            } catch (_: Exception) {}
        }

        return view
    }
}
