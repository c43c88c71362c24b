package app.tasks

import android.content.Context
import android.graphics.SurfaceTexture
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.support.v4.media.session.ChannelNameUtils
import android.util.Log
import android.view.Surface
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.audio.MainThreadMessage
import app.audio.PlayerController
import app.audio.PlayerHolder
import app.audio.SessionEvent
import app.browse.ChannelListFragment
import app.browse.ListMode
import app.browse.ScrollFocusRunnable
import app.browse.SeriesCategoryFilter
import app.callbacks.DisneyScreenInitializer
import app.callbacks.GloboplayInitializer
import app.callbacks.NetflixScreenInitializer
import app.callbacks.ParamountInitCoroutine
import app.callbacks.PrimeVideoInitializer
import app.callbacks.StarInitCoroutine
import app.executors.ReentrantGuard
import app.fonts.FontRequester
import app.holders.ActivityHolder
import app.indicators.LoadingIndicator
import app.loading.UriLoader
import app.media.PlaybackParameters
import app.media.Timeline
import app.player.ArrayTimeline
import app.player.EventCallback
import app.player.EventHolder
import app.player.ExoPlayerImpl
import app.player.FrameEventCallback
import app.player.PlayerException
import app.player.PlayerMessage
import app.player.PositionUpdate
import app.player.SyncLock
import app.profiling.ContextAction
import app.profiling.HandlerFactory
import app.receivers.IntReceiver
import app.seeking.FixedDurationSeekable
import app.seeking.MediaLoadable
import app.source.ForwardingTimeline
import app.source.MediaPeriodId
import app.source.MediaSourceWrapper
import app.tasks2.DispatchRunnable
import app.video.SurfaceHolderView
import com.example.unitv.activities.CanaisJogosActivity
import com.example.unitv.activities.ChangePlaylistActivity
import com.example.unitv.activities.DisneyActivity
import com.example.unitv.activities.GloboplayActivity
import com.example.unitv.activities.NetflixActivity
import com.example.unitv.activities.ParamountActivity
import com.example.unitv.activities.PrimeVideoActivity
import com.example.unitv.activities.SplashActivity
import com.example.unitv.activities.StarActivity
import com.example.unitv.models.LiveStream
import com.example.unitv.models.LogicalChannel
import com.example.unitv.utils.AppSessionStore
import com.example.unitv.utils.DpadDownFocusListener
import kotlinx.coroutines.launch
import java.util.Arrays
import java.util.Locale
import java.util.Random
import java.util.regex.Pattern

class MultiTaskRunnable(val taskId: Int, val target: Any?, val payload: Any?) : Runnable {
    
    /**
     * Dispatches on taskId; each branch casts target and payload to the types that id expects, so
     * a mismatched pair throws ClassCastException at run time rather than being ignored.
     */
    override fun run() {
        when (taskId) {
                0 -> {
                    val taskRunner = target as ZeroValueRunnable
                    val result = taskRunner.currentValue()
                    val state = payload as IntReceiver
                    state.accept(result)
                }

                1 -> {
                    val direction = target as ExoPlayerImpl
                    val request = payload as PositionUpdate
                    direction.pendingOperations -= request.operationAcks

                    val offset = direction.pendingOperations
                    if (request.positionDiscontinuity) {
                        direction.pendingDiscontinuityReason = request.discontinuityReason
                        direction.hasPendingDiscontinuity = true
                    }
                    if (request.hasPlayWhenReadyReason) {
                        direction.pendingPlayWhenReadyReason = request.playWhenReadyReason
                    }

                    // Pending operations are decremented by each update's acks; only when the
                    // count reaches zero is the playback info applied, so intermediate updates
                    // from still-queued operations never reach listeners.
                    if (offset == 0) {
                        val m: Timeline = request.playbackInfo.timeline
                        var discontinuity = false
                        val playbackPosition: Long

                        // Going from a non-empty timeline to an empty one drops any masked window
                        // index and position, since they point into a timeline that no longer
                        // exists.
                        if (!direction.playbackInfo.timeline.isEmpty() && m.isEmpty()) {
                            direction.maskingWindowIndex = -1
                            direction.maskingPositionMs = 0L
                        }
                        if (!m.isEmpty()) {
                            val `get` = (m as ArrayTimeline).timelines
                            val asList = java.util.Arrays.asList(*`get`)
                            // Each child timeline is assigned to the holder at the same index, so
                            // the counts must match exactly; a mismatch fails here instead of
                            // mislabelling sources.
                            Preconditions.checkArgument(asList.size == direction.mediaSourceHolders.size)

                            for (i2 in asList.indices) {
                                direction.mediaSourceHolders[i2].timeline = asList[i2]
                            }
                        }

                        if (direction.hasPendingDiscontinuity) {
                            // A pending discontinuity is only reported if the period or the
                            // content position actually changed from where the discontinuity
                            // started.
                            val z2 = request.playbackInfo.periodId != direction.playbackInfo.periodId ||
                                request.playbackInfo.contentPositionUs != direction.playbackInfo.discontinuityStartUs

                            if (z2) {
                                // For ads or an empty timeline the content position is used as is;
                                // otherwise it is shifted by the period's offset in its window,
                                // e.g. content 2,000,000 us in a period starting 500,000 us into
                                // the window gives 2,500,000 us.
                                playbackPosition =
                                    if (m.isEmpty() || request.playbackInfo.periodId.isAd()) {
                                        request.playbackInfo.contentPositionUs
                                    } else {
                                        val mediaPeriodInfo = request.playbackInfo
                                        val mediaPeriodId = mediaPeriodInfo.periodId
                                        val j = mediaPeriodInfo.contentPositionUs
                                        val str = mediaPeriodId.periodUid
                                        val p2 = direction.period
                                        m.periodByUid(str, p2)
                                        p2.positionInWindowUs + j
                                    }

                                discontinuity = z2
                            } else {
                                // -9223372036854775807L is Long.MIN_VALUE + 1, used here as the
                                // "no position" marker.
                                playbackPosition = -9223372036854775807L
                            }
                        } else {
                            playbackPosition = -9223372036854775807L
                        }

                        // Cleared before updatePlaybackInfo so a re-entrant update does not report
                        // the same discontinuity twice.
                        direction.hasPendingDiscontinuity = false
                        direction.updatePlaybackInfo(
                            request.playbackInfo, 1, direction.pendingPlayWhenReadyReason, discontinuity,
                            direction.pendingDiscontinuityReason, playbackPosition, -1, false
                        )
                    }
                }

                2 -> {
                    val playerMessage = payload as PlayerMessage
                    
                    try {
                        // Bloco vazio: apenas sincroniza com a mensagem antes da entrega
                        synchronized(playerMessage) {}
                        // markAsProcessed runs in finally so waiters on the message are released
                        // even when the handler throws.
                        try {
                            playerMessage.target.handleMessage(
                                playerMessage.type,
                                playerMessage.payload
                            )
                        } finally {
                            playerMessage.markAsProcessed(true)
                        }

                    } catch (e: PlayerException) {
                        Preconditions.logError(
                            "ExoPlayerImplInternal",
                            "Unexpected error delivering message on external thread.",
                            e
                        )
                        // A PlayerException from the target is logged and rethrown unchecked, so
                        // it surfaces on the calling thread instead of being lost.
                        throw RuntimeException(e)
                    }
                }
                3 -> {
                    val context = payload as Context

                    // From API 28 an async handler is created so the delayed post is not held
                    // behind sync barriers; older versions fall back to a plain main-looper
                    // handler.
                    val handler = if (Build.VERSION.SDK_INT >= 28) {
                        HandlerFactory.createAsync(Looper.getMainLooper())
                    } else {
                        Handler(Looper.getMainLooper())
                    }
                    
                    // 5 s fixos mais até 1 s aleatório
                    val delayMs = 5000 + Random().nextInt(maxOf(1000, 1)).toLong()
                    handler.postDelayed(ContextAction(context, 0), delayMs)
                }

                4 -> notifyAnalyticsEvent()

                5 -> {
                    val event = payload as SessionEvent
                    val controller = ((target as ActivityHolder).value as PlayerHolder).eventDispatcher
                    val handler = controller.handler
                    // If the dispatcher has no handler the event is dropped silently.
                    handler?.post(MainThreadMessage(controller, event, 2))
                }

                6 -> {
                    val controller = target as UriLoader
                    // The pending flag is cleared before loading, so a refresh requested during
                    // load can set it again and is not lost.
                    controller.refreshPending = false
                    controller.load(payload as Uri)
                }

                7 -> {
                    val mediaSourceWrapper = target as MediaSourceWrapper
                    val playerTvSession = mediaSourceWrapper.headers
                    val timeline = payload as MediaLoadable

                    // With headers present the source is treated as unseekable with unknown
                    // duration, whatever the loaded seek map says.
                    mediaSourceWrapper.seekMap =
                        if (playerTvSession == null) timeline
                        else FixedDurationSeekable(-9223372036854775807L)

                    // When the loaded map reports unknown duration but a duration is already
                    // known, the map is wrapped so the known duration is kept.
                    if (timeline.durationUs() == -9223372036854775807L && mediaSourceWrapper.durationUs != -9223372036854775807L) {
                        mediaSourceWrapper.seekMap = ForwardingTimeline(mediaSourceWrapper, mediaSourceWrapper.seekMap)
                    }

                    mediaSourceWrapper.durationUs = mediaSourceWrapper.seekMap.durationUs()

                    // Live means neither the length nor the duration is known; dataType follows
                    // that flag, 7 for live and 1 otherwise.
                    mediaSourceWrapper.isLive = !mediaSourceWrapper.lengthKnown && timeline.durationUs() == -9223372036854775807L
                    mediaSourceWrapper.dataType = if (mediaSourceWrapper.isLive) 7 else 1
                    mediaSourceWrapper.listener.onSourceInfoRefreshed(
                        mediaSourceWrapper.durationUs, timeline.isSeekable(), mediaSourceWrapper.isLive
                    )

                    // finishPrepare runs only on the first refresh; later refreshes only report
                    // new source info.
                    if (!mediaSourceWrapper.prepared) {
                        mediaSourceWrapper.finishPrepare()
                    }
                }

                8 -> {
                    val pictureInPictureController = target as PlayerController

                    val inner = pictureInPictureController.listener.player
                    inner.playbackParameters = payload as PlaybackParameters
                    val holder = EventHolder(inner.playbackParameters)
                    inner.listeners.sendEvent(25, holder)
                }

                9 -> notifyAnalyticsEventWithPeriod()

                10 -> {
                    val surfaceViewActivity = target as SurfaceHolderView
                    val oldSurfaceTexture = surfaceViewActivity.surfaceTexture
                    val oldSurface = surfaceViewActivity.surface

                    val surfaceTexture = payload as SurfaceTexture
                    // The new surface is created and handed to every player before the old texture
                    // and surface are released, so no player is left pointing at a released
                    // surface.
                    val newSurface = Surface(surfaceTexture)

                    surfaceViewActivity.surfaceTexture = surfaceTexture
                    surfaceViewActivity.surface = newSurface

                    for (playerComponent in surfaceViewActivity.listeners) {
                        val video = playerComponent.player
                        video.setVideoOutput(newSurface)
                    }

                    // Release happens last; releasing first could let a player draw into a freed
                    // surface during the switch.
                    oldSurfaceTexture?.release()
                    oldSurface?.release()
                }

                11 -> {
                    val fontRequester = target as FontRequester
                    val typeface = payload as Typeface
                    fontRequester.onTypefaceLoaded(typeface)
                }

                12 -> {
                    val middleware = target as SeriesCategoryFilter
                    val holder = payload as LoadingIndicator

                    // The indicator is kept visible for at least 350 ms: if the filter took 100
                    // ms, dismissal is posted 250 ms later; at 350 ms or more it is dismissed at
                    // once.
                    val startTs = SystemClock.uptimeMillis()

                    try {
                        middleware.invoke()
                    } finally {
                        val elapsed = SystemClock.uptimeMillis() - startTs
                        val minVisibleMs = 350L
                        val remaining = minVisibleMs - elapsed
                        val delay = if (remaining > 0L) remaining else 0L
                        if (delay > 0L) {
                            val view = holder.anchor as View
                            val action = DispatchRunnable(holder, 16)
                            view.postDelayed(action, delay)
                        } else {
                            holder.dismiss()
                        }
                    }
                }

                13 -> {
                    val recyclerView = target as RecyclerView

                    // Only children currently attached are wired; views bound later do not get the
                    // focus-up target or key listener from this pass.
                    for (i in 0 until recyclerView.childCount) {
                        val child = recyclerView.getChildAt(i)
                        val firstVisibleView = payload as View
                        child.nextFocusUpId = firstVisibleView.id

                        child.setOnKeyListener(
                            DpadDownFocusListener(recyclerView, firstVisibleView, 1)
                        )
                    }
                }

                14 -> {
                    val runnable = payload as Runnable
                    val supervisor = target as ReentrantGuard

                    // runNext is in finally so one failing task does not stop the queue behind the
                    // guard.
                    try {
                        runnable.run()
                    } finally {
                        supervisor.runNext()
                    }
                }

                15 -> {
                    val runner = target as CanaisJogosActivity
                    val query = payload as String

                    Log.d(runner.logTag, "Iniciando filtragem para: $query")

                    val aliases = mapOf(
                        "premium" to "premiere",
                        "disney" to "disney"

                    )

                    val normalizedQuery = query.lowercase(Locale.ROOT)
                    // Tokens of two characters or fewer are dropped, and each token is stripped to
                    // ASCII letters and digits before alias lookup; a query of only short words
                    // yields no tokens and so no matches.
                    val tokens = normalizedQuery
                        .trim()
                        .split(" ")
                        .filter { it.length > 2 }
                        .map { token ->
                            val clean = token.replace(Pattern.compile("[^a-zA-Z0-9]").toRegex(), "")
                            aliases[clean] ?: clean
                        }

                    // "plus" is removed from names before matching, so "star+" and "star plus"
                    // both reduce to "star".
                    val initialCandidates = runner.streams.filter { stream ->
                        val name = stream.name
                            .lowercase(Locale.ROOT)
                            .replace("plus", "")
                            .replace(Pattern.compile("[^a-zA-Z0-9]").toRegex(), "")

                        tokens.any { token -> name.contains(token) }
                    }

                    val usefulChannels = initialCandidates.filter { stream ->
                        val originalName = stream.name.lowercase(Locale.ROOT)

                        // The exclusion list works on the raw lowercased name, so "24 horas" with
                        // its space still matches.
                        !(
                                originalName.contains("channel") ||
                                        originalName.contains("junior") ||
                                        originalName.contains("kids") ||
                                        originalName.contains("baby") ||
                                        originalName.contains("xd") ||
                                        originalName.contains("telecine") ||
                                        originalName.contains("hbo") ||
                                        originalName.contains("cinema") ||
                                        originalName.contains("rural") ||
                                        originalName.contains("brasil") ||
                                        originalName.contains("desenhos") ||
                                        originalName.contains("24 horas") ||
                                        originalName.contains("sony") ||
                                        originalName.contains("boi")
                                )
                    }

                    // Empty results clear the list rather than leaving the previous search
                    // visible.
                    if (usefulChannels.isEmpty()) {
                        Toast.makeText(
                            runner,
                            "Canal não localizado: $query",
                            Toast.LENGTH_SHORT
                        ).show()
                        runner.canalAdapter.setItems(emptyList())
                        return
                    }

                    // Ties on score fall back to having an EPG id, then to the shorter name.
                    val sortedCandidates = usefulChannels.sortedWith(
                        compareByDescending<com.example.unitv.models.LiveStream> { stream ->
                            val name = stream.name.lowercase(Locale.ROOT)
                            // Branches are checked in order, so each stream gets only its first
                            // matching score; any name containing a query token already scores 50
                            // before the later rules are reached.
                            when {
                                name.equals("star+ hd") || name.equals("star plus hd") -> 100
                                tokens.any { token -> name.contains(token) } -> 50
                                name.contains("premiere") -> 40
                                name.contains("espn") -> 38
                                name.contains("esports") -> 38
                                name.contains("combate") -> 38
                                name.contains("copa") -> 38
                                stream.isHd() -> 30
                                name.endsWith(" hd") -> 30
                                name.endsWith(" fhd") -> 30
                                name.endsWith(" h") -> 30
                                name.contains("fhd") || name.contains("full hd") -> 25
                                name.contains("disney") -> 20
                                name.contains("star") -> 18
                                name.contains("sport") || name.contains("futebol") -> 15
                                name.contains("fox") || name.contains("sony") -> 15
                                name.contains("hbo") || name.contains("max") -> 15
                                name.contains("sbt") || name.contains("record") -> 15
                                name.contains("band") || name.contains("rede tv") -> 15
                                stream.isSd() -> 10
                                stream.isFourK() -> -50
                                else -> 0
                            }
                        }.thenByDescending { stream ->
                            stream.epgChannelId?.isNotEmpty() == true
                        }.thenBy { stream ->
                            stream.name.length
                        }
                    )

                    // A linked map keeps each base name's first-seen order from the score sort,
                    // though the groups are re-sorted by name afterwards.
                    val categoryMap = linkedMapOf<String, MutableList<com.example.unitv.models.LiveStream>>()
                    sortedCandidates.forEach { stream ->
                        val providerChannelName = ChannelNameUtils.baseChannelName(stream.name)
                        categoryMap.getOrPut(providerChannelName) {
                            mutableListOf()
                        }.add(stream)
                    }

                    val displayChannels = categoryMap.map { (name, itemsInGroup) ->
                        val sortedOptions = itemsInGroup.sortedWith(
                            compareByDescending<com.example.unitv.models.LiveStream> { it.isFourK() }
                                .thenByDescending { it.isHd() }
                                .thenByDescending { it.isSd() }
                                .thenBy {
                                    val n = it.name.lowercase(Locale.ROOT)
                                    when {
                                        n.contains("premiere") -> 0
                                        else -> 10
                                    }
                                }
                                .thenByDescending { it.epgChannelId?.isNotEmpty() == true }
                                .thenBy { it.name.length } // segurança final
                        )

                        LogicalChannel(name, sortedOptions)
                    }.sortedBy { channel ->
                        channel.name.lowercase(Locale.ROOT)
                    }

                    runner.canalAdapter.setItems(displayChannels)
                    // Scrolls back to the top so a new search does not open mid-list.
                    runner.rvCanais.scrollToPosition(0)
                }

                16 -> {
                    val activity = target as ChangePlaylistActivity
                    val message = payload as String

                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
                }

                17 -> {
                    val activity = target as DisneyActivity
                    val initializer = payload as Bundle?

                    // Each screen's initializer runs in the activity's lifecycle scope and is
                    // cancelled when that activity is destroyed.
                    val coroutineScope = activity.lifecycleScope
                    coroutineScope.launch { DisneyScreenInitializer(activity, initializer).initialize() }
                }

                18 -> {
                    val activity = target as GloboplayActivity
                    val initializer = payload as Bundle?

                    val coroutineScope = activity.lifecycleScope
                    coroutineScope.launch { GloboplayInitializer(activity, initializer).invoke() }
                }

                19 -> {
                    val activity = target as NetflixActivity
                    val initializer = payload as Bundle?

                    val coroutineScope = activity.lifecycleScope
                    coroutineScope.launch { NetflixScreenInitializer(activity, initializer).initialize() }
                }

                20 -> {
                    val activity = target as ParamountActivity
                    val initializer = payload as Bundle?

                    val coroutineScope = activity.lifecycleScope
                    coroutineScope.launch { ParamountInitCoroutine(activity, initializer).invoke() }
                }

                21 -> {
                    val activity = target as PrimeVideoActivity
                    val initializer = payload as Bundle?

                    val coroutineScope = activity.lifecycleScope
                    coroutineScope.launch { PrimeVideoInitializer(activity, initializer).invoke() }
                }

                22 -> {
                    val splash = target as SplashActivity
                    val message = payload as String
                    val statusText = splash.txtStatus
                    statusText.setText(message)
                }

                23 -> {
                    val activity = target as StarActivity
                    val initializer = payload as Bundle?

                    val coroutineScope = activity.lifecycleScope
                    coroutineScope.launch { StarInitCoroutine(activity, initializer).invoke() }
                }

                else -> {
                    val directFragment = target as ChannelListFragment
                    val rawItems: List<LiveStream>? = payload as List<LiveStream>?
                    if (directFragment.isSeriesMode) {
                        // Lista master de Séries
                        val cached = AppSessionStore.seriesCache
                        // A non-empty series cache wins over the incoming items; the payload is
                        // only used when the cache is empty.
                        val sourceList = cached.takeIf { it.isNotEmpty() } ?: rawItems

                        directFragment.showSeries(sourceList)

                        // Focagem condicional
                        if (directFragment.restoreFocus && directFragment.listMode == ListMode.CHANNELS) {
                            val listener = directFragment.binding!!
                            listener.channelList.post(ScrollFocusRunnable(4, directFragment))
                        }

                    } else {
                        if (directFragment.listMode == ListMode.CHANNELS) {
                            // In channel mode a null payload throws here; in other modes the items
                            // are ignored.
                            val prunedList = directFragment.filterChannels(rawItems!!)
                            directFragment.canalAdapter.setItems(prunedList)

                            if (directFragment.restoreFocus) {
                                val listener = directFragment.binding!!
                                listener.channelList.post(ScrollFocusRunnable(5, directFragment))
                            }
                        }
                    }
                }
        }
    }
        private fun notifyAnalyticsEvent() {
        val playerController = target as PlayerController
        val event: SyncLock = payload as SyncLock
        // Bloco vazio: apenas sincroniza com os contadores antes da leitura
        synchronized(event) {}
        val playerComponent = playerController.listener
        val defaultAnalyticsCollector = playerComponent.player.analyticsCollector
        defaultAnalyticsCollector.sendEvent(
            defaultAnalyticsCollector.generateEventTime(
                defaultAnalyticsCollector.periodQueueTracker.readingMediaPeriod as MediaPeriodId
            ),
            1013,
            EventCallback(19)
        )
    }

        private fun notifyAnalyticsEventWithPeriod() {
        val controller = target as PlayerController
        val event: SyncLock = payload as SyncLock
        // Bloco vazio: apenas sincroniza com os contadores antes da leitura
        synchronized(event) {}
        val playerComponent = controller.listener
        val inner = playerComponent.player
        val collector = inner.analyticsCollector
        val mediaPeriodId = collector.periodQueueTracker.readingMediaPeriod as MediaPeriodId
        val eventTime = collector.generateEventTime(mediaPeriodId)
        // Unlike the 1013 event, this one passes the lock object into the callback along with the
        // event time.
        collector.sendEvent(eventTime, 1020, FrameEventCallback(eventTime, event, 7))
    }
}
