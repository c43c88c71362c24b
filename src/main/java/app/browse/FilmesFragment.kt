package app.browse

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.sort.StreamComparator
import app.tasks2.CategoryAdapter
import app.ui.catalog.VodStreamAdapter
import com.example.unitv.R
import com.example.unitv.activities.FilmeDetalhesActivity
import com.example.unitv.models.VodCategory
import com.example.unitv.models.VodStream
import com.example.unitv.utils.AppSessionStore
import com.example.unitv.utils.CacheManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The movies screen: category column (two fixed entries, then the panel's VOD categories) and
 * the poster grid, newest first. A pick opens the details, after the PIN for restricted titles.
 */
class FilmesFragment : Fragment() {
    lateinit var rvCategorias: RecyclerView
    lateinit var rvFilmes: RecyclerView
    lateinit var filmesAdapter: VodStreamAdapter
    var categoryAdapter: CategoryAdapter? = null

    var allStreams: List<VodStream> = emptyList()
    var categories: List<VodCategory> = emptyList()
    var selectedCategory: VodCategory? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_filmes, container, false)
        rvCategorias = view.findViewById(R.id.recyclerCategories)
        rvFilmes = view.findViewById(R.id.gridFilmes)

        // Action 0 handles poster clicks. The category column uses action 1.
        val onMovieClick = FilmesSelectionListener(this, 0)
        filmesAdapter = VodStreamAdapter { onMovieClick(it) }
        // Five posters per row.
        rvFilmes.layoutManager = GridLayoutManager(requireContext(), 5)
        rvFilmes.adapter = filmesAdapter
        rvCategorias.layoutManager = LinearLayoutManager(requireContext())

        // Top bar: 0 live, 1 movies, 2 series, 3 search, 4 categories/genres dialog.
        listOf(R.id.navTvAoVivo, R.id.navFilmes, R.id.navSeries, R.id.navBuscar, R.id.navCategorias)
            .forEachIndexed { action, id -> view.findViewById<View>(id).setOnClickListener(FilmesNavigationListener(this, action)) }
        return view
    }

    @Suppress("UNCHECKED_CAST")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val context = requireContext()
        viewLifecycleOwner.lifecycleScope.launch {
            // Session first (vodCategories holds the VOD categories, vodStreams the movies), else disk.
            val movies = (AppSessionStore.vodStreams as List<VodStream>).ifEmpty {
                withContext(Dispatchers.IO) { CacheManager.loadVodStreams(context) } ?: emptyList()
            }
            val cats = (AppSessionStore.vodCategories as List<VodCategory>).ifEmpty {
                withContext(Dispatchers.IO) { CacheManager.loadVodCategories(context) } ?: emptyList()
            }
            // Mutable copies are passed, so the session lists are not handed over themselves.
            FilmesCacheLoader(this@FilmesFragment, movies.toMutableList(), cats.toMutableList()).load()
        }
    }

    fun setupCategories(list: List<VodCategory>) {
        categories = list
        showCategoryColumn(
            listOf(VodCategory("all", "Todos os Filmes", -1), VodCategory("recent", "Adicionados Recentemente", -1)) + list
        )
    }

    /** The dialog's genres tab: one entry per genre named by the movies. */
    fun showGenres() {
        // Splits on commas and slashes, trims and dedupes. Example: "Ação, Drama/Comédia" gives
        // Ação, Comédia, Drama.
        val genres = allStreams.flatMap { (it.genre ?: "").split(',', '/') }
            .map { it.trim() }.filter { it.isNotEmpty() }.distinct().sorted()
        // The prefix keeps genre ids apart from the panel's category ids.
        showCategoryColumn(genres.map { VodCategory(GENRE_PREFIX + it, it, -1) })
    }

    private fun showCategoryColumn(items: List<VodCategory>) {
        val onCategoryClick = FilmesSelectionListener(this, 1)
        categoryAdapter = CategoryAdapter(items) { onCategoryClick(it) }
        rvCategorias.adapter = categoryAdapter
        // The first entry is selected and shown. An empty list leaves the grid unchanged.
        items.firstOrNull()?.let {
            selectedCategory = it
            filterByCategory(it)
        }
    }

    fun filterByCategory(category: VodCategory) {
        val id = category.categoryId.trim()
        val filtered = when {
            id == "all" -> allStreams
            // Added in the last 30 days (or with no date).
            id == "recent" -> allStreams.filter(VodAddedFilter(this, System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000))
            id.startsWith(GENRE_PREFIX) -> allStreams.filter {
                (it.genre ?: "").contains(id.removePrefix(GENRE_PREFIX), ignoreCase = true)
            }
            else -> allStreams.filter { it.categoryId.trim() == id }
        }
        filmesAdapter.items = filtered.sortedWith(StreamComparator(this, 5))
        filmesAdapter.notifyDataSetChanged()
        rvFilmes.scrollToPosition(0)
    }

    fun parseAddedTime(added: String?): Long = parseAdded(added)

    fun openDetails(stream: VodStream) {
        val intent = Intent(requireContext(), FilmeDetalhesActivity::class.java)
        intent.putExtra("extra_vod_name", stream.name)
        intent.putExtra("extra_vod_id", stream.streamId)
        intent.putExtra("extra_vod_ext", stream.containerExtension)
        startActivity(intent)
    }

    companion object {
        const val GENRE_PREFIX = "genre:"

        /** The panel's "added" field: epoch seconds, or a yyyy-MM-dd date; 0 when unknown. */
        fun parseAdded(added: String?): Long {
            val text = added?.trim().orEmpty()
            if (text.isEmpty()) return 0L
            // Example: "1700000000" gives 1700000000000 ms. Zero or negative numbers give 0.
            text.toLongOrNull()?.let { return if (it > 0) it * 1000L else 0L }
            return try {
                // Only the first ten characters are read, so a date followed by a time parses as
                // that day's midnight in the device time zone.
                SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(text.take(10))?.time ?: 0L
            } catch (_: Exception) {
                // Any text that cannot be parsed gives 0.
                0L
            }
        }
    }
}
