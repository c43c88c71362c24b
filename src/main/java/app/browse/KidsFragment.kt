package app.browse

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.tasks2.CategoryAdapter
import app.ui.catalog.VodStreamAdapter
import com.example.unitv.R
import com.example.unitv.models.VodCategory
import com.example.unitv.models.VodStream
import com.example.unitv.utils.AppSessionStore
import com.example.unitv.utils.CacheManager
import com.example.unitv.utils.SearchFilters
import com.example.unitv.utils.LoadingBoxHelper
import ui.SearchBarHelper
import loading.LoadingIndicator

/**
 * Fragment para exibir conteúdo infantil (Kids)
 * Reutiliza componentes existentes: CategoryAdapter (categorias), VodStreamAdapter (grade)
 */
class KidsFragment : Fragment() {
    lateinit var rvCategorias: RecyclerView
    lateinit var rvKids: RecyclerView

    lateinit var kidsAdapter: VodStreamAdapter

    var loadingIndicator: LoadingIndicator? = null

    var streams = listOf<VodStream>()
    var searchQuery: String = ""

    var filteredStreams = listOf<VodStream>()

    // Palavras-chave para identificar categorias infantis
    val kidsKeywords = listOf(
        "kids", "infantil", "infantis", "desenho", "desenhos", "cartoon", "cartoons",
        "animado", "animados", "animation", "animação", "animações",
        "child", "children", "baby", "bebê", "bebes",
        "crianca", "criancas", "criança", "crianças",
        "junior", "júnior", "teen", "nick", "nickelodeon",
        "disney", "pixar", "panda", "boomerang", "minnie", "mickey",
        "pocoyo", "inf", "toons", "toon", "kid", "kids tv", "kidz",
        "playkids", "nursery", "preschool", "lúdico", "ludico",
        "educativo", "educativos", "sesame", "patrulha canina",
        "paw patrol", "galinha pintadinha", "backyardigans",
        "peppa", "bob esponja", "spongebob", "aventura", "Aventura"

    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Intercepta o botão voltar
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Same pattern as in SeriesFragment: disable, then forward the press to the next
                // handler so the default back runs.
                isEnabled = false
                requireActivity().onBackPressedDispatcher.onBackPressed()
            }
        })
    }

    fun applyFilter() {
        // The search query narrows only the streams of the current category, not the whole
        // catalogue.
        val matches = filteredStreams.filter { SearchFilters.vodMatchesQuery(it, searchQuery) }
        // The display is capped at 1000 items. Anything beyond that is only logged, not shown.
        val limited = if (matches.size > 1000) matches.take(1000) else matches
        if (matches.size > limited.size) android.util.Log.d("KidsFragment", "Resultados limitados para exibição: ${limited.size}/${matches.size}")

        kidsAdapter.submitList(limited)
        // Rows are fully rebound even when the list is unchanged.
        kidsAdapter.notifyDataSetChanged()
    }

    fun filterByCategory(category: VodCategory) {
        // Filtrar streams por categoria (exatamente como SeriesFragment)
        val categorizedStreams = streams.filter { stream ->
            stream.categoryId == category.categoryId
        }

        // Atualizar lista filtrada
        filteredStreams = categorizedStreams

        android.util.Log.d("KidsFragment", "Conteúdo Kids encontrado para a categoria '${category.categoryName}': ${filteredStreams.size}")

        // Changing category keeps the active search query, which is re-applied to the new list.
        applyFilter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_kids, container, false)

        rvCategorias = view.findViewById(R.id.recyclerCategories)
        rvKids = view.findViewById(R.id.recyclerKids)

        SearchBarHelper.attach(view, rvKids, "Buscar no Kids") { q ->
            searchQuery = q
            // Each query change re-filters the current category on the main thread.
            applyFilter()
        }

        loadingIndicator = LoadingBoxHelper.attachLoadingBox(view, rvKids)

        // Carrega streams VOD da memória ou, se vazia, do cache
        val cachedStreams = AppSessionStore.vodStreams.ifEmpty {
            CacheManager.loadVodStreams(requireContext()) ?: emptyList()
        }
        
        // Filtra apenas streams seguros
        // Only streams that pass isVodSafe are kept, so filtering and search never see the rest.
        streams = cachedStreams.filter { stream ->
            SearchFilters.isVodSafe(stream)
        }

        android.util.Log.d("KidsFragment", "Total de streams VOD carregados do cache: ${streams.size}")

        // Adapter de Streams (Grid VOD)
        kidsAdapter = VodStreamAdapter { stream ->
            // Abre o player de filmes (VodPlayerActivity)
            KidsCallback(this, 2).invoke(stream)
        }

        rvKids.layoutManager = GridLayoutManager(requireContext(), 6)
        rvKids.adapter = kidsAdapter
        rvKids.setHasFixedSize(true)

        // Mantém mais views em cache durante a rolagem
        rvKids.setItemViewCacheSize(18)

        (rvKids.layoutManager as? GridLayoutManager)?.apply {
            // Quantidade de itens pré-carregados
            initialPrefetchItemCount = 12
        }

        // Adapter de Categorias
        // Carregar categorias da memória ou, se vazia, do cache
        val categories = AppSessionStore.vodCategories.ifEmpty {
            CacheManager.loadVodCategories(requireContext()) ?: emptyList()
        }
        
        android.util.Log.d("KidsFragment", "Total de categorias carregadas do cache: ${categories.size}")
        
        // Filtro rigoroso de categorias Kids
        val kidsCats = categories.filter { cat ->
            SearchFilters.isSafeText(cat.categoryName) && 
            kidsKeywords.any { kw -> cat.categoryName.contains(kw, ignoreCase = true) }
        }

        val catAdapter = CategoryAdapter(kidsCats) { category ->
            // ao clicar na categoria, atualiza o grid (com o aviso de carregamento)
            KidsCallback(this, 1).invoke(category)
        }
        rvCategorias.layoutManager = LinearLayoutManager(requireContext())
        rvCategorias.adapter = catAdapter

        // Seleciona primeira categoria kids e atualiza lista
        if (kidsCats.isNotEmpty()) {
            // With no matching category the grid starts empty, and searching then finds nothing,
            // because filteredStreams is still empty.
            filterByCategory(kidsCats.first())
        }

        return view
    }
}
