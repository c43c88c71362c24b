package app.browse

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.recyclerview.widget.LinearLayoutManager
import app.tasks2.CategoryAdapter
import app.ui.catalog.CategoryItem
import app.ui.catalog.LiveListAdapter
import app.viewmodels.CanaisViewModel
import com.example.unitv.activities.PlayerActivity
import com.example.unitv.databinding.FragmentChannelListBinding
import com.example.unitv.models.EpgListing
import com.example.unitv.models.LiveStream
import com.example.unitv.models.LogicalChannel
import com.example.unitv.utils.FavoritesManager
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import playback.PlayerHolder

/** The base name that groups the quality variants of one channel. */
fun String.normalize(): String = PlayerActivity.normalizeName(this)

/**
 * The channel screen: categories ("Favoritos" first), the channels of the selected category with
 * their quality variants grouped, a preview player and the now/next EPG of the playing channel.
 */
class ChannelListFragment : Fragment() {
    lateinit var binding: FragmentChannelListBinding
    lateinit var channelAdapter: LiveListAdapter
    lateinit var categoryAdapter: CategoryAdapter
    lateinit var playerLauncher: ActivityResultLauncher<Intent>

    /** The favourites pseudo-category. */
    @JvmField val categoryId = "-1"
    // isFavoritesCategory matches this name without regard to case, or matches categoryId "-1".
    @JvmField val categoryName = "Favoritos"

    var favoritesMode = false
    var selectedCategory: CategoryItem? = null
    var categories: List<CategoryItem> = emptyList()
    var pendingChannelLoad = false
    var listMode = ListMode.CHANNELS
    var restoreFocus = false
    var isSeriesMode = false
    var filterLiveOnly = false
    var refreshPending = false
    var isPlayerOpen = false
    var isPreviewing = false
    var pendingUrl: String? = null
    var retryCount = 0
    var currentStream: LiveStream? = null
    // first is the HLS URL used for the preview. second is the .ts URL, handed to fullscreen as
    // the fallback.
    var currentUrls: Pair<String, String>? = null
    var selectedStream: LiveStream? = null
    var isFallbackActive = false
    var fallbackStreams: List<LiveStream>? = null
    // Index into fallbackStreams of the variant being tried now. Reset to 0 by startPlayback and
    // when fallback ends.
    var fallbackIndex = 0

    // Scoped to the activity, so its data outlives this fragment's view.
    private val viewModel: CanaisViewModel by activityViewModels()

    private val playerListener = object : Player.Listener {
        override fun onPlaybackStateChanged(state: Int) {
            // Action 7 reaches the Boolean branch: loading shows only while the player is
            // buffering.
            ChannelListCallback(7, this@ChannelListFragment).invoke(state == Player.STATE_BUFFERING)
        }

        override fun onPlayerError(error: PlaybackException) {
            // Every player error goes through action 4, which tries the next variant when fallback
            // is active.
            ChannelListCallback(4, this@ChannelListFragment).invoke("Erro ao reproduzir o canal.")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back from the full-screen player: the preview takes the shared player back at its position.
        playerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            isPlayerOpen = false
            // Defaults to 0 when the result has no data, and only a positive position seeks.
            val position = result.data?.getLongExtra("extra_return_position", 0L) ?: 0L
            // Nothing resumes if the shared player was cleared while fullscreen was open.
            val player = PlayerHolder.player ?: return@registerForActivityResult
            // Adds back the listener that releasePlayer removed before fullscreen opened.
            player.addListener(playerListener)
            binding.playerView.player = player
            if (position > 0L) player.seekTo(position)
            player.play()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentChannelListBinding.inflate(inflater, container)
        // Row clicks go through action 3: play, PIN, or fullscreen for the channel already
        // playing.
        channelAdapter = LiveListAdapter { channel -> ChannelListCallback(3, this).invoke(channel) }
        binding.channelList.layoutManager = LinearLayoutManager(requireContext())
        binding.channelList.adapter = channelAdapter
        // The category column uses action 2, which redraws channels immediately instead of posting
        // a focus move.
        categoryAdapter = CategoryAdapter(emptyList(), ChannelListCallback(2, this)::invoke)
        binding.categoryList.layoutManager = LinearLayoutManager(requireContext())
        binding.categoryList.adapter = categoryAdapter
        binding.channelList.setOnKeyListener(FocusKeyListener(0, this))
        binding.menu.setOnKeyListener(FocusKeyListener(1, this))
        val root = binding.root
        root.findViewById<View>(com.example.unitv.R.id.btnFavorite).setOnClickListener(LiveTabClickListener(0, this))
        root.findViewById<View>(com.example.unitv.R.id.tabCategories).setOnClickListener(LiveTabClickListener(1, this))
        root.findViewById<View>(com.example.unitv.R.id.tabLive).setOnClickListener(LiveTabClickListener(2, this))
        root.findViewById<View>(com.example.unitv.R.id.tabMovies).setOnClickListener(LiveTabClickListener(3, this))
        root.findViewById<View>(com.example.unitv.R.id.tabSeries).setOnClickListener(LiveTabClickListener(4, this))
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        viewModel.categories.observe(viewLifecycleOwner) { ChannelListCallback(5, this).invoke(it) }
        viewModel.channels.observe(viewLifecycleOwner) { ChannelListCallback(6, this).invoke(it) }
        viewModel.loading.observe(viewLifecycleOwner) { ChannelListCallback(7, this).invoke(it) }
        viewModel.message.observe(viewLifecycleOwner) { ChannelListCallback(0, this).invoke(it) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // While fullscreen is open the shared player keeps playing; otherwise it is stopped. The
        // listener is always removed.
        if (!isPlayerOpen) stopPlayback()
        releasePlayer()
    }

    fun canaisViewModel(): CanaisViewModel = viewModel

    fun isFavoritesCategory(category: CategoryItem): Boolean =
        category.categoryId == categoryId || category.categoryName.equals(categoryName, ignoreCase = true)

    /** Favourites mode: shows the favourite channels of [source] (all live channels when null). */
    fun updateChannels(source: List<LiveStream>?) {
        // null means every live stream the view model holds.
        val all = source ?: viewModel.allStreams
        val favorites = FavoritesManager.getFavoriteLiveIds(requireContext())
        // Favourite ids are compared as strings, so streamId is converted with toString.
        channelAdapter.setItems(filterChannels(all.filter { favorites.contains(it.streamId.toString()) }))
    }

    fun renderChannels() {
        if (favoritesMode) updateChannels(null)
        else channelAdapter.setItems(filterChannels(viewModel.channels.value ?: emptyList()))
    }

    /** Groups the quality variants of each channel under its base name, in list order. */
    fun filterChannels(streams: List<LiveStream>): List<LogicalChannel> =
        streams.groupBy { it.name.normalize().ifBlank { it.name } }.map { (name, variants) -> LogicalChannel(name, variants) }

    fun showSeries(list: List<LiveStream>?) {
        channelAdapter.setItems(filterChannels(list ?: emptyList()))
    }

    /** Marks the row of the playing channel. */
    fun refreshState() {
        val playing = currentStream?.name?.normalize() ?: return
        // Matches by normalized name, so any variant of the playing channel marks the same row.
        val index = channelAdapter.items.indexOfFirst { (it as LogicalChannel).displayName == playing }
        if (index >= 0 && index != channelAdapter.selectedPosition) {
            channelAdapter.selectedPosition = index
            // The whole range is redrawn so both the old and the new selected rows update.
            channelAdapter.notifyItemRangeChanged(0, channelAdapter.itemCount)
        }
    }

    /** Plays the channel's first variant; a failure moves on to the next one (ChannelListCallback 4). */
    fun startPlayback(channel: LogicalChannel) {
        // channel.streams must not be empty, since first() throws on an empty list.
        isFallbackActive = true
        fallbackStreams = channel.streams
        fallbackIndex = 0
        playStream(channel.streams.first())
    }

    fun playStream(stream: LiveStream) {
        val prefs = requireContext().getSharedPreferences("UnitVPrefs", 0)
        val user = prefs.getString("username", "").orEmpty()
        val pass = prefs.getString("password", "").orEmpty()
        val uri = Uri.parse(prefs.getString("baseUrl", "").orEmpty())
        // Only the scheme and authority of baseUrl are kept; any path is dropped. Stream 42 with
        // user u and pass p gives a base ending in /live/u/p/42.
        val base = "${uri.scheme ?: "http"}://${uri.authority.orEmpty()}/live/$user/$pass/${stream.streamId}"
        currentStream = stream
        selectedStream = stream
        currentUrls = Pair("$base.m3u8", "$base.ts")
        pendingUrl = "$base.m3u8"
        // playLive reads currentUrls, so currentUrls must be set before this call.
        playLive(stream)
        refreshState()
        // Runs on IO in the view's lifecycle scope and is cancelled with the view. onFragmentEpg
        // and showError post their results back to the main thread.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) { EpgLoadTask(user, pass, stream, this@ChannelListFragment).run() }
    }

    /** Previews the stream's HLS URL in the embedded player (the shared player). */
    fun playLive(stream: LiveStream) {
        val url = currentUrls?.first ?: return
        // Created on first use and stored in PlayerHolder, so fullscreen reuses the same instance.
        val player = PlayerHolder.player ?: ExoPlayer.Builder(requireContext()).build().also { PlayerHolder.player = it }
        // Removed before adding so the listener is never registered twice.
        player.removeListener(playerListener)
        player.addListener(playerListener)
        binding.playerView.player = player
        // Always builds an HLS source with a fixed user agent.
        val source = HlsMediaSource.Factory(DefaultHttpDataSource.Factory().setUserAgent("UniTV_Android"))
            .createMediaSource(MediaItem.fromUri(url))
        player.setMediaSource(source)
        player.prepare()
        player.play()
        isPreviewing = true
    }

    fun stopPlayback() {
        // stop keeps the player instance, so it can be prepared again later.
        PlayerHolder.player?.stop()
    }

    /** Lets go of the shared player (it keeps playing for the full-screen player). */
    fun releasePlayer() {
        PlayerHolder.player?.removeListener(playerListener)
        isPreviewing = false
    }

    fun showProgress() { binding.progressView.visibility = View.VISIBLE }

    fun hideProgress() { binding.progressView.visibility = View.GONE }

    fun onFragmentEpg(list: List<EpgListing>?) {
        // 24-hour times in the device locale.
        val sdf = SimpleDateFormat("HH:mm", Locale.getDefault())
        fun line(label: String, e: EpgListing?) =
            e?.let { "$label (${PlayerActivity.formatTime(sdf, it.startTimestamp)}): ${PlayerActivity.decodeText(it.title)}" }.orEmpty()
        // Posted because the EPG task calls this from an IO coroutine.
        binding.root.post {
            // A missing entry leaves the line empty.
            binding.txtEpgNow.text = line("Agora", list?.getOrNull(0))
            binding.txtEpgNext.text = line("A seguir", list?.getOrNull(1))
        }
    }

    fun showError(message: String) {
        binding.root.post {
            binding.txtEpgNow.text = message
            binding.txtEpgNext.text = ""
        }
    }
}
