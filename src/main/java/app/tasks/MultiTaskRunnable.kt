/*
 * Runs one of several UI jobs on demand, choosing the job by the integer task id and casting the
 * untyped target and payload to the types that id expects. The jobs are: hiding a loading
 * indicator after a category filter runs, linking D-pad up focus across list rows, searching and
 * grouping live streams for a query, showing toasts or splash status text, starting per-screen
 * initializers, and loading channels or series into a channel list fragment. Each id must be
 * paired with matching target and payload types, or the casts throw ClassCastException. Any id not
 * listed falls through to the channel list fragment job.
 */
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
import android.util.Log
import android.view.Surface
import android.view.View
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.browse.ChannelListFragment
import app.browse.ListMode
import app.browse.ScrollFocusRunnable
import app.browse.VodCategoryFilter
import app.callbacks.DisneyScreenInitializer
import app.callbacks.GloboplayInitializer
import app.callbacks.NetflixScreenInitializer
import app.callbacks.ParamountInitCoroutine
import app.callbacks.PrimeVideoInitializer
import app.callbacks.StarInitCoroutine
import loading.LoadingIndicator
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
import com.example.unitv.utils.DpadUpFocusListener
import kotlinx.coroutines.launch
import java.util.Arrays
import java.util.Locale
import java.util.Random
import java.util.regex.Pattern

class MultiTaskRunnable(val taskId: Int, val target: Any?, val payload: Any?) : Runnable {
    
    override fun run() {
        when (taskId) {
                12 -> {
                    val filter = target as VodCategoryFilter
                    val indicator = payload as LoadingIndicator

                    // The start time is read before invoke, so the filter's own run time counts
                    // toward the minimum display time below.
                    val startTs = SystemClock.uptimeMillis()

                    // The hide logic sits in finally, so the indicator is hidden even when invoke
                    // throws.
                    try {
                        filter.invoke()
                    } finally {
                        val elapsed = SystemClock.uptimeMillis() - startTs
                        // Keeps the indicator up for at least 350 ms from the start: a filter
                        // taking 120 ms gives remaining 230, so hide is posted 230 ms later; one
                        // taking 500 ms gives remaining -150, so delay clamps to 0 and hide runs
                        // at once.
                        val minVisibleMs = 350L
                        val remaining = minVisibleMs - elapsed
                        val delay = if (remaining > 0L) remaining else 0L
                        if (delay > 0L) {
                            val view = indicator.view
                            val action = Runnable { indicator.hide() }
                            // Posting on the indicator's own view runs hide on that view's message
                            // queue after the delay.
                            view.postDelayed(action, delay)
                        } else {
                            indicator.hide()
                        }
                    }
                }

                13 -> {
                    val recyclerView = target as RecyclerView

                    // childCount covers only the child views currently attached, not every adapter
                    // item, so rows bound later are not changed here.
                    for (i in 0 until recyclerView.childCount) {
                        val child = recyclerView.getChildAt(i)
                        val firstVisibleView = payload as View
                        // Every row points its up-focus at the payload view's id, and the key
                        // listener is given the same view, so D-pad up from any row heads there.
                        child.nextFocusUpId = firstVisibleView.id

                        child.setOnKeyListener(
                            DpadUpFocusListener(recyclerView, firstVisibleView, 1)
                        )
                    }
                }

                15 -> {
                    val activity = target as CanaisJogosActivity
                    val query = payload as String

                    Log.d(activity.logTag, "Iniciando filtragem para: $query")

                    // Tokens are looked up here after cleaning: "premium" becomes "premiere",
                    // "disney" maps to itself, and any other token stays as is.
                    val aliases = mapOf(
                        "premium" to "premiere",
                        "disney" to "disney"

                    )

                    val normalizedQuery = query.lowercase(Locale.ROOT)
                    // The query is lowercased, trimmed and split on single spaces; tokens of two
                    // characters or fewer are dropped before non-alphanumerics are stripped, then
                    // aliased. Example: "ESPN 2 premium" gives ["espn", "premiere"]. If every
                    // token is dropped, no stream can match and the empty-result path below runs.
                    val tokens = normalizedQuery
                        .trim()
                        .split(" ")
                        .filter { it.length > 2 }
                        .map { token ->
                            val clean = token.replace(Pattern.compile("[^a-zA-Z0-9]").toRegex(), "")
                            aliases[clean] ?: clean
                        }

                    // Stream names are lowercased with "plus" and all non-alphanumerics removed
                    // before a substring test, so "Star Plus HD" becomes "starhd" and matches the
                    // token "star".
                    val initialCandidates = activity.streams.filter { stream ->
                        val name = stream.name
                            .lowercase(Locale.ROOT)
                            .replace("plus", "")
                            .replace(Pattern.compile("[^a-zA-Z0-9]").toRegex(), "")

                        tokens.any { token -> name.contains(token) }
                    }

                    // Exclusion checks the lowercased original name, spaces kept, so multi-word
                    // terms such as "24 horas" can match.
                    val usefulChannels = initialCandidates.filter { stream ->
                        val originalName = stream.name.lowercase(Locale.ROOT)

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

                    // No stream left: a toast names the query, the adapter is cleared, and the
                    // early return skips the scroll below.
                    if (usefulChannels.isEmpty()) {
                        Toast.makeText(
                            activity,
                            "Canal não localizado: $query",
                            Toast.LENGTH_SHORT
                        ).show()
                        activity.canalAdapter.setItems(emptyList())
                        return
                    }

                    // The score comes from the first matching when branch. The token test here
                    // uses the unstripped name, unlike the candidate filter, so a query token
                    // "espn2" does not match "espn 2" and that stream scores 38 through the "espn"
                    // branch. A 4K stream gets -50 only when no earlier branch matches. Equal
                    // scores prefer a non-empty EPG id, then a shorter name.
                    val sortedCandidates = usefulChannels.sortedWith(
                        compareByDescending<com.example.unitv.models.LiveStream> { stream ->
                            val name = stream.name.lowercase(Locale.ROOT)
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

                    // linkedMapOf keeps groups in first-seen order and each list keeps ranked
                    // order; streams are grouped under ChannelNameUtils.baseChannelName of their
                    // name.
                    val categoryMap = linkedMapOf<String, MutableList<com.example.unitv.models.LiveStream>>()
                    sortedCandidates.forEach { stream ->
                        val providerChannelName = ChannelNameUtils.baseChannelName(stream.name)
                        categoryMap.getOrPut(providerChannelName) {
                            mutableListOf()
                        }.add(stream)
                    }

                    // Within a group, 4K comes first, then HD, then SD, then names with
                    // "premiere", then those with an EPG id, then shorter names.
                    val displayChannels = categoryMap.map { (name, itemsInGroup) ->
                        val sortedOptions = itemsInGroup.sortedWith(
                            compareByDescending<com.example.unitv.models.LiveStream> { it.isFourK() }
                                .thenByDescending { it.isHd() }
                                .thenByDescending { it.isSd() }
                                .thenBy {
                                    val lowerName = it.name.lowercase(Locale.ROOT)
                                    when {
                                        lowerName.contains("premiere") -> 0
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

                    activity.canalAdapter.setItems(displayChannels)
                    // The list returns to the top after its items are replaced.
                    activity.rvCanais.scrollToPosition(0)
                }

                16 -> {
                    val activity = target as ChangePlaylistActivity
                    val message = payload as String

                    // The payload string is shown unchanged as a short toast.
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
                }

                17 -> {
                    // In ids 17 to 23 except 22, the payload is a nullable saved-state Bundle
                    // handed to that screen's initializer. The initializer runs in the activity's
                    // lifecycleScope, so the coroutine is cancelled when the activity is
                    // destroyed.
                    val activity = target as DisneyActivity
                    val savedState = payload as Bundle?

                    activity.lifecycleScope.launch { DisneyScreenInitializer(activity, savedState).initialize() }
                }

                18 -> {
                    val activity = target as GloboplayActivity
                    val savedState = payload as Bundle?

                    activity.lifecycleScope.launch { GloboplayInitializer(activity, savedState).invoke() }
                }

                19 -> {
                    val activity = target as NetflixActivity
                    val savedState = payload as Bundle?

                    activity.lifecycleScope.launch { NetflixScreenInitializer(activity, savedState).initialize() }
                }

                20 -> {
                    val activity = target as ParamountActivity
                    val savedState = payload as Bundle?

                    activity.lifecycleScope.launch { ParamountInitCoroutine(activity, savedState).invoke() }
                }

                21 -> {
                    val activity = target as PrimeVideoActivity
                    val savedState = payload as Bundle?

                    activity.lifecycleScope.launch { PrimeVideoInitializer(activity, savedState).invoke() }
                }

                22 -> {
                    val splash = target as SplashActivity
                    val message = payload as String
                    // The splash screen's status text is replaced by the payload string.
                    splash.txtStatus.setText(message)
                }

                23 -> {
                    val activity = target as StarActivity
                    val savedState = payload as Bundle?

                    activity.lifecycleScope.launch { StarInitCoroutine(activity, savedState).invoke() }
                }

                else -> {
                    // Handles every id not matched above, so an unknown id still requires a
                    // ChannelListFragment target.
                    val fragment = target as ChannelListFragment
                    val rawItems: List<LiveStream>? = payload as List<LiveStream>?
                    if (fragment.isSeriesMode) {
                        // Lista master de Séries
                        val cached = AppSessionStore.liveStreams
                        // A non-empty live-stream cache wins over the incoming items; the payload is
                        // only used when the cache is empty.
                        val sourceList = cached.takeIf { it.isNotEmpty() } ?: rawItems

                        // If the cache is empty and the payload is null, showSeries receives null.
                        fragment.showSeries(sourceList)

                        // Focagem condicional
                        if (fragment.restoreFocus && fragment.listMode == ListMode.CHANNELS) {
                            // The binding must be non-null here; !! throws if the fragment has no
                            // view binding.
                            val binding = fragment.binding!!
                            // Posting defers the focus work until channelList handles its queue,
                            // after showSeries has run.
                            binding.channelList.post(ScrollFocusRunnable(4, fragment))
                        }

                    } else {
                        // Outside series mode nothing happens unless the list mode is CHANNELS.
                        if (fragment.listMode == ListMode.CHANNELS) {
                            // In this mode the payload list must be non-null. The adapter receives
                            // only what filterChannels returns.
                            val prunedList = fragment.filterChannels(rawItems!!)
                            fragment.channelAdapter.setItems(prunedList)

                            if (fragment.restoreFocus) {
                                val binding = fragment.binding!!
                                // Focus is restored only when restoreFocus is set, using the same
                                // post-to-list deferral with task id 5.
                                binding.channelList.post(ScrollFocusRunnable(5, fragment))
                            }
                        }
                    }
                }
        }
    }
}
