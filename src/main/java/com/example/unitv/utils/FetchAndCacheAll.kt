/*
 * Downloads the account profile and the live, movie and series catalogues from the server through
 * RetrofitClient, saves each one with CacheManager, then publishes them to AppSessionStore and
 * sets LoadingBoxHelper.warmedUp. Each catalogue request has its own try, so a failed list becomes
 * empty instead of stopping the run. Only exceptions outside those guards end run with false, such
 * as building the client, the user info call or saving. The order matters because the series list
 * is fetched before series categories, which may be rebuilt from it.
 */
package com.example.unitv.utils

import android.content.Context
import android.util.Log
import com.example.unitv.models.SeriesCategory
import com.example.unitv.network.RetrofitClient

class FetchAndCacheAll(
    private val progress: (String) -> Unit,
    private val serverUrl: String,
    private val username: String,
    private val password: String,
    private val context: Context
) {
/**
 * Returns true only when every step through publishing to memory finishes; on false the final
 * progress message still says the app proceeds without the data.
 */
suspend fun run(): Boolean  {
    try {
        progress.invokeAndLogStatus("Aguarde Estamos Conectando ao servidor...")
        val api = RetrofitClient.getApiForUrl(serverUrl)

        progress.invokeAndLogStatus("Aguarde Estamos Validando sua assinatura")
        val userInfoResponse = api.getUserInfoTyped(username, password)
        // A null body gives a null userInfo. It is not saved to disk, but it still overwrites
        // AppSessionStore.currentUser.
        val userInfo = userInfoResponse.body()?.userInfo

        progress.invokeAndLogStatus("Aguarde Estamos Atualizando as categorias (Canais)...")
        val categories = try {
            // orEmpty makes a null body give the same empty list as a thrown exception, so the
            // saved and published values are never null.
            api.getLiveCategories(username, password).body().orEmpty()
        } catch (e: Exception) {
            emptyList()
        }

        progress.invokeAndLogStatus("Aguarde Estamos Atualizando os canais...")
        val streams = try {
            api.getLiveStreams(username, password).body().orEmpty()
        } catch (e: Exception) {
            emptyList()
        }

        progress.invokeAndLogStatus("Aguarde Estamos Atualizando as categorias (Filmes)...")
        val vodCategories = try {
            api.getVodCategories(username, password).body().orEmpty()
        } catch (e: Exception) {
            emptyList()
        }

        progress.invokeAndLogStatus("Aguarde Estamos Atualizando os filmes...")
        val vodStreams = try {
            api.getVodStreams(username, password).body().orEmpty()
        } catch (e: Exception) {
            emptyList()
        }

        progress.invokeAndLogStatus("Aguarde Estamos Atualizando as séries...")
        val seriesList = try {
            api.getSeries(username, password).body().orEmpty()
        } catch (e: Exception) {
            emptyList()
        }

        progress.invokeAndLogStatus("Aguarde Estamos Atualizando categorias (Séries)...")
        // The fallback runs only on an exception, not on a null body. For example, three series in
        // category 7 and one in category 9 give two categories. Each takes the first item's
        // categoryName, or "Categoria 9" when that is null, with parentId -1.
        val seriesCategories = try {
            api.getSeriesCategories(username, password).body().orEmpty()
        } catch (e: Exception) {
            // Rebuild the categories from the downloaded series when the request fails
            seriesList.groupBy { it.categoryId }
                .map { (categoryId, items) ->
                    val title = items.firstOrNull()?.categoryName ?: "Categoria $categoryId"
                    SeriesCategory(categoryId = categoryId, categoryName = title, parentId = -1)
                }
        }

        progress.invokeAndLogStatus("Aguarde Estamos Salvando os dados...")
        userInfo?.let { CacheManager.saveUserInfo(context, it) }
        // This records which server and user the cache belongs to, and WarmUpFromDisk checks it
        // before reusing the disk data.
        CacheManager.saveCacheOwner(context, serverUrl, username)
        CacheManager.saveCategories(context, categories)
        CacheManager.saveStreams(context, streams)
        CacheManager.saveVodCategories(context, vodCategories)
        CacheManager.saveVodStreams(context, vodStreams)
        CacheManager.saveSeries(context, seriesList)
        CacheManager.saveSeriesCategories(context, seriesCategories)

        progress.invokeAndLogStatus("Aguarde Estamos Aplicando dados na memória...")
        AppSessionStore.currentUser = userInfo
        AppSessionStore.liveCategories = categories
        AppSessionStore.liveStreams = streams
        AppSessionStore.vodCategories = vodCategories
        AppSessionStore.vodStreams = vodStreams
        AppSessionStore.seriesCategories = seriesCategories
        AppSessionStore.series = seriesList

        progress.invokeAndLogStatus("Aguarde Estamos Carregando seus favoritos...")
        // A failure while loading favourites is ignored so that it cannot turn a completed
        // download into a false result.
        try {
            AppSessionStore.initialize(context)
        } catch (e: Exception) {
        }
        // This is set only after all lists are in memory, so a later WarmUpFromDisk run returns
        // true at once.
        LoadingBoxHelper.warmedUp = true
        progress.invokeAndLogStatus(
            "Atualização completa ✅ (Canais: ${streams.size} | Filmes: ${vodStreams.size} | Séries: ${seriesList.size})"
        )
        Log.d("SessionWarmup", "fetchAndCacheAll ok ui=${userInfo != null} live=${streams.size} vod=${vodStreams.size} series=${seriesList.size}")
        return true
    } catch (e: Exception) {
        Log.w("SessionWarmup", "fetchAndCacheAll falhou: ${e.message}")
        progress.invokeAndLogStatus("Falha ao baixar dados. Entrando mesmo assim...")
    }
    return false
}
}
