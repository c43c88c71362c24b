/*
 * Persists one provider's VOD and series lists as gzip-compressed JSON under the app's files
 * directory, and reads them back. save writes the lists, key, timestamp and version to a file
 * named from the sanitized key. load reverses the stream into an Entry and drops items that fail
 * to parse. Both log errors instead of throwing, and clearAll removes the whole directory.
 */
package com.example.unitv.utils

import android.content.Context
import android.util.Log
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

/**
 * Mini-cache em disco do conteúdo de um provedor.
 *
 * - Guarda a lista de filmes (VOD) e séries, um arquivo por provedor.
 *
 * Formato: JSON comprimido com GZIP.
 */
object StreamingProviderMiniDiskCache {

    private const val TAG = "StreamingMiniDiskCache"
    private const val DIR_PATH = "json_cache/streaming_mini"

    private val gson = Gson()

    // ── Estrutura persistida --------------------------------------

    data class Entry(
        val providerKey: String,
        val vod: List<VodStream>,
        val series: List<Series>,
        val savedAt: Long = System.currentTimeMillis(),
        val version: Int = 1
    )

    // ── Paths -----------------------------------------------------

    private fun dir(context: Context): File =
        File(context.filesDir, DIR_PATH).also { if (!it.exists()) it.mkdirs() }

    /**
     * The key is trimmed and lowercased, and any character outside a-z, 0-9, underscore and hyphen
     * becomes an underscore, so ' My TV.net ' maps to mini_my_tv_net.json.gz. Distinct keys can
     * share a file.
     */
    private fun fileFor(context: Context, providerKey: String): File {
        val safe = providerKey.trim().lowercase()
            .replace(Regex("[^a-z0-9_\\-]"), "_")
            .ifBlank { "provider" }
        return File(dir(context), "mini_$safe.json.gz")
    }

    // ── Salvar ----------------------------------------------------

    fun save(context: Context, providerKey: String, vod: List<VodStream>, series: List<Series>) {
        // Entry fills savedAt with the current time and version 1. The stored key is trimmed and
        // lowercased but not sanitized.
        val entry = Entry(providerKey = providerKey.trim().lowercase(), vod = vod, series = series)
        val root = JsonObject()
        root.addProperty("providerKey", entry.providerKey)
        root.add("vod", gson.toJsonTree(entry.vod).asJsonArray)
        root.add("series", gson.toJsonTree(entry.series).asJsonArray)
        root.addProperty("savedAt", entry.savedAt)
        root.addProperty("version", entry.version)

        try {
            // The innermost writer closes first, which flushes it and completes the GZIP stream
            // before the file itself is closed.
            FileOutputStream(fileFor(context, providerKey)).use { fos ->
                BufferedOutputStream(fos).use { bos ->
                    GZIPOutputStream(bos).use { gos ->
                        OutputStreamWriter(gos, Charsets.UTF_8).use { writer ->
                            gson.toJson(root, writer)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Failures are only logged and save returns normally, so callers cannot tell whether
            // the file was written.
            Log.w(TAG, "Falha ao salvar mini-cache '$providerKey': ${e.message}")
        }
    }

    // ── Carregar --------------------------------------------------

    fun load(context: Context, providerKey: String): Entry? {
        return try {
            val file = fileFor(context, providerKey)
            // A missing or zero-length file counts as nothing cached, and null is returned without
            // opening it.
            if (!file.exists() || file.length() <= 0L) return null

            FileInputStream(file).use { fis ->
                BufferedInputStream(fis).use { bis ->
                    GZIPInputStream(bis).use { gis ->
                        InputStreamReader(gis, Charsets.UTF_8).use { reader ->
                            val root = JsonParser.parseReader(reader).asJsonObject
                            // Absent fields fall back to the requested key, a saved time of 0 and
                            // version 1.
                            val storedKey = root.get("providerKey")?.asString ?: providerKey
                            val savedAt = root.get("savedAt")?.asLong ?: 0L
                            val version = root.get("version")?.asInt ?: 1
                            // getAsJsonArray gives null when the field is absent, and parseArray
                            // turns that into an empty list.
                            val vodArr = root.getAsJsonArray("vod")
                            val seriesArr = root.getAsJsonArray("series")

                            // Each element is parsed on its own, so one malformed item becomes
                            // null and is dropped rather than failing the whole load.
                            val vod = parseArray<VodStream>(vodArr) { el ->
                                runCatching { gson.fromJson(el, VodStream::class.java) }.getOrNull()
                            }
                            val series = parseArray<Series>(seriesArr) { el ->
                                runCatching { gson.fromJson(el, Series::class.java) }.getOrNull()
                            }

                            // A stored savedAt of 0 or less is replaced by the current time, so a
                            // file without a timestamp looks freshly saved.
                            Entry(storedKey, vod, series, savedAt = savedAt.takeIf { it > 0 } ?: System.currentTimeMillis(), version = version)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Any read, gzip or JSON error, including a root that is not an object, yields null
            // just like a cache miss.
            Log.w(TAG, "Falha ao ler mini-cache '$providerKey': ${e.message}")
            null
        }
    }

    // ── Limpar tudo -----------------------------------------------

    fun clearAll(context: Context) {
        // Deletion errors are ignored, and the next save recreates the directory through dir().
        try { dir(context).deleteRecursively() } catch (_: Exception) {}
    }

    // ── Helper ----------------------------------------------------

    private inline fun <T> parseArray(arr: JsonArray?, crossinline mapper: (JsonElement) -> T?): List<T> {
        // A missing field and an empty array both give an empty list. Otherwise mapNotNull keeps
        // the non-null results in array order.
        if (arr == null || arr.size() == 0) return emptyList()
        return arr.mapNotNull(mapper)
    }
}
