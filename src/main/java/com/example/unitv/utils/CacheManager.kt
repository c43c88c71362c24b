/*
 * Keeps offline copies of the catalogue in two places. Small values (owner key, timestamp, user
 * info, migration flag) go in the AppCacheSmall preferences, and each list of live, VOD and series
 * categories and streams is a gzip-compressed JSON file under filesDir/json_cache. Every typed
 * save/load pair goes through writeCacheFile/readCacheFile with a fixed file name and a TypeToken,
 * so Gson can rebuild the generic list. File writes and user-info saves first run
 * migrateLegacyCache, which deletes the old AppCache preferences and records that in a flag.
 * Errors are logged and swallowed, and loads return null for a missing, empty or unreadable file.
 */
package com.example.unitv.utils

import android.content.Context
import android.os.Build
import android.util.Log
import com.example.unitv.models.LiveCategory
import com.example.unitv.models.LiveStream
import com.example.unitv.models.Series
import com.example.unitv.models.SeriesCategory
import com.example.unitv.models.UserInfo
import com.example.unitv.models.VodCategory
import com.example.unitv.models.VodStream
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.tasks.LegacyCacheCleaner
import java.io.File
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.lang.reflect.Type
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

object CacheManager {
    /**
     * One Gson instance serves every file read and write and the user-info string.
     */
    private val gson = Gson()

    /**
     * Limpa cache do diretório interno e externo
     */
    fun clearCache(context: Context) {
        try {
            // json_cache lives under filesDir rather than cacheDir, so deleting the cache dirs
            // alone would leave the list files; clearAllCaches below removes them.
            context.cacheDir?.let { it.deleteRecursively() }
            context.externalCacheDir?.let { it.deleteRecursively() }
            clearAllCaches(context)

            Log.d("CacheManager", "Cache limpo com sucesso")
        } catch (e: Exception) {
            Log.w("CacheManager", "Erro ao limpar cache: ${e.message}")
        }
    }

    /**
     * Remove todos os caches (arquivos e SharedPreferences antigas)
     */
    @JvmStatic
    fun clearAllCaches(context: Context) {
        try {
            // Remove diretório de JSON cache
            val dir = File(context.filesDir, "json_cache")
            if (!dir.exists()) dir.mkdirs()
            // Deleting json_cache makes every list load return null until the next save. Clearing
            // AppCacheSmall also drops the migration flag, so the next write or user-info save
            // runs the legacy deletion again.
            dir.deleteRecursively()

            // Limpa SharedPreferences atual
            context.getSharedPreferences("AppCacheSmall", Context.MODE_PRIVATE)
                .edit().clear().apply()
        } catch (e: Exception) {
            Log.w("CacheManager", "Erro ao limpar cache: ${e.message}")
            // If this first block fails, return skips the legacy cleanup below.
            return
        }

        // Remove SharedPreferences legada 'AppCache'
        try {
            // From API 24 (N) the legacy prefs are removed through LegacyCacheCleaner; on older
            // versions the AppCache.xml file is deleted directly from the app's shared_prefs
            // directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                LegacyCacheCleaner.deleteLegacyPrefs(context)
            } else {
                val sharedPrefsDir = File(context.applicationInfo.dataDir, "shared_prefs")
                File(sharedPrefsDir, "AppCache.xml").takeIf { it.exists() }?.delete()
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Remove cache legado
     */
    fun migrateLegacyCache(context: Context) {
        val prefs = context.getSharedPreferences("AppCacheSmall", Context.MODE_PRIVATE)
        if (!prefs.getBoolean("migrated_to_file_cache_v1", false)) {
            // The flag is written before the deletion is tried, so a failed deletion is only
            // attempted again after clearAllCaches resets the preferences.
            prefs.edit().putBoolean("migrated_to_file_cache_v1", true).apply()

            // Remove SharedPreferences legada
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    LegacyCacheCleaner.deleteLegacyPrefs(context)
                } else {
                    val sharedPrefsDir = File(context.applicationInfo.dataDir, "shared_prefs")
                    File(sharedPrefsDir, "AppCache.xml").takeIf { it.exists() }?.delete()
                }
                Log.d("CacheManager", "Legacy SharedPreferences 'AppCache' removido.")
            } catch (e: Exception) {
                Log.w("CacheManager", "Falha ao remover legacy SharedPreferences: ${e.message}")
            }
        }
    }

    fun saveCacheOwner(context: Context, baseUrl: String, username: String) {
        // Both parts are trimmed and joined with '|', e.g. baseUrl "srv " and username " u1" give
        // "srv|u1"; the timestamp records when that owner was saved.
        val key = baseUrl.trim() + "|" + username.trim()
        val prefs = context.getSharedPreferences("AppCacheSmall", Context.MODE_PRIVATE)
        prefs.edit()
            .putString("cache_owner_v1", key)
            .putLong("cache_ts_v1", System.currentTimeMillis())
            .apply()
    }

    /**
     * Returns null when no owner was saved or after clearAllCaches cleared the preferences.
     */
    fun loadCacheOwner(context: Context): String? =
        context.getSharedPreferences("AppCacheSmall", Context.MODE_PRIVATE).getString("cache_owner_v1", null)

    fun saveUserInfo(context: Context, info: UserInfo?) {
        // A null info is stored by Gson as the text null, which loadUserInfo parses back to null.
        context.getSharedPreferences("AppCacheSmall", Context.MODE_PRIVATE)
            .edit()
            .putString("user_info", gson.toJson(info))
            .apply()

        migrateLegacyCache(context)
    }

    fun loadUserInfo(context: Context): UserInfo? {
        val json = context.getSharedPreferences("AppCacheSmall", Context.MODE_PRIVATE)
            .getString("user_info", null)
        // Missing or empty text returns null without parsing; unlike the file loads there is no
        // catch here, so malformed JSON throws to the caller.
        return if (json.isNullOrEmpty()) null else gson.fromJson(json, UserInfo::class.java)
    }

    fun saveCategories(context: Context, categories: List<LiveCategory>) {
        // The anonymous TypeToken subclass keeps the element type List<LiveCategory> at runtime;
        // without it Gson could not tell which class to build for each element.
        writeCacheFile(
            context,
            "categories.json.gz",
            categories,
            object : TypeToken<List<LiveCategory>>() {}.type
        )
    }

    fun loadCategories(context: Context): List<LiveCategory>? {
        return readCacheFile(
            context,
            "categories.json.gz",
            object : TypeToken<List<LiveCategory>>() {}.type
        )
    }

    fun saveStreams(context: Context, streams: List<LiveStream>) {
        writeCacheFile(
            context,
            "streams.json.gz",
            streams,
            object : TypeToken<List<LiveStream>>() {}.type
        )
    }

    fun loadStreams(context: Context): List<LiveStream>? {
        return readCacheFile(
            context,
            "streams.json.gz",
            object : TypeToken<List<LiveStream>>() {}.type
        )
    }

    // ======= FILMES (VOD) =======
    fun saveVodCategories(context: Context, categories: List<VodCategory>) {
        writeCacheFile(
            context,
            "vod_categories.json.gz",
            categories,
            object : TypeToken<List<VodCategory>>() {}.type
        )
    }

    fun loadVodCategories(context: Context): List<VodCategory>? {
        return readCacheFile(
            context,
            "vod_categories.json.gz",
            object : TypeToken<List<VodCategory>>() {}.type
        )
    }

    fun saveVodStreams(context: Context, streams: List<VodStream>) {
        writeCacheFile(
            context,
            "vod_streams.json.gz",
            streams,
            object : TypeToken<List<VodStream>>() {}.type
        )
    }

    fun loadVodStreams(context: Context): List<VodStream>? {
        return readCacheFile(
            context,
            "vod_streams.json.gz",
            object : TypeToken<List<VodStream>>() {}.type
        )
    }

    // ======= SÉRIES =======
    fun saveSeriesCategories(context: Context, categories: List<SeriesCategory>) {
        writeCacheFile(
            context,
            "series_categories.json.gz",
            categories,
            object : TypeToken<List<SeriesCategory>>() {}.type
        )
    }

    fun loadSeriesCategories(context: Context): List<SeriesCategory>? {
        return readCacheFile(
            context,
            "series_categories.json.gz",
            object : TypeToken<List<SeriesCategory>>() {}.type
        )
    }

    fun saveSeries(context: Context, series: List<Series>) {
        writeCacheFile(context, "series.json.gz", series, object : TypeToken<List<Series>>() {}.type)
    }

    fun loadSeries(context: Context): List<Series>? {
        return readCacheFile(context, "series.json.gz", object : TypeToken<List<Series>>() {}.type)
    }

    // ======= FUNÇÕES GENÉRICAS =======
    private fun writeCacheFile(context: Context, fileName: String, data: List<*>, type: Type) {
        // Each call overwrites the whole file for its name, so a save replaces the previous list
        // rather than adding to it.
        try {
            // Migração de cache legado antes de salvar
            migrateLegacyCache(context)

            val dir = File(context.filesDir, "json_cache")
            if (!dir.exists()) dir.mkdirs()

            // Bytes flow writer → gzip → buffer → file; closing the writer first flushes it and
            // finishes the gzip trailer before the file stream closes.
            File(dir, fileName).outputStream().buffered().use { fos ->
                GZIPOutputStream(fos).use { gos ->
                    OutputStreamWriter(gos, Charsets.UTF_8).use { writer ->
                        gson.toJson(data, type, writer)
                    }
                }
            }
        } catch (e: Exception) {
            Log.w("CacheManager", "Erro ao salvar $fileName: ${e.message}")
        }
    }

    /**
     * The result of Gson is cast to T unchecked, so T must match the given type; the typed load
     * functions keep both in step.
     */
    private fun <T> readCacheFile(context: Context, fileName: String, type: Type): T? {
        return try {
            val dir = File(context.filesDir, "json_cache")
            if (!dir.exists()) dir.mkdirs()

            val file = File(dir, fileName)
            // A zero-length file would make GZIPInputStream throw on its header, so it returns
            // null directly, like a missing file.
            if (file.exists() && file.length() > 0) {
                file.inputStream().buffered().use { fis ->
                    GZIPInputStream(fis).use { gis ->
                        InputStreamReader(gis, Charsets.UTF_8).use { reader ->
                            gson.fromJson(reader, type) as T?
                        }
                    }
                }
            } else null
        } catch (e: Exception) {
            // Corrupt gzip data, bad JSON or an I/O error is logged and reported as null, the same
            // as having no cache.
            Log.w("CacheManager", "Erro ao ler $fileName: ${e.message}")
            null
        }
    }
}
