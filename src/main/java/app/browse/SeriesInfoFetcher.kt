/*
 * Fetches one series' details from ApiService and fills SeriesDetailFragment's text fields and
 * season list. A failed or empty response, or any thrown exception, shows a short toast instead.
 * UI work switches to Dispatchers.Main, so the caller may run this on a background dispatcher.
 * Seasons are sorted and given to a LiveListAdapter whose callback receives the episode map, and
 * the first season's episodes are shown immediately.
 */
package app.browse

import android.util.Log
import android.widget.Toast
import app.callbacks.CallbackLambda
import app.ui.catalog.LiveListAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.unitv.network.ApiService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun SeriesDetailFragment.fetchSeriesInfo(api: ApiService, user: String, pass: String, seriesId: Int) {
    try {
        val response = api.getSeriesInfo(user, pass, seriesId = seriesId.toString())
        // A failed status and a null body are handled the same way: no fields change and only the
        // toast appears.
        if (!response.isSuccessful || response.body() == null) {
            withContext(Dispatchers.Main) { Toast.makeText(context, "Erro ao carregar informações da série.", Toast.LENGTH_SHORT).show() }
            return
        }
        seriesInfo = response.body()
        withContext(Dispatchers.Main) {
            seriesInfo?.let {
                nameText.setText(it.info.name)
                // For the optional fields, null keeps the text already shown. The name has no such
                // fallback.
                plotText.setText(it.info.plot ?: plotText.text)
                genreText.setText(it.info.genre ?: genreText.text)
                castText.setText(it.info.cast ?: castText.text)
                ratingText.setText(it.info.rating ?: ratingText.text)
                yearText.setText(it.info.releaseDate ?: yearText.text)
                val episodesMap = it.episodes
                if (!episodesMap.isNullOrEmpty()) {
                    // Sorts season keys in descending, case-insensitive string order, not numeric
                    // order. For example, "1", "2", "10" become "2", "10", "1".
                    val seasons = episodesMap.keys.sortedWith(Comparator { x: String, y: String ->
                        y.toString().lowercase().compareTo(x.toString().lowercase())
                    })
                    val seasonAdapter = LiveListAdapter(seasons, CallbackLambda(7, this@fetchSeriesInfo, episodesMap))
                    secondaryList.layoutManager = LinearLayoutManager(requireContext())
                    secondaryList.adapter = seasonAdapter
                    secondaryList.setHasFixedSize(false)
                    // exibe os episódios da primeira temporada da lista
                    showEpisodes(episodesMap[seasons.first()])
                }
            }
        }

    } catch (e: Exception) {
        // Any exception from the request or the UI update ends here, and a connection-error toast
        // is shown.
        withContext(Dispatchers.Main) { Log.e("SeriesDetalhe", "Erro: ${e.message}"); Toast.makeText(context, "Erro de conexão ao carregar episódios", Toast.LENGTH_SHORT).show() }
    }
}
