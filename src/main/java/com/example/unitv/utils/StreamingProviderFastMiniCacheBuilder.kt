package com.example.unitv.utils

import android.content.Context
import android.util.Log
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.stream.JsonReader
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.util.zip.GZIPInputStream

/**
 * Construtor rápido (em disco) do mini-cache por streaming.
 *
 * Lê diretamente [vodFile] e [seriesFile] em modo streaming (via [JsonReader]) e
 * descompacta GZIP on-the-fly, parando assim que tiver as entradas necessárias.
 */
object StreamingProviderFastMiniCacheBuilder {
    private const val TAG = "FastMiniCacheBuilder"

    private val gson = Gson()

    // Limites de segurança para evitar varredura completa do arquivo em JSONs gigantes.
    private const val MAX_SCAN_VOD = 12_000
    private const val MAX_SCAN_SERIES = 9_000

    /**
     * Conteúdo ADULTO: palavras-chave verificadas item a item sobre o JSON cru,
     * durante a leitura em streaming.
     */
    private val adultKeywords = listOf(
        "adult", "adulto", "adulta", "+18", "18+",
        "xxx", "porn", "porno", "pornô", "pornografia",
        "erot", "hentai", "sex", "sexo", "sexual", "nude", "nudity",
        "onlyfans", "xvideos", "redtube", "playboy",
        "milf", "bdsm", "fetish", "lesbian", "lésbica",
        "anal", "transando", "putaria",
        "novinha", "pussy", "penis", "vagina", "boobs"
    )

    /**
     * Null texts are dropped before joining. Matching is a plain lowercase substring test, so
     * short keywords also hit inside longer words; for example "sex" matches "Sussex".
     */
    private fun containsAdultMarkers(vararg texts: String?): Boolean {
        val text = texts.filterNotNull().joinToString(" ").lowercase()
        if (text.isBlank() || adultKeywords.isEmpty()) return false
        return adultKeywords.any { text.contains(it) }
    }

    /**
     * Lê campo "numérico" tentando várias chaves (snake_case / camelCase / id genérico).
     * Aceita número ou string numérica. Retorna null se nenhum campo válido encontrado.
     */
    private fun JsonObject.getInt(vararg keys: String): Int? {
        // Keys are tried in order, and the first key that yields a value wins. A present but
        // non-numeric string yields null from toIntOrNull without trying the later keys, while a
        // failed numeric conversion falls through to the next key.
        for (k in keys) {
            val el = get(k)
            if (el == null || el.isJsonNull) continue
            try {
                if (el.isJsonPrimitive) {
                    val p = el.asJsonPrimitive
                    if (p.isNumber) return p.asInt
                    if (p.isString) return p.asString.toIntOrNull()
                }
            } catch (_: Exception) { /* tenta próxima chave */ }
        }
        return null
    }

    /**
     * Lê campo "string" tentando várias chaves. Converte Number/Boolean para string.
     */
    private fun JsonObject.getString(vararg keys: String): String? {
        for (k in keys) {
            val el = get(k)
            if (el == null || el.isJsonNull) continue
            if (el.isJsonPrimitive) {
                val p = el.asJsonPrimitive
                if (p.isString) return p.asString
                // Numbers are rendered via toString, so an integral id stored as a JSON number is
                // compared with the category id set in textual form.
                if (p.isNumber) return p.asNumber.toString()
                if (p.isBoolean) return p.asBoolean.toString()
            }
        }
        return null
    }

    /**
     * Pré-filtro de segurança aplicado sobre o JSON CRU da série, em streaming.
     * Verifica nome, categoria, gênero, plot, cast e diretor contra a lista de palavras-chave
     * adultas.
     */
    private fun isSafeSeriesJson(json: JsonObject): Boolean {
        return !containsAdultMarkers(
            json.getString("name", "title"),
            json.getString("category_name", "categoryName", "category_label"),
            json.getString("genre", "genres"),
            json.getString("plot", "overview", "description", "synopsis"),
            json.getString("cast", "actors"),
            json.getString("director", "directors", "creator")
        )
    }

    /** Idem para VOD: sem categoria, valida nome, gênero, plot, cast, diretor. */
    private fun isSafeVodJson(json: JsonObject): Boolean {
        return !containsAdultMarkers(
            json.getString("name", "title"),
            json.getString("genre", "genres"),
            json.getString("plot", "overview", "description"),
            json.getString("cast", "actors"),
            json.getString("director", "directors")
        )
    }

    /**
     * Lê até `limit` séries compatíveis diretamente de [seriesFile]
     * usando streaming + GZIP on-the-fly. Para assim que o limite é atingido
     * ou após [MAX_SCAN_SERIES] itens lidos.
     *
     * Estratégia em duas passagens LÓGICAS (mas 1 única leitura de arquivo):
     *   1) Acumula em `matched` séries cujo categoryId pertence a `categoryIds`
     *      (ou, sem categorias, cujo nome/categoria casa com `aliases`).
     *   2) Acumula em `supplemental` as demais séries cujo texto contém algum token de
     *      [SearchFilters.actionGenres]. Itens de `supplemental` só são usados se faltar
     *      item em `matched`.
     */
    private fun readSeriesLimited(
        context: Context,
        categoryIds: Set<String>,
        aliases: List<String>,
        limit: Int
    ): List<Series> {
        val file = seriesFile(context)
        if (!file.exists() || file.length() <= 0L) return emptyList()

        val matched = ArrayList<Series>(limit)
        val supplemental = ArrayList<Series>(limit)
        // seenAll is shared by matched and supplemental, so an id already taken into one list is
        // never added to the other, and duplicate ids in the file are kept only once.
        val seenAll = HashSet<Int>(limit * 2)
        // hasCategoryIds means category ids were resolved. With ids, only an exact category_id match
        // counts, and aliases are never checked against names. Without ids, matching falls back to
        // alias text on category name or title.
        val hasCategoryIds = categoryIds.isNotEmpty()
        // Tokens usados para completar a lista com séries fora do alias.
        val actionTokens = SearchFilters.actionGenres()

        try {
            FileInputStream(file).use { fis ->
                BufferedInputStream(fis).use { bis ->
                    GZIPInputStream(bis).use { gzip ->
                        JsonReader(gzip.reader(Charsets.UTF_8)).use { reader ->
                            reader.beginArray()
                            var scanned = 0
                            while (reader.hasNext()) {
                                // A single malformed element is turned into null instead of
                                // aborting the loop; the reader has already consumed it, so the
                                // scan moves on to the next array item.
                                val json: JsonObject? = try {
                                    gson.fromJson<JsonObject>(reader, JsonObject::class.java)
                                } catch (_: Exception) { null }
                                if (json == null) {
                                    scanned++
                                    if (scanned >= MAX_SCAN_SERIES) break
                                    continue
                                }
                                scanned++

                                val id = json.getInt("series_id", "seriesId", "id") ?: if (scanned >= MAX_SCAN_SERIES) break else continue
                                // Pré-filtro adulto: rejeita o item antes de qualquer match.
                                if (!isSafeSeriesJson(json)) { if (scanned >= MAX_SCAN_SERIES) break else continue }
                                val catId = json.getString("category_id", "categoryId", "category")
                                val catName = json.getString("category_name", "categoryName", "category_label")
                                val name = json.getString("name", "title")

                                val matchedAlias = if (hasCategoryIds) {
                                    catId != null && catId in categoryIds
                                } else {
                                    // Sem categorias resolvidas: casa por nome da categoria ou título.
                                    SearchFilters.matchesAnyAlias(catName, aliases) ||
                                        SearchFilters.matchesAnyAlias(name, aliases)
                                }

                                if (matchedAlias) {
                                    addSeriesIfAbsent(matched, seenAll, id, json, limit)
                                    if (matched.size >= limit) break
                                } else if (supplemental.size < limit && matched.size + supplemental.size < limit) {
                                    // Fora do alias: entra no suplemento se título, categoria,
                                    // gênero ou plot contiver algum dos tokens.
                                    val haystack = listOf(
                                        name,
                                        catName,
                                        json.getString("genre", "genres"),
                                        json.getString("plot", "overview", "description", "synopsis")
                                    ).filterNotNull().joinToString(" ").lowercase()
                                    val isAction = actionTokens.any { tok -> haystack.contains(tok.lowercase()) }
                                    if (isAction) {
                                        addSeriesIfAbsent(supplemental, seenAll, id, json, limit)
                                    }
                                }

                                // Encerra cedo se já temos itens suficientes.
                                if (!hasCategoryIds && matched.size + supplemental.size >= limit) break
                                // Past MAX_SCAN_SERIES the scan stops only if something matched or
                                // the combined lists are full. If nothing matched and the lists
                                // are short, it keeps reading beyond the cap until the file ends
                                // or a match appears.
                                if (scanned >= MAX_SCAN_SERIES && matched.isNotEmpty()) break
                                if (scanned >= MAX_SCAN_SERIES && (matched.size + supplemental.size) >= limit) break
                            }
                            // Because the loop can break early, the reader may still be mid-array
                            // here, and endArray would throw; the exception is ignored since the
                            // stream is closed right after.
                            try { reader.endArray() } catch (_: Exception) { /* ignore */ }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "Falha ao ler SERIES em streaming: ${e.message}")
        }

        // Matched items always come first; supplemental items only fill the remaining slots. For
        // example, with limit 80, 50 matched and 60 supplemental, the result has the 50 matched
        // followed by the first 30 supplemental.
        if (matched.size >= limit) return matched
        val combined = ArrayList<Series>(limit)
        combined.addAll(matched)
        for (s in supplemental) {
            if (combined.size >= limit) break
            combined.add(s)
        }
        return combined
    }

    /**
     * Adiciona [json] (deserializado para Series) à lista alvo se o id ainda não estiver em [seenIds]
     * e o limite não foi atingido. Usado pelos 2 níveis de matching.
     */
    private fun addSeriesIfAbsent(
        target: MutableList<Series>,
        seenIds: HashSet<Int>,
        id: Int?,
        json: JsonObject,
        limit: Int
    ) {
        // The limit and dedup checks come before deserialization so the cost of gson.fromJson is
        // paid only for items that will actually be kept. The id is recorded only if parsing
        // succeeds, so a failed parse does not block a later item with the same id.
        if (id == null || target.size >= limit || id in seenIds) return
        val parsed = try { gson.fromJson(json, Series::class.java) } catch (_: Throwable) { null }
        if (parsed != null) { seenIds += id; target += parsed }
    }

    /**
     * Mesma lógica de [readSeriesLimited], para VOD (filmes) — em duas passagens lógicas:
     *   1) Match por categoryId no alias (ou, sem categorias, por título).
     *   2) Suplemento por tokens quando faltar item.
     */
    private fun readVodLimited(
        context: Context,
        categoryIds: Set<String>,
        aliases: List<String>,
        limit: Int
    ): List<VodStream> {
        val file = vodFile(context)
        if (!file.exists() || file.length() <= 0L) return emptyList()

        val matched = ArrayList<VodStream>(limit)
        val supplemental = ArrayList<VodStream>(limit)
        val seenAll = HashSet<Int>(limit * 2)
        val hasCategoryIds = categoryIds.isNotEmpty()
        val actionTokens = SearchFilters.actionGenres()

        try {
            FileInputStream(file).use { fis ->
                BufferedInputStream(fis).use { bis ->
                    GZIPInputStream(bis).use { gzip ->
                        JsonReader(gzip.reader(Charsets.UTF_8)).use { reader ->
                            reader.beginArray()
                            var scanned = 0
                            while (reader.hasNext()) {
                                val json: JsonObject? = try {
                                    gson.fromJson<JsonObject>(reader, JsonObject::class.java)
                                } catch (_: Exception) { null }
                                if (json == null) { scanned++; if (scanned >= MAX_SCAN_VOD) break; continue }
                                scanned++

                                val id = json.getInt("stream_id", "streamId", "id") ?: if (scanned >= MAX_SCAN_VOD) break else continue
                                // Pré-filtro adulto: rejeita o item antes de qualquer match.
                                if (!isSafeVodJson(json)) { if (scanned >= MAX_SCAN_VOD) break else continue }
                                val catId = json.getString("category_id", "categoryId", "category")
                                val name = json.getString("name", "title")

                                // For VOD, the fallback without category ids checks only the
                                // title, because category name is not read here.
                                val matchedAlias = if (hasCategoryIds) {
                                    catId != null && catId in categoryIds
                                } else {
                                    SearchFilters.matchesAnyAlias(name, aliases)
                                }

                                if (matchedAlias) {
                                    addVodIfAbsent(matched, seenAll, id, json, limit)
                                    if (matched.size >= limit) break
                                } else if (supplemental.size < limit && matched.size + supplemental.size < limit) {
                                    // Fora do alias: entra no suplemento se título, gênero ou plot
                                    // contiver algum dos tokens.
                                    val haystack = listOf(
                                        name,
                                        json.getString("genre", "genres"),
                                        json.getString("plot", "overview", "description")
                                    ).filterNotNull().joinToString(" ").lowercase()
                                    val isAction = actionTokens.any { tok -> haystack.contains(tok.lowercase()) }
                                    if (isAction) {
                                        addVodIfAbsent(supplemental, seenAll, id, json, limit)
                                    }
                                }

                                // Same early-exit rules as for series: the combined-limit exit
                                // applies only without category ids, and past MAX_SCAN_VOD the
                                // scan stops only once something has matched or the lists are
                                // full.
                                if (!hasCategoryIds && matched.size + supplemental.size >= limit) break
                                if (scanned >= MAX_SCAN_VOD && matched.isNotEmpty()) break
                                if (scanned >= MAX_SCAN_VOD && (matched.size + supplemental.size) >= limit) break
                            }
                            try { reader.endArray() } catch (_: Exception) { /* ignore */ }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "Falha ao ler VOD em streaming: ${e.message}")
        }

        if (matched.size >= limit) return matched
        val combined = ArrayList<VodStream>(limit)
        combined.addAll(matched)
        for (s in supplemental) {
            if (combined.size >= limit) break
            combined.add(s)
        }
        return combined
    }

    private fun addVodIfAbsent(
        target: MutableList<VodStream>,
        seenIds: HashSet<Int>,
        id: Int?,
        json: JsonObject,
        limit: Int
    ) {
        if (id == null || target.size >= limit || id in seenIds) return
        val parsed = try { gson.fromJson(json, VodStream::class.java) } catch (_: Throwable) { null }
        if (parsed != null) { seenIds += id; target += parsed }
    }

    private fun seriesFile(context: Context): File =
        File(context.filesDir, "json_cache/series.json.gz")

    private fun vodFile(context: Context): File =
        File(context.filesDir, "json_cache/vod_streams.json.gz")

    /**
     * Garante que existe um mini-cache em disco para a key informada. Se já existe, apenas
     * o devolve. Caso contrário, gera um filtrando por [aliases] e o persiste.
     *
     * Retorna o [StreamingProviderMiniDiskCache.Entry] ou null se nada for encontrado
     * (arquivos ausentes ou sem matches).
     */
    fun ensureMiniCache(
        context: Context,
        providerKey: String,
        aliases: List<String>,
        maxVod: Int = 80,
        maxSeries: Int = 80
    ): StreamingProviderMiniDiskCache.Entry? {
        // An existing mini-cache for this key is returned as is. It is not rebuilt even if the
        // aliases or the source files have changed since it was saved.
        StreamingProviderMiniDiskCache.load(context, providerKey)?.let { return it }

        val vodCats = CacheManager.loadVodCategories(context).orEmpty()
        val seriesCats = CacheManager.loadSeriesCategories(context).orEmpty()
        // IDs de categoria que casam com os aliases, resolvidos separadamente para VOD e séries.
        val vodCatIds = SearchFilters.vodCategoryIdsByAlias(vodCats, aliases)
        val seriesCatIds = SearchFilters.seriesCategoryIdsByAlias(seriesCats, aliases)

        val vod = readVodLimited(context, vodCatIds, aliases, maxVod)
        val series = readSeriesLimited(context, seriesCatIds, aliases, maxSeries)

        // Nothing is saved when both lists are empty, so the next call scans the files again
        // instead of caching an empty result.
        if (vod.isEmpty() && series.isEmpty()) {
            Log.w(TAG, "Mini-cache '${providerKey}' não pôde ser gerado (arquivos ausentes ou sem matches).")
            return null
        }

        StreamingProviderMiniDiskCache.save(context, providerKey, vod, series)
        // The saved entry is reloaded from disk rather than built in memory, so the return value
        // is whatever load reads back, and it is null if the save did not persist.
        return StreamingProviderMiniDiskCache.load(context, providerKey)
    }
}
