/*
 * Runs one of several focus, scroll and playback steps on ChannelListFragment, chosen by mode.
 * Modes 0 and 2 chain further runnables through the channel list's message queue.
 */
package app.browse

import androidx.recyclerview.widget.LinearLayoutManager
import app.tasks2.DispatchRunnable
import playback.PlayerHolder

class ScrollFocusRunnable(val mode: Int, val fragment: ChannelListFragment) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                val selectedPos = fragment.channelAdapter.selectedPosition
                if (selectedPos != -1) {
                    // Scroll to the selected channel
                    val rv = fragment.binding.channelList
                    val lm = rv.layoutManager
                    (lm as? LinearLayoutManager)?.scrollToPosition(selectedPos)
                    // The 50 ms delay lets the list lay out after scrolling, so the mode 0
                    // ScrollToPositionRunnable can find and focus the selected holder.
                    fragment.binding.channelList.postDelayed(ScrollToPositionRunnable(fragment, selectedPos, 0), 50L)
                } else {
                    // With no selection (-1), the first channel is focused, but only in CHANNELS
                    // mode.
                    if (fragment.listMode == ListMode.CHANNELS) {
                        fragment.binding.channelList.post(ScrollFocusRunnable(mode = 2, fragment = fragment))
                    }
                }
            }
            1 -> fragment.binding.channelList.requestFocus()
            2 -> {
                val lm = fragment.binding.channelList.layoutManager
                (lm as? LinearLayoutManager)?.scrollToPositionWithOffset(0, 0)
                val reveal = FocusAction(mode = 1, owner = fragment)
                val vh = fragment.binding.channelList.findViewHolderForAdapterPosition(0)
                // If row 0 is not laid out yet, the list itself takes focus and a FocusAction is
                // dispatched later through DispatchRunnable.
                if (vh != null) {
                    vh.itemView.requestFocus()
                } else {
                    fragment.binding.channelList.requestFocus()
                    fragment.binding.channelList.post(DispatchRunnable(reveal, 24))
                }
            }
            3 -> fragment.binding.channelList.requestFocus()
            // Modes 4 and 5 do the same work: they refresh the state, then clear refreshPending.
            4 -> {
                fragment.refreshState()
                fragment.refreshPending = false
            }
            5 -> {
                fragment.refreshState()
                fragment.refreshPending = false
            }
            else -> {
                val sel = fragment.selectedStream
                if (sel != null) {
                    // Works as a toggle: playback stops when both the view and PlayerHolder have a
                    // player, and otherwise the selected stream starts. The state is refreshed
                    // even when nothing is selected.
                    if (fragment.binding.playerView.player != null && PlayerHolder.player != null) {
                        fragment.stopPlayback()
                    } else {
                        fragment.playLive(sel)
                    }
                }
                fragment.refreshState()
            }
        }
    }
}
