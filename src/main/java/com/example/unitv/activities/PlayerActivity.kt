/*
 * Plays one live channel full screen in a Media3 ExoPlayer and lets a remote or touch user switch
 * channels, switch between quality variants of the same channel and read a short programme guide.
 * onCreate reads the starting URLs, position and guide lines from the intent and builds the
 * category and channel lists from AppSessionStore. onStart attaches the player kept in
 * PlayerHolder, and prepareAndPlay picks an HLS or a progressive source for each URL.
 * switchChannel and startPlayback build .m3u8 and .ts URLs from saved credentials, and
 * playerListener retries failed playback. fetchEpg, fetchXmltv, applyEpgListings and
 * updateEpgViews fill the guide lines, while buildQualityOptions and cycleQuality group and step
 * through variants that dispatchKeyEvent exposes through two overlays.
 */
package com.example.unitv.activities

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.util.Base64
import android.util.Log
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.extractor.DefaultExtractorsFactory
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.CategoryInfo
import app.callbacks.CategoryInfoSource
import callbacks.CategorySelectionHandler
import app.callbacks.FocusChangeStyler
import app.callbacks.PlayerGestureListener
import callbacks.QualityLevel
import app.callbacks.StallWatchdogRunnable
import app.tasks2.CategoryAdapter
import app.ui.catalog.CategoryItem
import app.ui.catalog.LiveListAdapter
import com.example.unitv.R
import com.example.unitv.models.EpgListing
import com.example.unitv.models.LiveCategory
import com.example.unitv.models.LiveStream
import com.example.unitv.network.RetrofitClient
import com.example.unitv.utils.AppSessionStore
import com.example.unitv.utils.DialogSubmitHelper
import com.example.unitv.utils.XmltvParser
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import playback.PlayerHolder

/**
 * Playback, overlay and guide state are all mutable fields on this activity. The companion helpers
 * that need that state take the activity as a parameter.
 */
class PlayerActivity : AppCompatActivity() {

    /**
     * Helpers with no instance state of their own. fetchXmltv, filterStreams and
     * hasMultipleQualities receive the activity explicitly.
     */
    companion object {
        /**
         * Input is treated as Base64 only when its trimmed length is a multiple of 4 and every
         * character is in the Base64 alphabet or is a line break. Any other text just has HTML
         * stripped. For example, "Jornal" has 6 characters, 6 % 4 = 2, so it goes straight to
         * stripHtml. Null or blank input gives an empty string.
         */
        fun decodeText(text: String?): String {
            if (text == null || text.isBlank()) return ""
            val base64 = text.trim()
            if (base64.length % 4 == 0) {
                val isBase64 = Pattern.compile("^[A-Za-z0-9+/=\\r\\n]+$").matcher(base64).matches()
                if (isBase64) {
                    try {
                        val decoded = Base64.decode(base64, Base64.DEFAULT)
                        val str = String(decoded, Charsets.UTF_8).trim()
                        val noTags = stripHtml(str)
                        // The decoded text with tags removed wins. If that is blank but the
                        // decoded text is not, the decoded text is returned as is. If the decoded
                        // text is itself blank, the original input is returned.
                        return if (!noTags.isBlank()) noTags else if (str.isBlank()) base64 else str
                    } catch (e: Exception) { return stripHtml(base64) }
                }
            }
            return stripHtml(base64)
        }

        /**
         * Checks run top to bottom and the first match wins. HEVC is tested before FHD, and FHD
         * before HD, because "FHD" also contains "HD". For example, "ESPN FHD H265" contains "265"
         * and gives HEVC, and "GLOBO 1080" gives FHD. A title with no marker, or a null title,
         * falls through to SD.
         */
        @JvmStatic
        fun qualityOf(titleRaw: String?): QualityLevel {
            val title = (titleRaw ?: "").uppercase()
            return when {
                title.contains("HEVC") || title.contains("265") || title.contains("H.265") -> QualityLevel.HEVC
                title.contains("FHD") || title.contains("FULLHD") || title.contains("1080") -> QualityLevel.FHD
                title.contains("HD") || title.contains("720") -> QualityLevel.HD
                else -> QualityLevel.SD
            }
        }

        /**
         * Returns the input unchanged if Html.fromHtml throws. Entities are decoded as well as
         * tags removed, so "A &amp; B" becomes "A & B".
         */
        fun stripHtml(input: String): String {
            // API 24 and later use the legacy-mode overload, and older versions use the
            // one-argument form. Both results are trimmed.
            return try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Html.fromHtml(input, Html.FROM_HTML_MODE_LEGACY).toString().trim()
                } else {
                    @Suppress("DEPRECATION") Html.fromHtml(input).toString().trim()
                }
            } catch (e: Exception) { input }
        }

        /**
         * Decides whether the words left over after a shared name prefix only mark an alternative
         * copy of the same channel. A pure number or a word from the allowed set passes, and an
         * empty leftover list passes too. Words arrive uppercased from normalizeName, which is why
         * the set is uppercase. For example, ["ALT"] and ["12"] pass, but ["NEWS"] fails.
         */
        fun isOnlyAlternativeTags(extras: List<String>): Boolean {
            if (extras.isEmpty()) return true
            val allowed = setOf("OP", "OPCAO", "OPÇÃO", "ALT", "ALTERNATIVO", "BACKUP", "BKP", "EXTRA")
            for (word in extras) if (!word.all { it.isDigit() } && word !in allowed) return false
            return true
        }

        /**
         * Splits on single spaces, drops blank pieces, drops every word of one character and drops
         * the filler words TV, CANAL, AO and VIVO. For example, "CANAL GLOBO SP 2" becomes
         * ["GLOBO", "SP"].
         */
        fun splitWords(name: String): ArrayList<String> {
            val list = ArrayList(name.split(' ').map { it.trim() })
            val filtered = list.filterNot { it.isBlank() }
            return ArrayList(filtered.filter { it.length > 1 && it !in setOf("TV", "CANAL", "AO", "VIVO") })
        }

        /**
         * The timestamp is in seconds and is scaled to milliseconds for Date. A formatting failure
         * gives the placeholder "--:--".
         */
        fun formatTime(sdf: SimpleDateFormat, ts: Long): String = try { sdf.format(Date(ts * 1000)) } catch (e: Exception) { "--:--" }

        /**
         * Reduces a stream name to a base channel name in uppercase, with single spaces and with
         * brackets, parentheses, punctuation, codec, quality and resolution markers removed. The
         * result is both the overlay title and the key filterStreams matches on. For example,
         * "ESPN HD 2" has its "HD 2" removed by the marker-plus-number regex and ends as "ESPN".
         * "Globo-FHD" becomes "GLOBO FHD", then loses " FHD" and ends as "GLOBO".
         */
        fun normalizeName(input: String?): String {
            if (input == null || input.isBlank()) return ""
            var name = input.uppercase()
            // Non-greedy, so each bracketed group is removed on its own: "[A] X [B]" keeps the X.
            name = Pattern.compile("\\[.*?\\]").matcher(name).replaceAll(" ")
            name = Pattern.compile("\\(.*?\\)").matcher(name).replaceAll(" ")

            // Separators become spaces so the word-based replacements and the \b boundaries below
            // see separate tokens.
            name = name.replace("|", " ").replace("-", " ").replace("_", " ").replace(".", " ").replace(",", " ")
            // Bare codec markers are removed before the marker-plus-number regex below. After this
            // step, "HEVC 2" can only lose the "HEVC" part here, and the number stays. "H.265" is
            // "H 265" by now, since the dots went above.
            name = name.replace("H 265", " ").replace("H265", " ").replace("HEVC", " ").replace(" 265", " ")
            // Removes a quality marker together with a following number, optional spaces and
            // leading zeros, so "HD 2" and "FHD02" vanish entirely.
            name = Pattern.compile("\\b(HD|FHD|SD|HEVC|H265|H\\.265)\\s*0*\\d+\\b").matcher(name).replaceAll(" ")
            // The leading-space pass runs first. The bare pass after it matches anywhere,
            // including inside longer words, so "HDTV" loses its "HD".
            name = name.replace(" FULLHD", " ").replace(" FULL HD", " ").replace(" FHD", " ").replace(" HD", " ").replace(" SD", " ")
            name = name.replace("FULLHD", " ").replace("FULL HD", " ").replace("FHD", " ").replace("HD", " ").replace("SD", " ")
            name = name.replace("1080P", " ").replace("1080", " ").replace("720P", " ").replace("720", " ")
            name = name.replace("480P", " ").replace("480", " ").replace("4K", " ").replace("UHD", " ")
            // Collapses the runs of spaces left by the replacements and trims the ends.
            return Pattern.compile("\\s+").matcher(name).replaceAll(" ").trim()
        }

        /**
         * Quality icons start dimmed at 0.65 alpha, and FocusChangeStyler(1) is attached as their
         * focus listener.
         */
        fun styleFocus(view: View) {
            view.setOnFocusChangeListener(FocusChangeStyler(1))
            view.alpha = 0.65f
        }

        /**
         * Runs on the IO dispatcher, called from fetchEpg. It downloads the whole XMLTV document
         * for the account and parses it for this stream's name and EPG id. Listings are applied
         * only while the stream is still currentChannelStream. It returns true only when listings
         * were applied, and the caller then refreshes the views on the main thread. An error
         * anywhere returns false.
         */
        suspend fun fetchXmltv(activity: PlayerActivity, username: String, password: String, stream: LiveStream): Boolean {
            return try {
                Log.w(activity.tag, "EPG_DEBUG: tentando XMLTV fallback...")
                val resp = RetrofitClient.apiService.getXmltv(username, password)
                if (!resp.isSuccessful) {
                    Log.w(activity.tag, "EPG_DEBUG: XMLTV falhou code=${resp.code()}")
                    return false
                }
                // A failure while reading the body counts as an empty document.
                val xml = try { resp.body()?.string().orEmpty() } catch (e: Exception) { "" }
                if (xml.isBlank()) {
                    Log.w(activity.tag, "EPG_DEBUG: XMLTV vazio.")
                    return false
                }
                // If reading the EPG id throws, parsing goes on with a null id, so only the name
                // is used.
                val epgId = try { stream.epgChannelId } catch (e: Throwable) { null }
                val list = try {
                    XmltvParser.parse(xml, stream.name, epgId)
                } catch (e: Exception) {
                    Log.e(activity.tag, "EPG_DEBUG: erro parse XMLTV: ${e.message}")
                    emptyList()
                }
                // A guide that arrives after the user moved to another channel is dropped.
                if (list.isNotEmpty() && stream == activity.currentChannelStream) {
                    Log.d(activity.tag, "EPG_DEBUG: XMLTV parse OK size=${list.size}")
                    activity.applyEpgListings(list)
                    true
                } else {
                    Log.w(activity.tag, "EPG_DEBUG: XMLTV veio mas não achou programas p/ canal.")
                    false
                }
            } catch (e: Exception) {
                Log.e(activity.tag, "EPG_DEBUG: XMLTV erro ${e.message}")
                false
            }
        }

        /**
         * A blank value hides the line, so missing guide entries take no space. Any other value
         * makes the view visible and sets its text.
         */
        fun setTextOrHide(v: TextView, value: String) {
            if (value.isBlank()) {
                v.visibility = View.GONE
                return
            }
            v.visibility = View.VISIBLE
            v.text = value
        }

        // epgMode 1: EPG ids must match; 2: a stream without EPG id also matches; other values ignore the EPG id
        fun filterStreams(
            allStreams: List<LiveStream>,
            activity: PlayerActivity,
            baseName: String,
            currentCategoryId: String?,
            isCurrentRestricted: Boolean,
            currentEpgIdNorm: String?,
            epgMode: Int
        ): ArrayList<LiveStream> {
            // A stream is kept only if it passes these checks in order: same category when the
            // current one is known, same restricted status, EPG id per epgMode, then name. Names
            // match when the normalized names are equal. They also match when one word list is a
            // prefix of the other and only alternative tags are left over. For example, base
            // "GLOBO" keeps "GLOBO ALT", because ["GLOBO"] is a prefix and ["ALT"] is allowed. It
            // drops "GLOBO NEWS".
            return ArrayList(allStreams.filter { stream ->
                if (currentCategoryId != null && !currentCategoryId.isBlank() && stream.categoryId != currentCategoryId) {
                    false
                } else {
                    val restricted = DialogSubmitHelper.isRestricted(stream.name)
                    // A restricted current stream groups only with restricted streams, and an
                    // unrestricted one only with unrestricted streams.
                    if (if (isCurrentRestricted) !restricted else restricted) {
                        false
                    } else {
                        // The stream's EPG id is trimmed, and a null id becomes an empty string.
                        val epgNorm = stream.epgChannelId?.trim().orEmpty()
                        val epgOk = when (epgMode) {
                            // Mode 1: if there is no current id, any stream passes. Otherwise a
                            // stream without an id is rejected, and ids are compared without
                            // regard to case.
                            1 -> if (currentEpgIdNorm.isNullOrBlank()) true else if (epgNorm.isBlank()) false else epgNorm.equals(currentEpgIdNorm, ignoreCase = true)
                            2 -> currentEpgIdNorm.isNullOrBlank() || epgNorm.isBlank() || epgNorm.equals(currentEpgIdNorm, ignoreCase = true)
                            else -> true
                        }
                        if (!epgOk) false else {
                            val normalizedName = normalizeName(stream.name)
                            // A blank name never matches, not even another blank name.
                            if (baseName.isBlank() || normalizedName.isBlank()) {
                                false
                            } else if (normalizedName == baseName) {
                                true
                            } else {
                                val baseWords = splitWords(baseName)
                                val nameWords = splitWords(normalizedName)
                                when {
                                    baseWords.isEmpty() || nameWords.isEmpty() -> false
                                    // Checked in both directions, so the playing name may be
                                    // either the shorter or the longer of the two.
                                    baseWords.size <= nameWords.size && nameWords.take(baseWords.size) == baseWords -> isOnlyAlternativeTags(nameWords.drop(baseWords.size))
                                    nameWords.size <= baseWords.size && baseWords.take(nameWords.size) == nameWords -> isOnlyAlternativeTags(baseWords.drop(nameWords.size))
                                    else -> false
                                }
                            }
                        }
                    }
                }
            })
        }

        /**
         * True only when at least two streams fall into at least two distinct QualityLevels. Two
         * "HD" variants alone give false.
         */
        fun hasMultipleQualities(activity: PlayerActivity, list: ArrayList<LiveStream>): Boolean {
            if (list.size < 2) return false
            val qualities = list.map { qualityOf(it.name) }.distinct()
            return qualities.size >= 2
        }
    }

    /**
     * Clears the flag as well as the pending callback, so the next buffering state can arm a fresh
     * watchdog. It is called on READY and in onPause, onStop and onDestroy.
     */
    private fun stopStallWatchdog() {
        stallWatchdogActive = false
        stallWatchdog?.let { handler.removeCallbacks(it) }
        stallWatchdog = null
    }

    /**
     * Log tag, also read by the companion helpers through the activity.
     */
    @JvmField val tag = "UNITV_DEBUG"

    /**
     * Cap on error retries in playerListener. The count resets to 0 whenever playback reaches
     * READY.
     */
    private val maxRetries = 5

    /**
     * "-1" serves both as "no selection" and as the Favoritos category id exposed below.
     */
    private val noSelection = "-1"
    private val favoritesLabel = "Favoritos"
    /** The Favoritos category under the names CategoryInfoSource and CallbackLambda read. */
    @JvmField val categoryId = noSelection
    @JvmField val categoryName = favoritesLabel
    val favoritesCategoryId get() = categoryId
    val favoritesCategoryName get() = categoryName

    /**
     * Created in onCreate and fed every touch on playerView.
     */
    private lateinit var gestureDetector: GestureDetector
    lateinit var playerView: PlayerView
    private lateinit var progressBar: ProgressBar

    /**
     * Local reference to the current ExoPlayer. onStart and recreatePlayer set it to the instance
     * stored in PlayerHolder. It is nulled in onStop and onDestroy, and prepareAndPlay rebuilds
     * the player when it finds it null.
     */
    @JvmField var player: ExoPlayer? = null

    /**
     * URL most recently handed to prepareAndPlay, which overwrites it. After a fallback it
     * therefore holds the .ts URL.
     */
    private var primaryUrl: String? = null
    /**
     * Progressive .ts URL that onPlayerError prefers. It comes from the intent, or from
     * startPlayback on a channel switch.
     */
    private var fallbackUrl: String? = null

    private var prepared = false
    /**
     * Seek target for each preparation. It comes from the intent start position and from onPause,
     * and startPlayback resets it to 0 so a new channel does not seek to the old channel's
     * position.
     */
    private var savedPosition = 0L
    private var playbackIndex = 0

    /**
     * Two-column overlay with categories on the left and channels on the right. dispatchKeyEvent
     * moves focus between them.
     */
    lateinit var channelListOverlay: LinearLayout
    lateinit var recyclerCategorias: RecyclerView
    private lateinit var recyclerCanais: RecyclerView

    private lateinit var categoriaAdapter: CategoryAdapter
    /**
     * Initialized only when both session caches are non-empty. dispatchKeyEvent checks
     * isInitialized before using it.
     */
    lateinit var channelAdapter: LiveListAdapter

    /**
     * Set true when recreatePlayer detaches the view and false when onStart attaches it. While it
     * is true, switchChannel stops the player before starting the new stream.
     */
    private var playerDetached = false

    /**
     * Tracks whether playerListener is on the player, so onStop removes it only once.
     */
    private var listenerAttached = false

    /**
     * Info overlay with the channel name, the quality icons and the guide lines.
     */
    private lateinit var infoOverlay: View
    private lateinit var txtInfoChannel: TextView
    private lateinit var imgSd: ImageView
    private lateinit var imgHd: ImageView
    private lateinit var imgFhd: ImageView
    private lateinit var imgHevc: ImageView
    private lateinit var txtEpgAgora: TextView
    private lateinit var txtEpgProximo: TextView
    private lateinit var txtEpgProximo2: TextView
    private lateinit var txtEpgProximo3: TextView
    private lateinit var txtSynopsis: TextView

    /**
     * Key and time of the last guide fetch, used for fetchEpg's cooldown. cycleQuality clears both
     * to force a new fetch.
     */
    @JvmField var lastEpgStreamId: String? = null
    @JvmField var lastEpgFetchTime = 0L

    /**
     * Stream believed to be playing. It is set by switchChannel, cycleQuality and
     * resolveCurrentStreamFromUrl, and fetchXmltv compares late results against it.
     */
    @JvmField var currentChannelStream: LiveStream? = null
    /**
     * Normalized name whose remembered qualityIndexes are still valid. A different base name
     * clears the indexes.
     */
    private var lastQualityBase: String? = null

    /**
     * Runnable posted on handler while buffering. stallWatchdogActive keeps a second one from
     * being posted during the same buffering period.
     */
    private var stallWatchdog: Runnable? = null
    @JvmField var stallWatchdogActive = false

    /**
     * Unforced fetches for the same stream within 10 seconds of the last one are skipped.
     */
    private val epgCooldownMs = 10_000L

    /**
     * Formatted guide lines. An empty string hides its view in updateEpgViews.
     */
    @JvmField var epgNow = ""
    @JvmField var epgNext = ""
    @JvmField var epgNext2 = ""
    @JvmField var epgNext3 = ""
    @JvmField var synopsis = ""

    /**
     * Display name used when currentChannelStream is null, for example the name passed in the
     * intent.
     */
    @JvmField var currentChannelName = ""

    /**
     * Streams grouped by quality for the current channel, filled by buildQualityOptions.
     * cycleQuality empties it after a switch so the map is rebuilt for the new stream.
     */
    @JvmField var qualityMap: Map<QualityLevel, List<LiveStream>> = emptyMap()
    /**
     * Last index chosen in each quality list for the current base name. It lets repeated clicks
     * step through variants.
     */
    @JvmField val qualityIndexes = mutableMapOf<QualityLevel, Int>()

    /**
     * Main-looper handler, so watchdog callbacks run on the UI thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    private val stallTimeoutMs = 5_000L

    /**
     * Errors retried since the last READY state.
     */
    private var retries = 0

    /**
     * Spinner while buffering; buffering arms the stall watchdog (stallTimeoutMs), which may move
     * to another variant. An error plays the .ts fallback, up to maxRetries times.
     */
    private val playerListener = object : Player.Listener {
        // The watchdog is armed at most once per buffering period: StallWatchdogRunnable(this, 0)
        // is posted stallTimeoutMs after buffering starts. Reaching READY cancels it and resets
        // the retry count. Other states leave a pending watchdog in place.
        override fun onPlaybackStateChanged(state: Int) {
            progressBar.visibility = if (state == Player.STATE_BUFFERING) View.VISIBLE else View.GONE
            if (state == Player.STATE_BUFFERING && !stallWatchdogActive) {
                stallWatchdogActive = true
                stallWatchdog = StallWatchdogRunnable(this@PlayerActivity, 0).also { handler.postDelayed(it, stallTimeoutMs) }
            } else if (state == Player.STATE_READY) {
                stopStallWatchdog()
                retries = 0
            }
        }

        // Retries go to fallbackUrl when one exists, otherwise to primaryUrl. With maxRetries 5,
        // errors 1 to 5 each re-prepare, and the sixth error without an intervening READY only
        // hides the spinner and shows a toast.
        override fun onPlayerError(error: PlaybackException) {
            val target = fallbackUrl ?: primaryUrl
            if (target != null && retries < maxRetries) {
                retries++
                Log.w(tag, "Erro no player (${error.errorCodeName}), tentando $target")
                prepareAndPlay(target)
            } else {
                progressBar.visibility = View.GONE
                Toast.makeText(this@PlayerActivity, "Erro ao reproduzir o canal.", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Icons always come back in SD, HD, FHD, HEVC order. That is the left-to-right order D-pad
     * Left and Right walk through.
     */
    private fun visibleQualityIcons(): ArrayList<ImageView> {
        val list = ArrayList<ImageView>(4)
        if (imgSd.visibility == View.VISIBLE) list.add(imgSd)
        if (imgHd.visibility == View.VISIBLE) list.add(imgHd)
        if (imgFhd.visibility == View.VISIBLE) list.add(imgFhd)
        if (imgHevc.visibility == View.VISIBLE) list.add(imgHevc)
        return list
    }

    fun hideInfoOverlay() {
        infoOverlay.visibility = View.GONE
    }

    /** PinResultCallback's way in to [startPlayback]. */
    fun openStream(stream: LiveStream) = startPlayback(stream)

    /**
     * Builds live URLs from saved credentials and the stream id, using only the scheme and
     * authority of the saved base URL, so any path or query in it is dropped. A missing scheme
     * becomes http, and a missing authority leaves the host empty. The .m3u8 URL plays first, and
     * the .ts URL becomes the error fallback.
     */
    private fun startPlayback(stream: LiveStream) {
        val sharedPrefs = getSharedPreferences("UnitVPrefs", MODE_PRIVATE)
        val username = sharedPrefs.getString("username", "")
        val password = sharedPrefs.getString("password", "")
        val baseUrlRaw = sharedPrefs.getString("baseUrl", "")

        // If any credential or the base URL is missing, the user gets a toast and nothing is
        // played.
        if (username.isNullOrEmpty() || password.isNullOrEmpty() || baseUrlRaw.isNullOrEmpty()) {
            Toast.makeText(this, "Erro nos dados do usuário ou URL.", Toast.LENGTH_LONG).show()
            return
        }

        val uri = Uri.parse(baseUrlRaw)
        val scheme = uri.scheme ?: "http"
        val host = uri.authority ?: ""

        val urlM3u8 = "$scheme://$host/live/$username/$password/${stream.streamId}.m3u8"
        val urlTs = "$scheme://$host/live/$username/$password/${stream.streamId}.ts"

        primaryUrl = urlM3u8
        fallbackUrl = urlTs

        prepared = false
        playbackIndex = 0
        // A fresh channel starts from the live edge rather than the previous channel's position.
        savedPosition = 0L

        prepareAndPlay(urlM3u8)
    }

    /**
     * Needs primaryUrl. It detaches the view, replaces the player in PlayerHolder, attaches
     * playerListener, seeks to savedPosition and prepares primaryUrl. It is reached when
     * prepareAndPlay finds no player, from onResume, on a failure in onStart, and on an
     * IllegalStateException during prepare.
     */
    private fun recreatePlayer() {
        Log.i(tag, "initializePlayer: Criando novo player local (Recuperação de falha)")

        if (primaryUrl == null) {
            Log.e(tag, "initializePlayer: primaryUrl é nula, cancelando...")
            return
        }

        playerView.setPlayer(null)
        // Stays true until the next onStart attaches the view again.
        playerDetached = true

        // The new player goes into the shared holder (the old one is released), so onStart reuses
        // it and the holder's release frees it.
        PlayerHolder.release()
        val newPlayer = ExoPlayer.Builder(applicationContext).build()
        PlayerHolder.player = newPlayer

        newPlayer.addListener(playerListener)
        newPlayer.playWhenReady = true

        if (savedPosition > 0L) {
            newPlayer.seekTo(savedPosition)
        }

        // Assigned before prepareAndPlay below, so prepareAndPlay finds a player and does not call
        // back into this method.
        player = newPlayer
        playerView.setPlayer(newPlayer)

        prepared = false
        playbackIndex = 0

        Log.d(tag, "Novo player criado com sucesso. Chamando prepareAndPlay...")
        primaryUrl?.let { prepareAndPlay(it) }
    }

    fun isInfoOverlayVisible(): Boolean = infoOverlay.visibility == View.VISIBLE

    /**
     * The stream id must parse as an Int, or nothing is fetched. An unforced call for the same
     * stream within epgCooldownMs is skipped. For example, a call 4 s after the last fetch is
     * skipped, and one at 12 s proceeds. The time is recorded before the request, so a failed or
     * credential-less attempt also starts the cooldown.
     */
    private fun fetchEpg(force: Boolean) {
        val stream = currentChannelStream

        if (stream == null) {
            Log.w(tag, "EPG: currentChannelStream nulo, não dá pra buscar.")
            return
        }

        val sid = stream.streamId.toString()
        val streamIdInt = sid.toIntOrNull() ?: run {
            Log.w(tag, "EPG: streamId inválido (não é Int): $sid")
            return
        }

        val now = System.currentTimeMillis()
        val sameChannel = (sid == lastEpgStreamId)
        val tooSoon = (now - lastEpgFetchTime) < epgCooldownMs

        if (!force && sameChannel && tooSoon) {
            return
        }

        lastEpgStreamId = sid
        lastEpgFetchTime = now

        val sharedPrefs = getSharedPreferences("UnitVPrefs", MODE_PRIVATE)
        val user = sharedPrefs.getString("username", "") ?: ""
        val pass = sharedPrefs.getString("password", "") ?: ""

        if (user.isBlank() || pass.isBlank()) {
            Log.w(tag, "EPG: user/pass vazios.")
            return
        }

        Log.d(tag, "EPG_DEBUG: buscando EPG streamId=$streamIdInt canal=${stream.name}")

        // The network work runs on IO inside lifecycleScope. The views are refreshed back on the
        // main thread, and only when listings were applied.
        lifecycleScope.launch {
            if (withContext(Dispatchers.IO) { fetchXmltv(this@PlayerActivity, user, pass, stream) }) {
                updateEpgViews()
            }
        }
    }

    /** ShortEpgLoader's way in: the listings, then the overlay's EPG lines. */
    fun updateEpgListings(list: List<EpgListing>?) = applyEpgListings(list)
    /**
     * Rewrites the five guide views from the current strings.
     */
    fun refreshInfoOverlay() = updateEpgViews()

    /**
     * Takes the first four listings in the order given, as now and the next three; it does not
     * sort or check times. A null or empty list clears all five strings without touching the
     * views, so callers refresh afterwards. For example, a list of two fills epgNow and epgNext
     * and empties the other two lines. The synopsis comes from the first listing's description,
     * and a blank title leaves that line empty.
     */
    private fun applyEpgListings(list: List<EpgListing>?) {
        if (list.isNullOrEmpty()) {
            epgNow = ""
            epgNext = ""
            epgNext2 = ""
            epgNext3 = ""
            synopsis = ""
            return
        }

        // Start times are shown as HH:mm in the device locale.
        val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
        val now = list.getOrNull(0)
        val next1 = list.getOrNull(1)
        val next2 = list.getOrNull(2)
        val next3 = list.getOrNull(3)

        if (now != null) {
            val title = decodeText(now.title)
            val hora = formatTime(sdf, now.startTimestamp)

            epgNow = if (title.isBlank()) "" else "Agora ($hora): $title"
            synopsis = decodeText(now.description)
        } else {
            epgNow = ""
            synopsis = ""
        }

        if (next1 != null) {
            val title = decodeText(next1.title)
            val hora = formatTime(sdf, next1.startTimestamp)
            epgNext = if (title.isBlank()) "" else "A seguir ($hora): $title"
        } else {
            epgNext = ""
        }

        if (next2 != null) {
            val title = decodeText(next2.title)
            val hora = formatTime(sdf, next2.startTimestamp)
            epgNext2 = if (title.isBlank()) "" else "Depois ($hora): $title"
        } else {
            epgNext2 = ""
        }

        if (next3 != null) {
            val title = decodeText(next3.title)
            val hora = formatTime(sdf, next3.startTimestamp)
            epgNext3 = if (title.isBlank()) "" else "Mais tarde ($hora): $title"
        } else {
            epgNext3 = ""
        }
    }

    /**
     * Every preparation goes through here. With no player it defers to recreatePlayer, which calls
     * back once a player exists. Otherwise it records the URL, re-resolves the current stream from
     * it, runs an unforced guide fetch and replaces the player's sources with one source. A URL
     * containing ".m3u8" in any case gets HLS, and anything else gets a progressive source with
     * default extractors. An IllegalStateException rebuilds the player, and other exceptions are
     * only logged.
     */
    private fun prepareAndPlay(url: String) {
        val currentPlayer = player
        if (currentPlayer == null) {
            Log.e(tag, "prepareAndPlay: Player é nulo, tentando inicializar...")
            recreatePlayer()
            return
        }

        progressBar.visibility = View.VISIBLE
        primaryUrl = url
        // Keeps currentChannelStream in step with the URL actually playing, including a fallback
        // .ts URL, whose id is read up to the dot.
        resolveCurrentStreamFromUrl(url)
        fetchEpg(force = false)

        // Redirects between http and https are followed, and every request carries the fixed user
        // agent.
        val httpDataSourceFactory = DefaultHttpDataSource.Factory()
            .setAllowCrossProtocolRedirects(true)
            .setUserAgent("UniTV_Android")

        val mediaItem: MediaItem
        try {
            mediaItem = MediaItem.fromUri(Uri.parse(url))
        } catch (e: Exception) {
            Toast.makeText(this, "URL do stream é inválida.", Toast.LENGTH_LONG).show()
            progressBar.visibility = View.GONE
            return
        }

        val mediaSource: MediaSource = if (url.lowercase().contains(".m3u8")) {
            HlsMediaSource.Factory(httpDataSourceFactory).createMediaSource(mediaItem)
        } else {
            // Progressive source (for .ts streams)
            val extractorsFactory = DefaultExtractorsFactory()
            ProgressiveMediaSource.Factory(httpDataSourceFactory, extractorsFactory).createMediaSource(mediaItem)
        }

        try {
            val sources = listOf(mediaSource)
            currentPlayer.setMediaSources(sources)

            if (savedPosition > 0L) {
                currentPlayer.seekTo(savedPosition)
            }

            Log.d(tag, "Chamando prepare() no player...")
            currentPlayer.prepare()
            currentPlayer.play()

        } catch (e: IllegalStateException) {

            Log.e(tag, "Erro crítico de thread morta no prepare: ${e.message}")
            PlayerHolder.release()
            recreatePlayer()

        } catch (e: Exception) {
            Log.e(tag, "Erro genérico no prepare: ${e.message}")
        }
    }

    /**
     * A restricted stream asks for the PIN first and starts playback only from the PIN callback.
     * When the player is detached it is first stopped, then the same PIN and start
     * logic follows.
     */
    fun switchChannel(stream: LiveStream) {
        // Name and stream are set and the guide is fetched before any PIN prompt. The overlay and
        // guide therefore already show the target even if the PIN is never entered.
        currentChannelStream = stream
        currentChannelName = stream.name
        fetchEpg(force = true)

        if (!playerDetached) {
            if (DialogSubmitHelper.isRestricted(stream.name)) {
                DialogSubmitHelper.requestPin(this) { startPlayback(stream) }
                return
            }
            startPlayback(stream)
            return
        }

        // Reached only when the player is detached.
        player?.stop()

        if (DialogSubmitHelper.isRestricted(stream.name)) {
            DialogSubmitHelper.requestPin(this) { startPlayback(stream) }
            return
        }
        startPlayback(stream)
    }

    /**
     * Takes the last path segment up to the first dot, for example ".../123.m3u8" gives "123".
     * Non-numeric ids, a blank URL or a stream missing from liveStreams leave the current stream
     * unchanged.
     */
    private fun resolveCurrentStreamFromUrl(url: String?) {
        // A null or blank URL, a URI parse failure or a last segment that is not all digits up to
        // its first dot each end the method early.
        val streamId = url
            ?.takeIf { !it.isBlank() }
            ?.let {
                try {
                    Uri.parse(it).lastPathSegment
                } catch (e: Exception) {
                    null
                }
            }
            ?.substringBefore('.')
            ?.takeIf { it.all { ch -> ch.isDigit() } }
            ?: return

        // Linear search of the session cache, comparing ids as strings.
        val stream = AppSessionStore.liveStreams.firstOrNull { it.streamId.toString() == streamId } ?: return
        currentChannelStream = stream
        currentChannelName = stream.name
        Log.d(tag, "resolveCurrentStreamFromUrl: streamId=$streamId name=${stream.name}")
    }

    /**
     * Handles a click on a quality icon. If that quality is playing, it steps to the next stream
     * in that quality's list and wraps at the end; for any other quality it jumps to the first
     * entry. For example, with three HD streams and index 1 playing, the next is 2, and from index
     * 2 it is (3 + 3) % 3 = 0. The chosen stream goes through switchChannel, so restricted streams
     * still ask for the PIN.
     */
    fun cycleQuality(type: QualityLevel) {
        if (qualityMap.isEmpty()) {
            qualityMap = buildQualityOptions()
        }

        val list = qualityMap[type]
        if (list.isNullOrEmpty()) {
            Toast.makeText(this, "Qualidade não disponível", Toast.LENGTH_SHORT).show()
            return
        }

        val playingName = currentChannelStream?.name ?: currentChannelName
        val playingType = qualityOf(playingName)
        val currentId = currentChannelStream?.streamId

        // A remembered index for this quality takes precedence over the playing stream's position
        var currentIndex = -1
        if (playingType == type) {
            if (currentId != null) {
                currentIndex = list.indexOfFirst { it.streamId == currentId }
            }
            // Within the same quality, a remembered index replaces the one looked up for the
            // playing stream.
            qualityIndexes[type]?.let { currentIndex = it }
        }
        val next = if (playingType == type) {
            (list.size + (currentIndex + 1)) % list.size
        } else {
            0
        }
        // Stored even if the method returns just below, so the next click moves on from this
        // index.
        qualityIndexes[type] = next

        val target = list[next]
        // A single-entry list, or a target that is already playing, changes nothing further.
        if (currentChannelStream?.streamId == target.streamId) return

        val suffix = if (list.size > 1) " (${next + 1}/${list.size})" else ""
        Toast.makeText(this, "Trocando para: ${target.name}$suffix", Toast.LENGTH_SHORT).show()

        currentChannelStream = target
        currentChannelName = target.name

        // The map and guide state are cleared so both are rebuilt for the new stream rather than
        // the old one.
        qualityMap = emptyMap()
        epgNow = ""; epgNext = ""; epgNext2 = ""; epgNext3 = ""; synopsis = ""
        lastEpgStreamId = null
        lastEpgFetchTime = 0L
        updateEpgViews()
        fetchEpg(force = true)
        switchChannel(target)
    }


    /**
     * Rebuilds the quality map on every opening. The title is the normalized name, or the raw name
     * if normalizing leaves nothing, or "Canal" as a last resort. Icons appear only for qualities
     * present in the map. Focus goes to the playing quality's icon, else to the highest available
     * of HEVC, FHD, HD and SD, else to the player view. For example, playing "X SD" with only HD
     * and FHD icons focuses FHD.
     */
    fun showChannelInfoOverlay() {
        if (currentChannelStream == null) {
            // Covers the case where the intent URL's id was not found in the cache when the
            // activity was created.
            resolveCurrentStreamFromUrl(primaryUrl)
        }

        qualityMap = buildQualityOptions()

        val playingName = currentChannelStream?.name ?: currentChannelName
        val displayName = normalizeName(playingName).takeIf { it.isNotBlank() } ?: playingName.ifBlank { "Canal" }

        infoOverlay.visibility = View.VISIBLE
        txtInfoChannel.text = displayName

        updateEpgViews()
        fetchEpg(force = false)

        imgSd.visibility = if (qualityMap.containsKey(QualityLevel.SD)) View.VISIBLE else View.GONE
        imgHd.visibility = if (qualityMap.containsKey(QualityLevel.HD)) View.VISIBLE else View.GONE
        imgFhd.visibility = if (qualityMap.containsKey(QualityLevel.FHD)) View.VISIBLE else View.GONE
        imgHevc.visibility = if (qualityMap.containsKey(QualityLevel.HEVC)) View.VISIBLE else View.GONE

        val hasSD = imgSd.visibility == View.VISIBLE
        val hasHD = imgHd.visibility == View.VISIBLE
        val hasFHD = imgFhd.visibility == View.VISIBLE
        val hasHEVC = imgHevc.visibility == View.VISIBLE

        Log.d(tag, "showQualitySelectorOverlay: playing=$playingName hasSD=$hasSD hasHD=$hasHD hasFHD=$hasFHD hasHEVC=$hasHEVC")

        val playingType = qualityOf(playingName)

        when {
            playingType == QualityLevel.SD && imgSd.visibility == View.VISIBLE -> imgSd.requestFocus()
            playingType == QualityLevel.HD && imgHd.visibility == View.VISIBLE -> imgHd.requestFocus()
            playingType == QualityLevel.FHD && imgFhd.visibility == View.VISIBLE -> imgFhd.requestFocus()
            playingType == QualityLevel.HEVC && imgHevc.visibility == View.VISIBLE -> imgHevc.requestFocus()

            imgHevc.visibility == View.VISIBLE -> imgHevc.requestFocus()
            imgFhd.visibility == View.VISIBLE  -> imgFhd.requestFocus()
            imgHd.visibility == View.VISIBLE   -> imgHd.requestFocus()
            imgSd.visibility == View.VISIBLE   -> imgSd.requestFocus()

            else -> playerView.requestFocus()
        }
    }

    /**
     * Only key-down events are handled, in this priority: info overlay keys, then Center or Enter
     * to open the overlay, then channel list navigation, then Left to open the list. Anything
     * unhandled goes to super. Up and Down inside the info overlay fall through to the later
     * checks.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {

        if (isInfoOverlayVisible() && event.action == KeyEvent.ACTION_DOWN) {
            when (event.keyCode) {
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    // Right moves to the next visible icon and stops at the last one without
                    // wrapping. If no icon has focus, the first one gets it. For example, with
                    // [HD, FHD] and HD focused, FHD gets focus; with FHD focused it stays.
                    val icons = visibleQualityIcons()
                    if (icons.isEmpty()) return true

                    icons.firstOrNull { it.isFocused }?.let {
                        val idx = icons.indexOf(it)
                        icons[(idx + 1).coerceAtMost(icons.size - 1)].requestFocus()
                    } ?: icons.first().requestFocus()

                    return true
                }

                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    val icons = visibleQualityIcons()
                    if (icons.isEmpty()) return true

                    icons.firstOrNull { it.isFocused }?.let {
                        val idx = icons.indexOf(it)
                        icons[(idx - 1).coerceAtLeast(0)].requestFocus()
                    } ?: icons.first().requestFocus()

                    return true
                }

                // performClick on the focused icon runs its click listener, which is cycleQuality.
                // performClick returns a non-null Boolean, so the also block returns. When no icon
                // is focused, the first visible one gets focus and the key is consumed.
                KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_CENTER -> {
                    imgSd.takeIf { it.isFocused }?.performClick()?.also { return true }
                    imgHd.takeIf { it.isFocused }?.performClick()?.also { return true }
                    imgFhd.takeIf { it.isFocused }?.performClick()?.also { return true }
                    imgHevc.takeIf { it.isFocused }?.performClick()?.also { return true }
                    visibleQualityIcons().firstOrNull()?.requestFocus() ?: return true
                    return true
                }

                // Consumed here, so Back closes the overlay instead of finishing the activity.
                KeyEvent.KEYCODE_BACK -> {
                    hideInfoOverlay()
                    playerView.requestFocus()
                    return true
                }
            }
        }

        if ((event.keyCode == KeyEvent.KEYCODE_DPAD_CENTER || event.keyCode == KeyEvent.KEYCODE_ENTER)
            && event.action == KeyEvent.ACTION_DOWN
        ) {
            // While the channel list is open, Center and Enter go to the focused list row.
            if (channelListOverlay.visibility == View.VISIBLE) {
                return super.dispatchKeyEvent(event)
            }

            showChannelInfoOverlay()
            return true
        }

        // Right moves from categories to channels, and from channels it closes the list. Left
        // moves from channels to categories, and from anywhere else it closes the list. A Right
        // press with neither list focused falls through to super.
        if (channelListOverlay.visibility == View.VISIBLE && event.action == KeyEvent.ACTION_DOWN) {
            when (event.keyCode) {
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    when {
                        recyclerCategorias.hasFocus() -> {
                            recyclerCanais.requestFocus()
                            return true
                        }
                        recyclerCanais.hasFocus() -> {
                            channelListOverlay.visibility = View.GONE
                            playerView.requestFocus()
                            return true
                        }
                    }
                }
                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    when {
                        recyclerCanais.hasFocus() -> {
                            recyclerCategorias.requestFocus()
                            return true
                        }
                        else -> {
                            channelListOverlay.visibility = View.GONE
                            playerView.requestFocus()
                            return true
                        }
                    }
                }
                KeyEvent.KEYCODE_BACK -> {
                    channelListOverlay.visibility = View.GONE
                    playerView.requestFocus()
                    return true
                }
            }
        }

        // With no overlay open, Left opens the channel list with focus on the categories.
        if (event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.action == KeyEvent.ACTION_DOWN) {
            channelListOverlay.visibility = View.VISIBLE
            recyclerCategorias.requestFocus()

            if (::channelAdapter.isInitialized && channelAdapter.items.size == 0) {
                channelAdapter.setItems(emptyList())
            }
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Hands the caller the live position when a player exists, otherwise savedPosition, under
     * "extra_return_position". This method does not release the player.
     */
    override fun finish() {
        val intent = Intent()
        var pos = savedPosition

        val p = player
        if (p != null) {
            pos = p.currentPosition
        }

        intent.putExtra("extra_return_position", pos)
        setResult(RESULT_OK, intent)
        Log.d(tag, "PlayerActivity: finish - Encerrando sem matar o player")

        super.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)

        // Keeps the screen on for the activity's lifetime; onDestroy clears the flag.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        playerView      = findViewById(R.id.playerView)
        progressBar     = findViewById(R.id.progressBar)
        channelListOverlay = findViewById(R.id.categoryOverlay)

        recyclerCategorias = findViewById(R.id.recyclerCategorias)
        recyclerCanais     = findViewById(R.id.recyclerCanais)

        infoOverlay     = findViewById(R.id.infoOverlay)
        txtInfoChannel  = findViewById(R.id.txtInfoChannel)

        imgSd   = findViewById(R.id.imgQualitySd)
        imgHd   = findViewById(R.id.imgQualityHd)
        imgFhd  = findViewById(R.id.imgQualityFhd)
        imgHevc = findViewById(R.id.imgQualityHevc)

        txtEpgAgora    = findViewById(R.id.txtEpgAgora)
        txtEpgProximo  = findViewById(R.id.txtEpgProximo)
        txtEpgProximo2 = findViewById(R.id.txtEpgProximo2)
        txtEpgProximo3 = findViewById(R.id.txtEpgProximo3)
        txtSynopsis    = findViewById(R.id.txtSynopsis)

        // Icons can take focus even in touch mode, so both the D-pad and touch reach them, and a
        // click cycles that quality.
        imgSd.apply {
            isFocusable = true
            isFocusableInTouchMode = true
            isClickable = true
            setOnClickListener { cycleQuality(QualityLevel.SD) }
            styleFocus(this)
        }

        imgHd.apply {
            isFocusable = true
            isFocusableInTouchMode = true
            isClickable = true
            setOnClickListener { cycleQuality(QualityLevel.HD) }
            styleFocus(this)
        }

        imgFhd.apply {
            isFocusable = true
            isFocusableInTouchMode = true
            isClickable = true
            setOnClickListener { cycleQuality(QualityLevel.FHD) }
            styleFocus(this)
        }

        imgHevc.apply {
            isFocusable = true
            isFocusableInTouchMode = true
            isClickable = true
            setOnClickListener { cycleQuality(QualityLevel.HEVC) }
            styleFocus(this)
        }

        hideInfoOverlay()

        // Guide state is cleared first so the intent's guide lines replace any earlier values.
        epgNow = ""
        epgNext = ""
        epgNext2 = ""
        epgNext3 = ""
        synopsis = ""
        lastEpgStreamId = null
        lastEpgFetchTime = 0L
        updateEpgViews()

        primaryUrl   = intent.getStringExtra("extra_primary_url")
        fallbackUrl  = intent.getStringExtra("extra_fallback_url")
        savedPosition = intent.getLongExtra("extra_start_position", 0L)

        currentChannelName = intent.getStringExtra("extra_channel_name").orEmpty()
        epgNow     = intent.getStringExtra("extra_epg_agora").orEmpty()
        epgNext    = intent.getStringExtra("extra_epg_proximo").orEmpty()
        epgNext2   = intent.getStringExtra("extra_epg_proximo2").orEmpty()
        epgNext3   = intent.getStringExtra("extra_epg_proximo3").orEmpty()
        synopsis   = intent.getStringExtra("extra_synopsis").orEmpty()

        // The intent's guide lines are shown at once, before any fetch returns.
        updateEpgViews()

        // Without a URL the activity finishes at once, and the remaining setup is skipped.
        if (primaryUrl.isNullOrBlank()) {
            Toast.makeText(this, "Erro: URL do canal não encontrada.", Toast.LENGTH_LONG).show()
            finish()
            return
        }

        // Sets currentChannelStream from the stream id found in the intent URL.
        resolveCurrentStreamFromUrl(primaryUrl)

        val liveStreams: List<LiveStream> = AppSessionStore.liveStreams
        val liveCategories: List<LiveCategory?> = AppSessionStore.liveCategories?.toList() ?: emptyList()

        // The channel list adapters are created only when both caches are non-empty. Otherwise
        // channelAdapter stays uninitialised, and Left opens an empty list.
        if (liveStreams.isNotEmpty() && liveCategories.isNotEmpty()) {

            // The first entry is built on this activity through CategoryInfoSource, ahead of the
            // server categories.
            val categoriasUnificadas = buildList<CategoryItem> {

                add(CategoryInfoSource(this@PlayerActivity, 0))

                liveCategories.forEach { cat: LiveCategory? ->
                    if (cat != null) {
                        add(cat)
                    } else {
                        try {
                            val catId = LiveCategory::class.java.getDeclaredField("categoryId").apply { isAccessible = true }.get(cat)?.toString().orEmpty()
                            val catName = LiveCategory::class.java.getDeclaredField("categoryName").apply { isAccessible = true }.get(cat)?.toString().orEmpty()
                            add(CategoryInfo(catId, catName))
                        } catch (e: Exception) {
                        }
                    }
                }
            }

            categoriaAdapter = CategoryAdapter(categoriasUnificadas, CategorySelectionHandler(1, this, liveStreams)::invoke)

            recyclerCategorias.layoutManager = LinearLayoutManager(this)
            recyclerCategorias.adapter = categoriaAdapter

            // Picking a channel row goes through switchChannel, so PIN checks and guide fetching
            // apply.
            channelAdapter = LiveListAdapter({ canal ->
                switchChannel(canal)
            }, 1)
            recyclerCanais.layoutManager = LinearLayoutManager(this)
            recyclerCanais.adapter = channelAdapter
        }

        gestureDetector = GestureDetector(this, PlayerGestureListener(this))

        // Every touch is handed to the gesture detector and reported as consumed by returning
        // true.
        playerView.setOnTouchListener { view, event ->
            gestureDetector.onTouchEvent(event)
            view?.performClick()
            true
        }
    }

    /**
     * Stops the watchdog, clears the screen-on flag and drops the local reference. This method
     * does not release the player held in PlayerHolder.
     */
    override fun onDestroy() {
        super.onDestroy()

        stopStallWatchdog()
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        player = null
    }

    /**
     * Only when the player is detached and the device runs API 23 or lower does pause save the
     * position, then stop, release and drop the player. In every case the watchdog stops.
     */
    override fun onPause() {
        super.onPause()

        if (playerDetached && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            if (!playerDetached) {
                if (listenerAttached) {
                    player?.removeListener(playerListener)
                    listenerAttached = false
                }
            } else {
                player?.let { exoPlayer ->
                    savedPosition = exoPlayer.currentPosition
                    exoPlayer.stop()
                    exoPlayer.removeListener(playerListener)
                    exoPlayer.release()
                }
                player = null
            }
        }

        stopStallWatchdog()
    }

    override fun onResume() {
        super.onResume()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {

            // API 30 and later hide the status and navigation bars through the insets controller,
            // and a swipe shows them briefly. Older versions use the immersive-sticky visibility
            // flags.
            window.insetsController?.apply {
                hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
                systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            @Suppress("DEPRECATION") window.decorView.systemUiVisibility =
                (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        }

        // A player is rebuilt when PlayerHolder has none and either the device runs API 23 or
        // lower or there is no local player.
        if (PlayerHolder.player == null && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M || player == null)) {
            recreatePlayer()
        }
    }

    /**
     * Reuses the shared player from PlayerHolder if it still answers playbackState. If that call throws, the
     * player is treated as dead, released and replaced. When the state is 1 or 4 (idle or ended in
     * Media3), primaryUrl is prepared again.
     */
    override fun onStart() {
        super.onStart()
        Log.d(tag, "PlayerActivity: onStart")

        try {
            var existingPlayer: ExoPlayer? = PlayerHolder.player

            if (existingPlayer != null) {
                try {
                    // Reading playbackState serves only as a liveness probe; the value is
                    // discarded.
                    existingPlayer.playbackState
                } catch (e: Exception) {
                    Log.e(tag, "PlayerHolder: Thread morta detectada, reiniciando...")
                    PlayerHolder.release()
                    existingPlayer = null
                }
            }

            if (existingPlayer == null) {
                Log.d(tag, "PlayerHolder: Criando nova instância.")
                existingPlayer = ExoPlayer.Builder(applicationContext).build()
                PlayerHolder.player = existingPlayer
            }

            player = existingPlayer
            playerView.setPlayer(existingPlayer)

            // Added on every start and removed in onStop, so the listener stays attached exactly
            // once per visible period.
            player?.addListener(playerListener)
            listenerAttached = true
            playerDetached = false

            // A shared player that is still buffering or playing keeps going without being
            // prepared again.
            if (player?.playbackState == Player.STATE_IDLE || player?.playbackState == Player.STATE_ENDED) {
                primaryUrl?.let { prepareAndPlay(it) }
            }

        } catch (e: Exception) {
            Log.e(tag, "Erro ao iniciar player no onStart: ${e.message}")
            // Any failure while attaching falls back to building a new player.
            recreatePlayer()
        }
    }

    /**
     * Detaches the listener and the view and drops the local reference, without releasing the
     * player. The next onStart picks the player up again from PlayerHolder.
     */
    override fun onStop() {
        super.onStop()

        Log.d(tag, "PlayerActivity: onStop - Desvinculando visão")
        stopStallWatchdog()

        if (listenerAttached) {
            player?.removeListener(playerListener)
            listenerAttached = false
        }

        playerView.setPlayer(null)

        player = null
    }

    /**
     * Touches views, so it must run on the main thread.
     */
    private fun updateEpgViews() {
        setTextOrHide(txtEpgAgora, epgNow)
        setTextOrHide(txtEpgProximo, epgNext)
        setTextOrHide(txtEpgProximo2, epgNext2)
        setTextOrHide(txtEpgProximo3, epgNext3)
        setTextOrHide(txtSynopsis, synopsis)
    }

    /**
     * Groups cached streams that look like the playing channel by QualityLevel. Filtering starts
     * with a strict EPG id match. It relaxes to mode 2 and then to ignoring ids only while fewer
     * than two qualities are found, and a relaxed result replaces the current one only if it is
     * non-empty. For example, base "ESPN" keeps "ESPN FHD" and "ESPN 2 SD", which normalizes to
     * "ESPN 2" and leaves only "ESPN" as a word, giving {FHD, SD, …}.
     */
    fun buildQualityOptions(): Map<QualityLevel, List<LiveStream>> {
        val cached = AppSessionStore.liveStreams

        val playingName = currentChannelStream?.name ?: currentChannelName

        val baseName = normalizeName(playingName)
        // A blank base name or an empty cache gives an empty map. The overlay then shows no icons,
        // and cycleQuality shows a toast.
        if (baseName.isBlank() || cached.isEmpty()) return emptyMap()

        // A new base name discards the remembered per-quality indexes.
        if (lastQualityBase != baseName) {
            lastQualityBase = baseName
            qualityIndexes.clear()
        }

        val current = currentChannelStream
        val currentCategoryId = current?.categoryId

        val currentEpgIdNorm: String? = current?.epgChannelId
            ?.trim()
            ?.takeIf { !it.isBlank() }

        // With no current stream, the unrestricted group is used.
        val currentIsRestricted = current?.name?.let(DialogSubmitHelper::isRestricted) ?: false

        // Relax the EPG constraint step by step until more than one quality is found
        var filtered = filterStreams(cached, this, baseName, currentCategoryId, currentIsRestricted, currentEpgIdNorm, epgMode = 1)

        if (!hasMultipleQualities(this, filtered)) {
            val relaxed1 = filterStreams(cached, this, baseName, currentCategoryId, currentIsRestricted, currentEpgIdNorm, epgMode = 2)
            if (relaxed1.isNotEmpty()) filtered = relaxed1
        }

        if (!hasMultipleQualities(this, filtered)) {
            val relaxed2 = filterStreams(cached, this, baseName, currentCategoryId, currentIsRestricted, currentEpgIdNorm, epgMode = 3)
            if (relaxed2.isNotEmpty()) filtered = relaxed2
        }

        // The playing stream is put first if the filters left it out, so its own quality is always
        // offered.
        if (current != null) {
            val jaTem = filtered.any { it.streamId == current.streamId }
            if (!jaTem) {
                filtered = ArrayList(listOf(current) + filtered)
            }
        }

        if (filtered.isEmpty()) return emptyMap()

        val out = mutableMapOf<QualityLevel, MutableList<LiveStream>>()
        filtered.forEach { stream ->
            val quality = qualityOf(stream.name)
            val list = out.getOrPut(quality) { mutableListOf() }

            // Within each quality list, the first stream with a given id wins and list order
            // follows the filtered order.
            if (!list.any { it.streamId == stream.streamId }) {
                list.add(stream)
            }
        }

        val finalMap = out
            .filterValues { it.isNotEmpty() }
            .mapValues { it.value.toList() }

        Log.d(tag, "buildQualityOptionsForCurrent: base=$baseName cat=${currentCategoryId ?: "-"} epg=${currentEpgIdNorm ?: "-"} matches=${filtered.size} counts=${finalMap.entries.joinToString { "${it.key}=${it.value.size}" }}")
        return finalMap
    }
}
