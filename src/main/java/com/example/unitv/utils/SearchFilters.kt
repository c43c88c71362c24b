/*
 * Provides text filters for catalogue lists. One check looks for listed adult substrings in series
 * and movie fields, another matches a free-text query against those fields, and a whole-word alias
 * match maps category names to category ids. Two normalisers sit underneath: trimToLower only
 * trims and lowercases, while normalizeForSearch also strips accents and turns punctuation into
 * single spaces. The keyword and query checks use trimToLower, so accents still matter there,
 * while alias matching uses normalizeForSearch.
 */
package com.example.unitv.utils

import com.example.unitv.models.Series
import com.example.unitv.models.SeriesCategory
import com.example.unitv.models.VodCategory
import com.example.unitv.models.VodStream
import java.text.Normalizer
import java.util.Locale

object SearchFilters {

    /**
     * Entries are matched as plain substrings, so a stem such as "erot" covers every word that
     * contains it; accented and unaccented spellings are listed separately because no accent
     * stripping happens in this check.
     */
    val adultKeywords = listOf(
        "adult",
        "adulto",
        "adulta",
        "+18",
        "18+",
        "xxx",
        "porn",
        "porno",
        "pornô",
        "pornografia",
        "pornographic",
        "erot",
        "erótico",
        "erotico",
        "hentai",
        "sex",
        "sexo",
        "sexual",
        "nude",
        "nudity",
        "nud",
        "onlyfans",
        "playboy",
        "redtube",
        "xvideos",
        "hot girls",
        "hotgirl",
        "milf",
        "bdsm",
        "fetish",
        "fetiche",
        "lesbian",
        "lésbica",
        "lesbica",
        "anal",
        "transando",
        "putaria",
        "safada",
        "novinha",
        "peit",
        "boobs",
        "buceta",
        "pussy",
        "penis",
        "vagina"
    )

    /**
     * Null or blank texts are skipped, and the first text containing any keyword returns true;
     * with no texts at all the result is false.
     */
    fun containsAdultKeyword(vararg texts: String?): Boolean {
        for (text in texts) {
            val normalized = text.trimToLower()
            if (normalized.isEmpty()) {
                continue
            }
            for (keyword in adultKeywords) {
                if (normalized.contains(keyword)) {
                    return true
                }
            }
        }
        return false
    }

    fun actionGenres(): List<String> = listOf(
        "acao",
        "ação",
        "action",
        "aventura",
        "adventure",
        "guerra",
        "war",
        "drama",
        "suspense"
    )

    fun isSafeText(text: String?): Boolean = !containsAdultKeyword(text)

    fun isSeriesSafe(series: Series): Boolean = !containsAdultKeyword(
        series.name,
        series.categoryName,
        series.genre,
        series.plot,
        series.cast,
        series.director
    )

    fun isVodSafe(vod: VodStream): Boolean = !containsAdultKeyword(
        vod.name,
        vod.genre,
        vod.plot,
        vod.description,
        vod.cast,
        vod.director
    )

    // Compara palavras inteiras: texto e apelidos são cercados por espaços.
    fun matchesAnyAlias(text: String?, aliases: List<String>): Boolean {
        // Both sides are normalised, so the text "Ação" matches the alias "acao".
        val normalized = text.normalizeForSearch()
        if (normalized.isEmpty()) {
            return false
        }
        // The space padding lets the alias "acao" match "filmes de acao" but not "reacao".
        val haystack = " $normalized "
        return aliases.any { alias ->
            val normalizedAlias = alias.normalizeForSearch()
            // An alias that normalises to empty, such as "--", is skipped rather than being tested
            // as a bare pair of spaces.
            normalizedAlias.isNotEmpty() && haystack.contains(" $normalizedAlias ")
        }
    }

    fun seriesMatchesQuery(series: Series, rawQuery: String): Boolean {
        // An empty or blank query matches every series.
        val query = rawQuery.trimToLower()
        if (query.isEmpty()) {
            return true
        }
        val fields = listOf(
            series.name,
            series.categoryName,
            series.genre,
            series.plot,
            series.cast,
            series.director,
            series.releaseDate
        )
        // This is a substring test, so the query "dr" matches "Drama"; because only trimming and
        // lowercasing are applied, "acao" does not match "Ação".
        return fields.any { field ->
            val normalized = field.trimToLower()
            normalized.isNotEmpty() && normalized.contains(query)
        }
    }

    fun vodMatchesQuery(vod: VodStream, rawQuery: String): Boolean {
        // This follows the same rules as the series version, and the year field is searched too.
        val query = rawQuery.trimToLower()
        if (query.isEmpty()) {
            return true
        }
        val fields = listOf(
            vod.name,
            vod.genre,
            vod.plot,
            vod.description,
            vod.cast,
            vod.director,
            vod.year,
            vod.releaseDate
        )
        return fields.any { field ->
            val normalized = field.trimToLower()
            normalized.isNotEmpty() && normalized.contains(query)
        }
    }

    // Remove acentos e pontuação, deixando minúsculas, dígitos e espaços simples.
    fun String?.normalizeForSearch(): String {
        val trimmed = this.orEmpty().trim()
        if (trimmed.isEmpty()) {
            return ""
        }
        // NFD splits an accented letter into its base letter plus a combining mark, and \p{M} then
        // removes the mark.
        val normalized = Normalizer.normalize(trimmed, Normalizer.Form.NFD)
            .replace("\\p{M}+".toRegex(), "")
            .lowercase(Locale.ROOT)
        // Example: "Ação & Aventura!" becomes "acao & aventura!", then "acao aventura " after the
        // replacement, and "acao aventura" after trimming.
        return normalized.replace("[^a-z0-9]+".toRegex(), " ")
            .trim()
            .replace("\\s+".toRegex(), " ")
    }

    /**
     * The root locale keeps lowercasing independent of the device language, for example Turkish
     * dotted-I rules.
     */
    fun String?.trimToLower(): String = this.orEmpty().trim().lowercase(Locale.ROOT)

    /** The Star page's check on a category name: true when it has any text once trimmed. */
    fun hasText(value: String?): Boolean = value.trimToLower().isNotEmpty()

    /**
     * Returns the ids of the categories whose names match an alias; unnamed categories are dropped.
     */
    fun seriesCategoryIdsByAlias(categories: List<SeriesCategory>, aliases: List<String>): Set<String> {
        // A matching category with a null id adds an empty string, and duplicate ids collapse
        // because the result is a set.
        return categories
            .asSequence()
            .filter { it.categoryName != null }
            .filter { matchesAnyAlias(it.categoryName, aliases) }
            .map { it.categoryId.orEmpty() }
            .toSet()
    }

    fun vodCategoryIdsByAlias(categories: List<VodCategory>, aliases: List<String>): Set<String> {
        return categories
            .asSequence()
            .filter { it.categoryName != null }
            .filter { matchesAnyAlias(it.categoryName, aliases) }
            .map { it.categoryId.orEmpty() }
            .toSet()
    }
}
