package app.callbacks

import android.app.Application
import android.content.Context
import app.viewmodels.CanaisViewModel
import com.example.unitv.network.RetrofitClient
import com.example.unitv.utils.AppSessionStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fills the view model with the live categories and channels held by the session, asking the
 * panel for them when the session (and its disk cache) had none.
 */
suspend fun canaisFlowsLoad(viewModel: CanaisViewModel) {
    viewModel.loading.value = true
    try {
        // If either list is empty, both are fetched. A response without a body keeps the list the
        // session already had.
        if (AppSessionStore.liveCategories.isEmpty() || AppSessionStore.liveStreams.isEmpty()) {
            val prefs = viewModel.getApplication<Application>().getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE)
            val user = prefs.getString("username", "").orEmpty()
            val pass = prefs.getString("password", "").orEmpty()
            val api = RetrofitClient.getApiForUrl(prefs.getString("baseUrl", "").orEmpty())
            // Missing preference values become empty strings, so a request is still sent.
            withContext(Dispatchers.IO) {
                api.getLiveCategories(user, pass).body()?.let { AppSessionStore.liveCategories = it }
                api.getLiveStreams(user, pass).body()?.let { AppSessionStore.liveStreams = it }
            }
        }
    } catch (e: Exception) {
        // The failure is reported and not rethrown. The view model is still filled from whatever
        // the session holds, and loading is cleared.
        viewModel.message.value = "Erro ao carregar canais: ${e.message}"
    }
    viewModel.allStreams = AppSessionStore.liveStreams
    viewModel.categories.value = AppSessionStore.liveCategories
    viewModel.loading.value = false
}
