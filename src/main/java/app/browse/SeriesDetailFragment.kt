/*
 * Shows one series' details. onCreate reads the Series from the "serie" argument, and onCreateView
 * binds the views. onViewCreated fills the text and cover, reads saved credentials, and launches
 * fetchSeriesInfo on an IO coroutine. showEpisodes sorts and binds the episode list and focuses
 * its first row. series has to be set in onCreate before onViewCreated reads it.
 */
package app.browse

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.catalog.EpisodeAdapter
import com.example.unitv.R
import com.example.unitv.models.Episode
import com.example.unitv.models.Series
import com.example.unitv.models.SeriesInfo
import com.example.unitv.network.RetrofitClient
import com.squareup.picasso.Picasso
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SeriesDetailFragment : Fragment() {

    /**
     * Assigned only from the arguments in onCreate.
     */
    lateinit var series: Series

    lateinit var backgroundImage: ImageView
    lateinit var nameText: TextView
    lateinit var plotText: TextView
    lateinit var genreText: TextView
    lateinit var castText: TextView
    lateinit var ratingText: TextView
    lateinit var yearText: TextView
    lateinit var secondaryList: RecyclerView
    lateinit var episodesList: RecyclerView

    var seriesInfo: SeriesInfo? = null
    /**
     * Holds the last sorted list passed to showEpisodes; it stays empty until a non-empty list
     * arrives.
     */
    var episodes: List<Episode> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // Without an arguments bundle, series stays unset and the first read in onViewCreated throws.
            series = it.getSerializable("serie") as Series
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.activity_details_series, container, false)

        backgroundImage = view.findViewById(R.id.backgroundImage)
        nameText = view.findViewById(R.id.txtTitulo)
        plotText = view.findViewById(R.id.txtSinopse)
        genreText = view.findViewById(R.id.txtGenero)
        castText = view.findViewById(R.id.txtElenco)
        ratingText = view.findViewById(R.id.txtAvaliacao)
        yearText = view.findViewById(R.id.txtEpisodiosLancamento)
        // The names cross over: secondaryList is bound to the seasons view, while episodesList is
        // bound to recyclerViewSecondary.
        secondaryList = view.findViewById(R.id.recyclerViewTemporadas)
        episodesList = view.findViewById(R.id.recyclerViewSecondary)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A blank cover becomes null, so Picasso treats it as no image instead of trying to load
        // an empty path.
        Picasso.get()
            .load(series.cover.ifBlank { null })
            .into(backgroundImage)

        nameText.text = series.name
        // Null optional fields show as empty text rather than the word null.
        plotText.text = series.plot ?: ""
        genreText.text = series.genre ?: ""
        castText.text = series.cast ?: ""
        ratingText.text = series.rating ?: ""
        yearText.text = series.releaseDate ?: ""

        // Dados de autenticação salvos nas preferências do app
        val seriesID = series.seriesId
        // getString returns a nullable type even with a "" default, hence the null-or-empty checks
        // below.
        val prefs = requireActivity().getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE)
        val user = prefs.getString("username", "")
        val pass = prefs.getString("password", "")
        val baseUrl = prefs.getString("baseUrl", "")

        // If any credential is missing, the screen keeps only the local series data and makes no
        // network request.
        if (user.isNullOrEmpty() || pass.isNullOrEmpty() || baseUrl.isNullOrEmpty()) {
            Toast.makeText(context, "Dados de login não encontrados.", Toast.LENGTH_LONG).show()
        } else {
            // A Retrofit service is obtained for the stored base URL and passed to the coroutine.
            val apiService = RetrofitClient.getApiForUrl(baseUrl)
            // Busca os detalhes da série e exibe os episódios na thread principal
            lifecycleScope.launch(Dispatchers.IO) {
                // The request runs on IO; fetchSeriesInfo fills the season list (secondaryList) and
                // shows the first season's episodes on the main thread.
                fetchSeriesInfo(apiService, user, pass, seriesID)
            }
        }

        // Runs right away, before episodes arrive, so focus lands on the list itself. showEpisodes
        // later moves it to the first row.
        episodesList.isFocusable = true
        episodesList.isFocusableInTouchMode = true
        episodesList.requestFocus()
    }

    /**
     * Touches views, so it must run on the main thread.
     */
    fun showEpisodes(list: List<Episode>?) {
        // A null or empty list leaves the current episodes and adapter untouched.
        if (list.isNullOrEmpty()) return

        // Sorted by episode number, so episode 2 comes before episode 10.
        episodes = list
            .sortedBy { it.episodeNum } // Ordena pelo número do episódio

        // A new adapter replaces any previous one on each call, and clicking an episode only shows
        // its title in a toast.
        val adapter = EpisodeAdapter(
            episodes = episodes,
            onEpisodeClicked = { episode ->
                Toast.makeText(context, "Clique: ${episode.title}", Toast.LENGTH_SHORT).show()
            },
        )

        episodesList.layoutManager =
            LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        episodesList.adapter = adapter
        episodesList.setHasFixedSize(false)

        // Garante foco no primeiro episódio após o layout finalizar
        episodesList.post {
            episodesList.findViewHolderForAdapterPosition(0)?.itemView?.requestFocus()
        }
    }
}
