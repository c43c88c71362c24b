/*
 * Loads the catalogues saved by CacheManager into AppSessionStore and returns whether the cached
 * session is usable. It returns immediately when LoadingBoxHelper.warmedUp is already set. When
 * both server and username are given, it rejects a cache whose stored owner differs. Lists that
 * load as null are skipped, so the session store keeps its previous values. A false result comes
 * with a message announcing that data will be refreshed or downloaded.
 */
package com.example.unitv.utils

import android.content.Context
import android.util.Log

class WarmUpFromDisk(private val progress: (String) -> Unit, private val serverUrl: String?, private val username: String?, private val context: Context) {
suspend fun run(): Boolean {
    try {
        // An earlier successful warm-up in this process skips all disk reads.
        if (LoadingBoxHelper.warmedUp) {
            progress.invokeAndLogStatus("Cache já carregado. Finalizando...")
            return true
        }
        // The disk cache is only trusted when it belongs to the same server and user
        if (!serverUrl.isNullOrBlank() && !username.isNullOrBlank()) {
            val currentOwner = serverUrl.trim() + "|" + username.trim()
            val cachedOwner = CacheManager.loadCacheOwner(context)
            if (cachedOwner.isNullOrBlank() || currentOwner != cachedOwner) {
                progress.invokeAndLogStatus("Cache de outro servidor detectado. Atualizando...")
                LoadingBoxHelper.warmedUp = false
                return false
            }
        }
        progress.invokeAndLogStatus("Lendo cache: Usuário...")
        val userInfo = CacheManager.loadUserInfo(context)
        progress.invokeAndLogStatus("Lendo cache: Categorias (Canais)...")
        val categories = CacheManager.loadCategories(context)
        progress.invokeAndLogStatus("Lendo cache: Canais...")
        val streams = CacheManager.loadStreams(context)
        progress.invokeAndLogStatus("Lendo cache: Categorias (Filmes)...")
        val vodCategories = CacheManager.loadVodCategories(context)
        progress.invokeAndLogStatus("Lendo cache: Filmes...")
        val vodStreams = CacheManager.loadVodStreams(context)
        progress.invokeAndLogStatus("Lendo cache: Categorias (Séries)...")
        val seriesCategories = CacheManager.loadSeriesCategories(context)
        progress.invokeAndLogStatus("Lendo cache: Séries...")
        val series = CacheManager.loadSeries(context)
        // Only channels, movies or series count toward hasContent, not categories, and one
        // non-empty list is enough.
        val hasContent = (streams?.isNotEmpty() == true) || (vodStreams?.isNotEmpty() == true) || (series?.isNotEmpty() == true)
        progress.invokeAndLogStatus("Aplicando cache na memória...")
        // Null guards keep a missing cache entry from clearing what the session store already
        // holds.
        userInfo?.let { AppSessionStore.currentUser = it }
        categories?.let { AppSessionStore.liveCategories = it }
        streams?.let { AppSessionStore.liveStreams = it }
        vodCategories?.let { AppSessionStore.vodCategories = it }
        vodStreams?.let { AppSessionStore.vodStreams = it }
        seriesCategories?.let { AppSessionStore.seriesCategories = it }
        series?.let { AppSessionStore.series = it }
        progress.invokeAndLogStatus("Carregando favoritos...")
        // A failure while loading favourites is ignored so the cache result depends only on the
        // loaded data.
        try {
            AppSessionStore.initialize(context)
        } catch (e: Exception) {
        }
        // Success needs both user info and some content. With user info present but all three
        // lists empty, this is false even though the lists were applied.
        LoadingBoxHelper.warmedUp = (userInfo != null && hasContent)
        progress.invokeAndLogStatus(
            if (LoadingBoxHelper.warmedUp) "Cache OK ✅ (Canais: ${streams?.size ?: 0} | Filmes: ${vodStreams?.size ?: 0} | Séries: ${series?.size ?: 0})"
            else "Cache incompleto (Canais: ${streams?.size ?: 0} | Filmes: ${vodStreams?.size ?: 0} | Séries: ${series?.size ?: 0})"
        )
        Log.d(
            "SessionWarmup",
            "warmUpFromDisk ok=${LoadingBoxHelper.warmedUp} ui=${userInfo != null} live=${streams?.size ?: 0} vod=${vodStreams?.size ?: 0} series=${series?.size ?: 0}"
        )
        return LoadingBoxHelper.warmedUp
    } catch (e: Exception) {
        Log.w("SessionWarmup", "warmUpFromDisk falhou: ${e.message}")
        progress.invokeAndLogStatus("Falha ao ler cache. Baixando dados...")
        return false
    }
}
}
