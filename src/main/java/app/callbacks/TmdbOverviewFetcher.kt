/*
 * Searches TMDB for a title and shows the first result's overview in MainActivity's description
 * view. run() makes a blocking OkHttp call, so it belongs off the main thread, and only the view
 * update switches to Dispatchers.Main. Any exception, whether from the network or from parsing, is
 * only logged.
 */
package app.callbacks

import com.example.unitv.activities.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Busca a sinopse do título no TMDB e a exibe se o título mostrado não mudou
class TmdbOverviewFetcher(
    private val isTv: Boolean,
    private val activity: MainActivity,
    private val title: String
) {
    suspend fun run() {
        try {
            // splitTitleAndYear yields the search text and an optional year, and a null year
            // leaves the year filter off.
            val cleanTitlePair = activity.splitTitleAndYear(title)
            val cleanTitle = cleanTitlePair.first
            val year = cleanTitlePair.second

            val type = if (isTv) "tv" else "movie"
            val query = java.net.URLEncoder.encode(cleanTitle, "UTF-8")
            var tmdbUrl = "${activity.tmdbBaseUrl}/3/search/$type?api_key=YOUR_TMDB_API_KEY&query=$query&language=pt-BR"
            // TV searches filter by first air date year and movies by release year. For example,
            // year 2019 on a movie appends &year=2019.
            if (year != null) tmdbUrl += if (isTv) "&first_air_date_year=$year" else "&year=$year"

            val tmdbClient = okhttp3.OkHttpClient()
            val tmdbRequest = okhttp3.Request.Builder().url(tmdbUrl).build()
            val tmdbResponse = tmdbClient.newCall(tmdbRequest).execute()

            if (tmdbResponse.isSuccessful) {
                val resStr = tmdbResponse.body?.string()
                // Gson parses the response into an untyped Map, so the fields are read with safe
                // casts. A missing or differently typed field gives null and skips the update.
                val data = com.google.gson.Gson().fromJson(resStr, Map::class.java)
                val results = data["results"] as? List<Map<String, Any>>
                if (!results.isNullOrEmpty()) {
                    val firstMatch = results[0]
                    val overview = firstMatch["overview"] as? String
                    if (!overview.isNullOrEmpty()) {
                        withContext(Dispatchers.Main) {
                            // Checking against the original title stops a slow response from
                            // overwriting the description of a title shown since the search began.
                            if (activity.titleView?.text == title) {
                                activity.descriptionView?.text = overview
                                activity.descriptionView?.maxLines = 4
                                activity.descriptionView?.ellipsize = android.text.TextUtils.TruncateAt.END
                            }
                        }
                    }
                }
            }
            // A refused search leaves its body unread; closing frees the connection.
            tmdbResponse.close()
        } catch (e: Exception) {
            android.util.Log.e("MainActivity", "TMDB Error: ${e.message}")
        }
    }
}
