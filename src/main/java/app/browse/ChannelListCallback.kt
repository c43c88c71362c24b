/*
 * Routes events from the channel list screen into a ChannelListFragment through one function
 * object whose behaviour is fixed by the action number given at construction, so each instance
 * handles one event kind and casts its argument to that event's type. Category selections switch
 * the fragment between favorites mode and view-model category filtering, set pendingChannelLoad,
 * then either render at once or queue a scroll/focus step. Channel clicks either hand the inline
 * stream to the fullscreen PlayerActivity or start playback, optionally behind a PIN dialog.
 * Playback failures step through the fragment's fallback stream list, while category lists,
 * channel lists and loading flags are pushed into the fragment's views.
 */
package app.browse

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.Toast
import app.callbacks.CallbackLambda
import app.callbacks.CategoryInfoSource
import app.order.ListComparator
import app.tasks.MultiTaskRunnable
import app.ui.catalog.CategoryItem
import com.example.unitv.activities.PlayerActivity
import com.example.unitv.models.LiveCategory
import com.example.unitv.models.LogicalChannel
import com.example.unitv.utils.AppSessionStore
import com.example.unitv.utils.DialogSubmitHelper
import playback.PlayerHolder

/**
 * Every branch returns Unit; an argument of the wrong type for the chosen action fails its cast
 * with ClassCastException, so callers must pair each action number with the type that branch
 * expects.
 */
class ChannelListCallback(private val action: Int, private val fragment: ChannelListFragment) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        when (action) {
            0 -> {
                val message = value as String
                Toast.makeText(fragment.context, message, Toast.LENGTH_LONG).show()
                return Unit
            }
            1 -> {
                val category = value as CategoryItem
                // The favorites entry does not filter through the view model: updateChannels gets
                // the whole live list, taken from AppSessionStore when non-empty, otherwise from
                // the view model's current channels, otherwise an empty list.
                if (fragment.isFavoritesCategory(category)) {
                    fragment.favoritesMode = true
                    fragment.updateChannels(AppSessionStore.liveStreams.takeIf { it.isNotEmpty() } ?: fragment.canaisViewModel().channels.value ?: emptyList())
                    fragment.selectedCategory = category
                } else {
                    fragment.favoritesMode = false
                    fragment.canaisViewModel().selectCategory(category)
                    fragment.selectedCategory = category
                }
                // pendingChannelLoad is raised before the scroll/focus step is queued; post defers
                // that step to a later pass of the UI thread's message queue instead of running it
                // inside this callback.
                fragment.pendingChannelLoad = true
                val binding = fragment.binding
                binding.channelList.post(ScrollFocusRunnable(1, fragment))
                return Unit
            }
            2 -> {
                val category = value as CategoryItem
                if (fragment.isFavoritesCategory(category)) {
                    fragment.favoritesMode = true
                    fragment.updateChannels(AppSessionStore.liveStreams.takeIf { it.isNotEmpty() } ?: fragment.canaisViewModel().channels.value ?: emptyList())
                    fragment.selectedCategory = category
                } else {
                    fragment.favoritesMode = false
                    fragment.canaisViewModel().selectCategory(category)
                    fragment.selectedCategory = category
                }
                fragment.pendingChannelLoad = true
                // Same selection logic as action 1, but the channel list is rendered synchronously
                // instead of queuing a scroll/focus step.
                fragment.renderChannels()
                return Unit
            }
            3 -> {
                val currentChannel = value as LogicalChannel
                val currentStream = fragment.currentStream
                // The click counts as the channel already playing only when the current stream's
                // normalized name equals the channel's displayName ignoring case; a null current
                // stream falls through to the other branches.
                if (currentStream != null && currentStream.name.normalize().equals(currentChannel.displayName, true)) {
                    // Canal já em reprodução: abre o player em tela cheia
                    val playbackUrls = fragment.currentUrls
                    if (playbackUrls != null) {
                        // The position is read before releasePlayer so the fullscreen player can
                        // start where inline playback stood; with no player attached it starts
                        // from 0. Without stored URLs nothing is opened.
                        val position = fragment.binding.playerView.player?.currentPosition ?: 0L
                        fragment.releasePlayer()
                        fragment.isPlayerOpen = true
                        val mPlayer = PlayerHolder.player
                        // The shared PlayerHolder player, when present, is detached from the
                        // inline view before the activity is launched.
                        if (mPlayer != null) {
                            fragment.binding.playerView.player = null
                        }
                        val intent = Intent(fragment.activity, PlayerActivity::class.java)
                        // These extra keys are the contract with PlayerActivity: the first and
                        // second of currentUrls become the primary and fallback URLs.
                        intent.putExtra("extra_primary_url", playbackUrls.first)
                        intent.putExtra("extra_fallback_url", playbackUrls.second)
                        intent.putExtra("extra_start_position", position)
                        fragment.playerLauncher.launch(intent)
                    }
                } else if (currentChannel.streams.isNotEmpty()) {
                    // A channel with no streams is ignored; one that needs a PIN starts only
                    // through the dialog's continuation, which receives the channel, and any other
                    // starts at once.
                    if (DialogSubmitHelper.needsPin(currentChannel.displayName)) {
                        DialogSubmitHelper.showPinDialog(
                            fragment.requireActivity(),
                            CallbackLambda(4, fragment, currentChannel)
                        )
                    } else {
                        fragment.startPlayback(currentChannel)
                    }
                }
                return Unit
            }
            4 -> {
                val reason = value as String
                val binding = fragment.binding
                // A failed play attempt hides the loading UI first in every case.
                binding.loadingView.visibility = View.GONE
                fragment.hideProgress()
                if (fragment.isFallbackActive) {
                    val list = fragment.fallbackStreams ?: emptyList()
                    // Example: with three variants, a failure at index 0 plays index 1; a failure
                    // at index 2 gives nextIdx 3, which is not below 3, so fallback state is reset
                    // and one toast is shown. A null fallbackStreams counts as empty and resets at
                    // once.
                    val nextIdx = fragment.fallbackIndex + 1
                    if (nextIdx < list.size) {
                        fragment.fallbackIndex = nextIdx
                        val next = list[nextIdx]
                        Log.w("FALLBACK_PLAY", "Falhou: tentando próxima variação -> ${next.name}")
                        fragment.playStream(next)
                    } else {
                        fragment.isFallbackActive = false
                        fragment.fallbackStreams = null
                        fragment.fallbackIndex = 0
                        Toast.makeText(fragment.context, "Nenhuma variação do canal tocou.", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    // Outside fallback mode the failure reason itself is shown.
                    Toast.makeText(fragment.context, reason, Toast.LENGTH_SHORT).show()
                }
                return Unit
            }
            5 -> {
                val models = value as List<*>
                // Both branches keep only LiveCategory items and drop anything else; with
                // filterLiveOnly the source order is kept, otherwise the list is sorted with
                // ListComparator.
                var liveOnly = if (fragment.filterLiveOnly) {
                    val listA = ArrayList<LiveCategory>()
                    for (item in models) {
                        if (item is LiveCategory) {
                            listA.add(item)
                        }
                    }
                    listA
                } else {
                    val listB = ArrayList<LiveCategory>()
                    for (item in models) {
                        if (item is LiveCategory) {
                            listB.add(item)
                        }
                    }
                    listB.sortedWith(ListComparator(8))
                }

                // The CategoryInfoSource entry always comes first, ahead of the live categories;
                // 10 is only the initial capacity, not a limit.
                val list = buildList<CategoryItem>(10) {
                    add(CategoryInfoSource(fragment, 1))
                    addAll(liveOnly)
                }

                fragment.categories = list
                fragment.categoryAdapter.updateCategories(fragment.categories)

                // Auto-selection runs only while nothing is selected, so an earlier choice
                // survives a refresh of the category list.
                if (fragment.selectedCategory == null && fragment.categories.isNotEmpty()) {
                    // Index 1 is the first live category after the leading entry; with no live
                    // categories getOrNull(1) is null and the leading entry itself is selected.
                    val firstLive = fragment.categories.getOrNull(1) ?: fragment.categories.first()
                    fragment.selectedCategory = firstLive
                    if (fragment.isFavoritesCategory(firstLive)) {
                        fragment.favoritesMode = true
                        // updateChannels receives null here, not the session or view-model list
                        // that actions 1 and 2 pass.
                        fragment.updateChannels(null)
                    } else {
                        fragment.favoritesMode = false
                        fragment.canaisViewModel().selectCategory(firstLive)
                    }
                }
                // Rendering happens whether or not a selection was made.
                fragment.renderChannels()
                return Unit
            }
            6 -> {
                val list = value as List<*>
                // The list is handed on through a post, so it is applied on a later pass of the UI
                // thread's queue.
                fragment.binding.channelList.post(MultiTaskRunnable(24, fragment, list))
                return Unit
            }
            else -> {
                // Any action number not handled above treats the value as a Boolean loading flag
                // that toggles both the loading view and the fragment's progress indicator.
                val show = value as Boolean
                val binding = fragment.binding
                binding.loadingView.visibility = if (show) View.VISIBLE else View.GONE
                if (show) {
                    fragment.showProgress()
                } else {
                    fragment.hideProgress()
                }
                return Unit
            }
        }
    }
}
