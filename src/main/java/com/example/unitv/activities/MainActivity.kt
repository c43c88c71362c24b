/*
 * Builds the home screen and keeps it current. onCreate wires the side menu and six shortcut
 * buttons, ranks the session catalogue into ten-item movie and series rows, and runs
 * MainActivityPoller on the IO dispatcher. The best movie, or the best series when there are no
 * movies, becomes the hero. Its details and images come from two concurrent caches keyed "movie:"
 * or "tv:" plus the title, or else from TMDB through a search call followed by a details call. The
 * games feed is read from a preference URL and drawn below the rows, and live channels are matched
 * by normalised names and ranked by quality tags.
 */
package com.example.unitv.activities

import android.app.Dialog
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.FocusChangeStyler
import app.callbacks.HeroMeta
import app.callbacks.LoadChannelsTask
import app.callbacks.MainActivityCallback
import app.callbacks.MainActivityPoller
import app.callbacks.MainFocusRunnable
import app.callbacks.MenuClickListener
import app.callbacks.TmdbOverviewFetcher
import app.callbacks.mainActivityRefresh
import app.callbacks.mainImageLoadTask
import app.callbacks.mainMetaLoadTask
import app.callbacks.mainTitleCheckTask
import app.callbacks.RatingComparator
import app.ui.catalog.ContentAdapter
import com.example.unitv.R
import com.example.unitv.models.LiveStream
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import com.example.unitv.utils.AppSessionStore
import com.example.unitv.utils.CacheManager
import com.google.gson.Gson
import com.squareup.picasso.Picasso
import java.net.URLEncoder
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Home screen: side menu, hero banner, top-ten movie and series rows and the games of the day.
 */
class MainActivity : AppCompatActivity() {

    /** One game of the games-of-the-day feed, as Gson reads it. */
    class JogoJson(
        val status: String? = null,
        val competicao: String? = null,
        val horario: String? = null,
        val time1: String? = null,
        val time2: String? = null,
        val img_time1_url: String? = null,
        val img_time2_url: String? = null,
        val placar_time1: String? = null,
        val placar_time2: String? = null,
        val times: Times? = null,
        val canais: List<Canal>? = null,
    ) {
        /**
         * Every parameter has a default, so Kotlin emits a no-argument constructor that Gson can
         * call, and any key missing from the feed leaves its field null.
         */
        class Times(val time1: Time? = null, val time2: Time? = null)
        class Time(val nome: String? = null, val img_url: String? = null, val placar: String? = null)
        class Canal(val nome: String? = null)
    }

    /** Sections that can be blocked remotely; all stay open until a remote setting blocks them. */
    inner class RemoteBlocker {
        var channelsBlocked = false
        var moviesBlocked = false
        var seriesBlocked = false

        /**
         * Only shows the long toast; it neither reads nor changes the three flags.
         */
        fun showBlockedMessage() {
            Toast.makeText(this@MainActivity, "Conteúdo bloqueado.", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Inner class, so the toast uses this activity as its context; one instance lives as long as
     * the activity.
     */
    val remoteBlocker = RemoteBlocker()

    @JvmField var searchMenuItem: View? = null
    @JvmField var tvMenuItem: View? = null
    @JvmField var moviesMenuItem: View? = null
    @JvmField var seriesMenuItem: View? = null
    @JvmField var settingsMenuItem: View? = null
    @JvmField var kidsMenuItem: View? = null
    @JvmField var profileMenuItem: View? = null
    @JvmField var exitMenuItem: View? = null
    /**
     * False means collapsed, with each label cut to its first letter. Focus on any item sets it to
     * true, and handleToggleClick can set it either way.
     */
    var menuExpanded = false
    /**
     * Full text of each item, captured in onCreate before refreshMenu first shortens it; without
     * this map the one-letter text would be all that is left to restore.
     */
    private val menuLabels = HashMap<TextView, CharSequence>()

    var heroTitleView: TextView? = null
    var heroPrimaryImage: ImageView? = null
    var heroSecondaryImage: ImageView? = null
    var descriptionView: TextView? = null
    val titleView: TextView? get() = heroTitleView
    /**
     * Keys are built as in showHero, "movie:<title>" or "tv:<title>". The maps are concurrent
     * because tasks on the IO dispatcher run off the main thread that reads them.
     */
    val heroMetaCache = ConcurrentHashMap<String, HeroMeta>()
    /**
     * Each value is (backdrop URL, poster URL), in the order fetchHeroImages returns them, under
     * the same keys as heroMetaCache.
     */
    val heroImagesCache = ConcurrentHashMap<String, Pair<String?, String?>>()

    var gamesContainer: ViewGroup? = null
    var channelsDialog: Dialog? = null
    val excludedKeywords: Collection<String> = listOf("radio", "rádio")

    /**
     * Whole catalogues, copied from AppSessionStore in onCreate; reloadData ranks them to fill the
     * two top lists.
     */
    var vodStreams: List<VodStream> = emptyList()
    var seriesStreams: List<Series> = emptyList()
    var topMovies: List<VodStream> = emptyList()
    var topSeries: List<Series> = emptyList()
    /**
     * Each row has its own MainActivityCallback, with 1 for the movie row and 2 for the series
     * row.
     */
    private val moviesAdapter = ContentAdapter(MainActivityCallback(this, 1), 0.toByte())
    private val seriesAdapter = ContentAdapter(MainActivityCallback(this, 2))

    /** Settings: where TMDB and the games feed are reached (prefs keys tmdbUrl and jogosUrl). */
    val tmdbBaseUrl: String get() = prefs().getString("tmdbUrl", TMDB_URL) ?: TMDB_URL
    /**
     * Mode 0 is MODE_PRIVATE; SettingsActivity opens the same UnitVPrefs file.
     */
    private fun prefs() = getSharedPreferences("UnitVPrefs", 0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        heroTitleView = findViewById(R.id.heroTitle)
        descriptionView = findViewById(R.id.heroDescription)
        heroPrimaryImage = findViewById(R.id.heroPrimaryImage)
        heroSecondaryImage = findViewById(R.id.heroSecondaryImage)
        gamesContainer = findViewById(R.id.gamesContainer)
        searchMenuItem = findViewById(R.id.menuSearch)
        tvMenuItem = findViewById(R.id.menuTv)
        moviesMenuItem = findViewById(R.id.menuFilmes)
        seriesMenuItem = findViewById(R.id.menuSeries)
        settingsMenuItem = findViewById(R.id.menuSettings)
        kidsMenuItem = findViewById(R.id.menuKids)
        profileMenuItem = findViewById(R.id.menuPerfil)
        exitMenuItem = findViewById(R.id.menuSair)
        // One styler is shared by all menu items.
        val styler = FocusChangeStyler(0)
        for (item in menuItems()) {
            menuLabels[item] = item.text
            item.setOnClickListener(MenuClickListener(this, 2))
            // Gaining focus while collapsed expands the menu. Losing focus posts MainFocusRunnable
            // to the view's queue, so it runs after this focus change has finished rather than
            // inside it.
            item.setOnFocusChangeListener { view, hasFocus ->
                styler.onFocusChange(view, hasFocus)
                if (hasFocus && !menuExpanded) {
                    menuExpanded = true
                    refreshMenu()
                } else if (!hasFocus) {
                    view.post(MainFocusRunnable(this, 0))
                }
            }
        }
        // The six buttons get MenuClickListener ids 3 to 8 in this order. Id 2 goes to the menu
        // items, and 0 and 1 to the toggle.
        val shortcuts = intArrayOf(R.id.btnNetflix, R.id.btnPrime, R.id.btnDisney, R.id.btnGloboplay, R.id.btnParamount, R.id.btnStar)
        shortcuts.forEachIndexed { i, id -> findViewById<View>(id).setOnClickListener(MenuClickListener(this, 3 + i)) }
        findViewById<RecyclerView>(R.id.rvTopMovies).apply {
            layoutManager = LinearLayoutManager(this@MainActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = moviesAdapter
        }
        findViewById<RecyclerView>(R.id.rvTopSeries).apply {
            layoutManager = LinearLayoutManager(this@MainActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = seriesAdapter
        }
        // Runs after every label is stored; menuExpanded is still false here, so the menu starts
        // collapsed to initials.
        refreshMenu()
        // The lists are read as they are now; later changes in AppSessionStore reach this screen
        // only when these fields are assigned again.
        vodStreams = AppSessionStore.vodStreams
        seriesStreams = AppSessionStore.series
        // Ranking and view refresh share one main-thread coroutine, so refreshViews always sees
        // the new top lists.
        lifecycleScope.launch {
            reloadData()
            refreshViews()
        }
        // The poller is given this coroutine's scope, which lifecycleScope cancels when the
        // activity is destroyed.
        lifecycleScope.launch(Dispatchers.IO) { MainActivityPoller(this@MainActivity).run(this) }
        // Posted rather than called directly, so focus is requested once the view hierarchy is
        // attached.
        searchMenuItem?.post(MainFocusRunnable(this, 1))
    }

    /**
     * Null items are dropped; any remaining view that is not a TextView makes the cast throw.
     */
    private fun menuItems(): List<TextView> =
        listOfNotNull(searchMenuItem, tvMenuItem, moviesMenuItem, seriesMenuItem, settingsMenuItem, kidsMenuItem, profileMenuItem, exitMenuItem)
            .map { it as TextView }

    /** Expanded, the menu shows its labels; collapsed, only their first letters. */
    fun refreshMenu() {
        for (item in menuItems()) {
            val label = menuLabels[item] ?: continue
            // Example: "Filmes" shows in full while expanded and as "F" while collapsed. Items
            // with no stored label are left as they are.
            item.text = if (menuExpanded) label else label.subSequence(0, 1)
        }
        // The toggle's listener is replaced on every refresh, with id 0 while expanded and 1 while
        // collapsed, so its action follows the current state.
        findViewById<View>(R.id.menuToggle).setOnClickListener(MenuClickListener(this, if (menuExpanded) 0 else 1))
    }

    fun handleToggleClick(expand: Boolean) {
        menuExpanded = expand
        refreshMenu()
        // Focus moves into the menu only when expanding; collapsing leaves focus where it is.
        if (expand) searchMenuItem?.requestFocus()
    }

    fun forceSearchFocus() {
        searchMenuItem?.requestFocus()
    }

    /** The top ten of each catalogue, by rating. */
    suspend fun reloadData() {
        // sortedWith copies the lists, so the full catalogues keep their order. take(10) keeps
        // every item when there are fewer than ten, and an empty catalogue gives an empty row.
        topMovies = vodStreams.sortedWith(RatingComparator(this, 0)).take(10)
        topSeries = seriesStreams.sortedWith(RatingComparator(this, 1)).take(10)
    }

    /**
     * Touches adapters and views, so it must run on the main thread.
     */
    fun refreshViews() {
        moviesAdapter.items = topMovies
        moviesAdapter.notifyDataSetChanged()
        seriesAdapter.items = topSeries
        seriesAdapter.notifyDataSetChanged()
        val movie = topMovies.firstOrNull()
        // isTv is false for the movie and true only for the series fallback; with both lists
        // empty, the hero keeps whatever it showed before.
        if (movie != null) showHero(movie.name, false) else topSeries.firstOrNull()?.let { showHero(it.name, true) }
    }

    /** Puts a title in the hero and fills its details and images from the caches or from TMDB. */
    private fun showHero(title: String, isTv: Boolean) {
        // Repeated refreshes with the same leading title stop here, so they neither clear the
        // synopsis nor start new loads.
        if (heroTitleView?.text?.toString() == title) return
        heroTitleView?.text = title
        // Cleared first, so an old synopsis never sits under a new title while its details load.
        descriptionView?.text = ""
        // Example: a series named "Dark" gives "tv:Dark", and a movie with the same name gives
        // "movie:Dark", so the two never share cache entries.
        val key = (if (isTv) "tv:" else "movie:") + title
        val meta = heroMetaCache[key]
        // Details and images are looked up separately, so one can come from its cache while the
        // other goes to the network.
        if (meta != null) applyHeroMeta(meta, title, isTv)
        else lifecycleScope.launch(Dispatchers.IO) { mainMetaLoadTask(title, isTv, key) }
        val images = heroImagesCache[key]
        // Cached images still pass through mainTitleCheckTask on the main thread, together with
        // the title this call was made for.
        if (images != null) lifecycleScope.launch { mainTitleCheckTask(title, images) }
        else lifecycleScope.launch(Dispatchers.IO) { mainImageLoadTask(title, key) }
    }

    fun applyHeroMeta(meta: HeroMeta, title: String, isTv: Boolean) {
        // Null parts are dropped before joining. Example: a movie with director X, duration "2h
        // 5min" and genres "Drama" gives "Filme • Direção: X • 2h 5min • Drama".
        findViewById<TextView>(R.id.heroMeta).text = listOfNotNull(
            if (isTv) "Série" else "Filme",
            meta.directorOrCreator?.let { "Direção: $it" },
            meta.duration,
            meta.genres,
        ).joinToString(" • ")
        findViewById<TextView>(R.id.heroCast).text = meta.cast?.let { "Elenco: $it" } ?: ""
        // With no synopsis, TmdbOverviewFetcher is started on the IO dispatcher and the
        // description stays empty until it finishes.
        if (!meta.overview.isNullOrEmpty()) descriptionView?.text = meta.overview
        else lifecycleScope.launch(Dispatchers.IO) { TmdbOverviewFetcher(isTv, this@MainActivity, title).run() }
    }

    /** "Name (2020)" gives ("Name", "2020"); a title without a year gives (title, null). */
    fun splitTitleAndYear(title: String): Pair<String, String?> {
        // The lazy (.*?) and the following \s* keep the spaces before the year out of the name,
        // and only four digits in parentheses at the very end count. Example: "Dune (2021) " gives
        // ("Dune", "2021"), while "Dune (Part Two)" gives ("Dune (Part Two)", null).
        val match = Regex("^(.*?)\\s*\\((\\d{4})\\)\\s*$").find(title) ?: return Pair(title.trim(), null)
        return Pair(match.groupValues[1].trim(), match.groupValues[2])
    }

    /** Downloads the games of the day from the feed setting and draws them. */
    suspend fun fetchAndPopulateJogos() {
        // An empty or missing setting skips the network and gives no games.
        val url = prefs().getString("jogosUrl", "") ?: ""
        val jogos: List<JogoJson> = if (url.isEmpty()) emptyList() else withContext(Dispatchers.IO) {
            try {
                // A new client is built for each call. execute blocks, hence the IO dispatcher,
                // and use closes the response whether or not the body was read.
                val body = OkHttpClient().newCall(Request.Builder().url(url).build()).execute()
                    .use { if (it.isSuccessful) it.body?.string() else null }
                // The element type comes from JogoListType().type, because Gson cannot recover
                // List<JogoJson> from the erased List class alone.
                body?.let { Gson().fromJson<List<JogoJson>>(it, JogoListType().type) }
            } catch (e: Exception) {
                Log.e("MainActivity", "Erro jogos: ${e.message}")
                null
            } ?: emptyList()
        }
        // Views change only on the main thread. With no games, the empty message appears only if
        // nothing was drawn before, so a failed refresh leaves earlier games on screen.
        withContext(Dispatchers.Main) {
            if (jogos.isNotEmpty()) {
                findViewById<View>(R.id.gamesEmpty).visibility = View.GONE
                GameListRenderer(this@MainActivity, jogos).render()
            } else if (gamesContainer?.childCount == 0) {
                showEmptyMessage("Sem jogos agora")
            }
        }
    }

    fun showEmptyMessage(message: String) {
        val view = findViewById<TextView>(R.id.gamesEmpty)
        view.text = message
        view.visibility = View.VISIBLE
    }

    suspend fun loadChannels(dialog: Dialog, recyclerView: RecyclerView, channels: List<String>) {
        LoadChannelsTask(this, dialog, recyclerView, channels).run()
    }

    private fun liveStreams(): List<LiveStream> {
        val cached = AppSessionStore.liveStreams
        // The session list comes first. The disk cache is read only when that list is empty, and a
        // null from the cache counts as no channels.
        return cached.ifEmpty { CacheManager.loadStreams(this) ?: emptyList() }
    }

    /**
     * Scans every live stream on each call; the result keeps the source order.
     */
    fun findChannels(name: String): List<LiveStream> = liveStreams().filter { matchesChannel(it, name) }

    /**
     * A stream matches a channel name when one normalised name holds the other (a name under five
     * letters only by holding the target), or else when every token of the target is a token of the
     * name or, from four letters on, part of one.
     */
    fun matchesChannel(stream: LiveStream, name: String): Boolean {
        // Spaces are removed, so "SPORT TV" and "SPORTTV" compare equal.
        val normalized = normalizeName(stream.name).replace(" ", "")
        val target = normalizeName(name).replace(" ", "")
        // A name made only of tags, such as "HD", normalises to empty and never matches.
        if (normalized.isEmpty() || target.isEmpty()) return false
        // Reverse containment needs at least five letters, so a short stream name is not matched
        // by every longer target that happens to contain it. Example: "ESPN 2 HD" becomes "ESPN2",
        // which holds the target "ESPN 2", so it matches.
        if (normalized.contains(target) || (normalized.length >= 5 && target.contains(normalized))) return true
        val tokens = extractTokens(stream.name)
        val targetTokens = extractTokens(name)
        if (tokens.isEmpty() || targetTokens.isEmpty()) return false
        // Example: the stream "Canal SporTV 2" and the target "SporTV Canal" fail the containment
        // test because the order differs. The target's tokens {SPORTV, CANAL} are both stream
        // tokens, so they match here.
        return targetTokens.all { t -> tokens.any { it == t || (t.length >= 4 && it.contains(t)) } }
    }

    /** Full HD first, then HD, then untagged, then 4K/HEVC, then SD. */
    fun streamRank(stream: LiveStream): Int {
        // The name is split on anything but letters and digits, so only whole tags count. Example:
        // "Globo FHD" ranks 0, "Globo [4K]" ranks 3 and "Globo" ranks 2. The first matching branch
        // wins, so a name with both HD and SD ranks 1.
        val words = stream.name.uppercase(Locale.ROOT).split(Regex("[^A-Z0-9]+"))
        return when {
            "FHD" in words || "FULLHD" in words || "1080P" in words -> 0
            "HD" in words || "720P" in words -> 1
            "4K" in words || "UHD" in words || "HEVC" in words || "H265" in words -> 3
            "SD" in words -> 4
            else -> 2
        }
    }

    /**
     * '+' survives the split, tokens shorter than two characters are dropped and toSet removes
     * repeats. Example: "HBO+ 2 HD" gives {"HBO+"}.
     */
    fun extractTokens(name: String): Collection<String> =
        normalizeName(name).split(Regex("[^A-Z0-9+]+")).filter { it.length >= 2 }.toSet()

    companion object {
        @JvmField var code = 0
        // Base used when the tmdbUrl preference is unset; tmdbGet appends /3/ and the path.
        const val TMDB_URL = "https://api.themoviedb.org"
        private const val TMDB_KEY = "YOUR_TMDB_API_KEY"
        // tmdbGet callers put the size segment (w1280 or w500) between this base and the image
        // path.
        private const val TMDB_IMAGES = "https://image.tmdb.org/t/p/"

        /** The 30 s refresh step: catalogue and games of the day. */
        suspend fun refreshData(activity: MainActivity) = mainActivityRefresh(activity)

        // Blocking; callers run it on the IO dispatcher. A non-2xx status returns null, and
        // network errors are not caught here, so they reach the caller. The query must start with
        // '&'.
        private fun tmdbGet(activity: MainActivity, path: String, query: String): Map<*, *>? {
            // Example: path "search/movie" with query "&query=Dune" gives
            // <base>/3/search/movie?api_key=…&language=pt-BR&query=Dune.
            val url = "${activity.tmdbBaseUrl}/3/$path?api_key=$TMDB_KEY&language=pt-BR$query"
            OkHttpClient().newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) return null
                return Gson().fromJson(response.body?.string(), Map::class.java)
            }
        }

        // Only the first result is kept. A year, when present, filters by release year for movies
        // and by first air year for series.
        private fun tmdbSearch(activity: MainActivity, title: String, isTv: Boolean): Map<*, *>? {
            val (name, year) = activity.splitTitleAndYear(title)
            // URLEncoder form-encodes, so spaces become '+'.
            var query = "&query=" + URLEncoder.encode(name, "UTF-8")
            if (year != null) query += if (isTv) "&first_air_date_year=$year" else "&year=$year"
            val results = tmdbGet(activity, if (isTv) "search/tv" else "search/movie", query)?.get("results") as? List<*>
            return results?.firstOrNull() as? Map<*, *>
        }

        // Takes the "name" of each JSON object in an array and skips entries that are not objects
        // or have no string name; a missing array gives an empty list.
        private fun names(list: Any?): List<String> = (list as? List<*>).orEmpty().mapNotNull { (it as? Map<*, *>)?.get("name") as? String }

        /** Director (or creator), running time, genres, cast and synopsis of a title from TMDB. */
        suspend fun fetchHeroMeta(activity: MainActivity, title: String, isTv: Boolean): HeroMeta? = withContext(Dispatchers.IO) {
            // Two requests are made: a search for the id, then the details with credits appended
            // to the same call. Any missing step gives null.
            val hit = tmdbSearch(activity, title, isTv) ?: return@withContext null
            val id = (hit["id"] as? Number)?.toLong() ?: return@withContext null
            val details = tmdbGet(activity, (if (isTv) "tv/" else "movie/") + id, "&append_to_response=credits") ?: return@withContext null
            val credits = details["credits"] as? Map<*, *>
            // A series lists every creator, and an empty list becomes null below. A movie takes
            // the first crew member whose job is "Director".
            val director = if (isTv) names(details["created_by"]).joinToString(", ")
            else (credits?.get("crew") as? List<*>).orEmpty().map { it as Map<*, *> }.firstOrNull { it["job"] == "Director" }?.get("name") as? String
            // A series uses its first episode run time. Gson reads JSON numbers as Double, hence
            // the Number cast.
            val minutes = (if (isTv) (details["episode_run_time"] as? List<*>)?.firstOrNull() else details["runtime"]) as? Number
            // Duration example: 125 gives "2h 5min", 45 gives "45min", and 0 or a missing value
            // gives null. Only the first four cast names are kept, and the synopsis falls back to
            // the search hit's.
            HeroMeta(
                director?.ifEmpty { null },
                minutes?.toInt()?.takeIf { it > 0 }?.let { if (it >= 60) "${it / 60}h ${it % 60}min" else "${it}min" },
                names(details["genres"]).joinToString(", ").ifEmpty { null },
                names(credits?.get("cast")).take(4).joinToString(", ").ifEmpty { null },
                details["overview"] as? String ?: hit["overview"] as? String,
            )
        }

        /** (backdrop, poster) image URLs of a title, searched as a movie and then as a series. */
        suspend fun fetchHeroImages(activity: MainActivity, title: String): Pair<String?, String?>? = withContext(Dispatchers.IO) {
            // The series search runs only when the movie search has no result or got a non-2xx
            // status.
            val hit = tmdbSearch(activity, title, false) ?: tmdbSearch(activity, title, true) ?: return@withContext null
            val backdrop = (hit["backdrop_path"] as? String)?.let { TMDB_IMAGES + "w1280" + it }
            val poster = (hit["poster_path"] as? String)?.let { TMDB_IMAGES + "w500" + it }
            // A non-null result always carries at least one URL.
            if (backdrop == null && poster == null) null else Pair(backdrop, poster)
        }

        // The primary view shows the placeholder for an empty URL, while loading and on error. The
        // secondary view is cleared with resource 0 and has no placeholder.
        fun loadHeroImage(url: String?, view: ImageView?, primary: Boolean) {
            if (view == null) return
            if (url.isNullOrEmpty()) {
                view.setImageResource(if (primary) R.drawable.ic_placeholder else 0)
                return
            }
            val request = Picasso.get().load(url)
            if (primary) request.placeholder(R.drawable.ic_placeholder).error(R.drawable.ic_placeholder)
            request.into(view)
        }

        /** "8.5" or "8,5" as a number; anything else is 0. */
        @JvmStatic
        fun parseRating(activity: MainActivity, rating: String?): Double =
            rating?.trim()?.replace(',', '.')?.toDoubleOrNull() ?: 0.0

        /** Upper case, without bracketed parts, quality and resolution tags or punctuation. */
        fun normalizeName(name: String): String {
            // Example: "Globo [BR] FHD | Alt" becomes "GLOBO". Punctuation turns into spaces
            // before tags are removed, so "H.265" and "FULL_HD" become "H 265" and "FULL HD" and
            // still match.
            var normalized = name.uppercase(Locale.ROOT)
                .replace(Regex("\\[.*?]|\\(.*?\\)"), " ")
                .replace(Regex("[|_.,:-]"), " ")
            // \b keeps tags inside longer words: "HDTV" keeps its "HD" because no word boundary
            // follows it.
            normalized = normalized.replace(Regex("\\b(FULL ?HD|FHD|HD|SD|UHD|4K|HEVC|H ?265|1080P?|720P?|480P?|ALT)\\b"), " ")
            return normalized.replace(Regex("\\s+"), " ").trim()
        }

        /** Key under which spellings of one channel fall together: letters, digits and '+' only. */
        fun simplifyName(name: String): String = normalizeName(name).replace(Regex("[^A-Z0-9+ ]"), "")
    }
}
