package com.example.unitv.activities

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R
import com.example.unitv.models.LiveStream
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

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
        class Times(val time1: Time? = null, val time2: Time? = null)
        class Time(val nome: String? = null, val img_url: String? = null, val placar: String? = null)
        class Canal(val nome: String? = null)
    }

    /** Sections that can be blocked remotely; all open until a remote setting says otherwise. */
    inner class RemoteBlocker {
        var channelsBlocked = false
        var moviesBlocked = false
        var seriesBlocked = false

        fun showBlockedMessage() {
            Toast.makeText(this@MainActivity, "Conteúdo bloqueado.", Toast.LENGTH_LONG).show()
        }
    }

    val remoteBlocker = RemoteBlocker()

    @JvmField var firstMenuItem: View? = null
    @JvmField var secondMenuItem: View? = null
    @JvmField var thirdMenuItem: View? = null
    @JvmField var fourthMenuItem: View? = null
    @JvmField var fifthMenuItem: View? = null
    @JvmField var sixthMenuItem: View? = null
    @JvmField var seventhMenuItem: View? = null
    @JvmField var eighthMenuItem: View? = null
    var menuExpanded = false

    var heroTitleView: TextView? = null
    var heroPrimaryImage: ImageView? = null
    var heroSecondaryImage: ImageView? = null
    var descriptionView: TextView? = null
    val titleView: TextView? get() = heroTitleView
    val heroMetaCache = ConcurrentHashMap<String, app.callbacks.HeroMeta>()
    val heroImagesCache = ConcurrentHashMap<String, Pair<String?, String?>>()

    var gamesContainer: ViewGroup? = null
    var channelsDialog: Dialog? = null
    val excludedKeywords: Collection<String> = listOf("radio", "rádio")

    var vodStreams: List<VodStream> = emptyList()
    var seriesStreams: List<Series> = emptyList()
    var topMovies: List<VodStream> = emptyList()
    var topSeries: List<Series> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        heroTitleView = findViewById(R.id.heroTitle)
        descriptionView = findViewById(R.id.heroDescription)
        heroPrimaryImage = findViewById(R.id.heroPrimaryImage)
        heroSecondaryImage = findViewById(R.id.heroSecondaryImage)
        gamesContainer = findViewById(R.id.gamesContainer)
        firstMenuItem = findViewById(R.id.menuSearch)
        secondMenuItem = findViewById(R.id.menuTv)
        thirdMenuItem = findViewById(R.id.menuFilmes)
        fourthMenuItem = findViewById(R.id.menuSeries)
        fifthMenuItem = findViewById(R.id.menuSettings)
        sixthMenuItem = findViewById(R.id.menuKids)
        seventhMenuItem = findViewById(R.id.menuPerfil)
        eighthMenuItem = findViewById(R.id.menuSair)
    }

    fun refreshMenu() {}

    fun handleToggleClick(expand: Boolean) {
        menuExpanded = expand
        refreshMenu()
    }

    fun forceSearchFocus() {
        firstMenuItem?.requestFocus()
    }

    suspend fun reloadData() {}

    fun refreshViews() {}

    fun fetchAndPopulateJogos() {}

    fun showEmptyMessage(message: String) {
        val view = findViewById<TextView>(R.id.gamesEmpty)
        view.text = message
        view.visibility = View.VISIBLE
    }

    suspend fun loadChannels(dialog: Dialog, recyclerView: RecyclerView, channels: List<String>) {}

    fun findChannels(name: String): List<LiveStream> = emptyList()

    fun matchesChannel(stream: LiveStream, name: String): Boolean = false

    fun streamRank(stream: LiveStream): Int = 0

    fun extractTokens(name: String): Collection<String> = emptyList()

    fun applyHeroMeta(meta: app.callbacks.HeroMeta, title: String, isTv: Boolean) {}

    /** "Name (2020)" gives ("Name", "2020"); a title without a year gives (title, null). */
    fun splitTitleAndYear(title: String): Pair<String, String?> {
        val match = Regex("^(.*?)\\s*\\((\\d{4})\\)\\s*$").find(title) ?: return Pair(title.trim(), null)
        return Pair(match.groupValues[1].trim(), match.groupValues[2])
    }

    companion object {
        @JvmField var code = 0

        suspend fun refreshData(activity: MainActivity) {}

        suspend fun fetchHeroMeta(activity: MainActivity, title: String, isTv: Boolean): app.callbacks.HeroMeta? = null

        suspend fun fetchHeroImages(activity: MainActivity, title: String): Pair<String?, String?>? = null

        fun loadHeroImage(url: String?, view: ImageView?, primary: Boolean) {}

        @JvmStatic
        fun parseRating(activity: MainActivity, rating: String?): Double =
            rating?.trim()?.replace(',', '.')?.toDoubleOrNull() ?: 0.0

        fun normalizeName(name: String): String = name.uppercase(Locale.ROOT)

        fun simplifyName(name: String): String = normalizeName(name)
    }
}
