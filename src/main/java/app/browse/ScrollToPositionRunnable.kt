/*
 * Scrolls to and focuses one position in ChannelListFragment's lists. Mode 0 focuses a channel,
 * mode 1 focuses a category, and any other mode scrolls to a channel and focuses it.
 */
package app.browse

import androidx.recyclerview.widget.LinearLayoutManager

class ScrollToPositionRunnable(val fragment: ChannelListFragment, val position: Int, val mode: Int) : Runnable {
    /**
     * The two-argument constructor takes position first and always selects mode 2, scroll and
     * focus.
     */
    constructor(position: Int, fragment: ChannelListFragment) : this(fragment, position, 2)

    override fun run() {
        when (mode) {
            0 -> {
                // Focus channel
                val vh = fragment.binding.channelList.findViewHolderForAdapterPosition(position)
                // findViewHolderForAdapterPosition returns only holders that are already laid out,
                // so a position off screen gets no focus. ScrollFocusRunnable posts mode 0 50 ms
                // after scrolling.
                if (vh != null) {
                    vh.itemView.requestFocus()
                }
            }
            1 -> {
                // Focus category
                val lm = fragment.binding.categoryList.layoutManager
                val llm = lm as? LinearLayoutManager
                llm?.scrollToPositionWithOffset(position, 0)
                val vh = fragment.binding.categoryList.findViewHolderForAdapterPosition(position)
                if (vh != null) {
                    vh.itemView.requestFocus()
                }
            }
            else -> {
                // Scroll and focus channel
                // A negative position means nothing to scroll to; it falls back to focusing the
                // first channel, as the selection-less path does.
                if (position >= 0) {
                    val lm = fragment.binding.channelList.layoutManager
                    val llm = lm as? LinearLayoutManager
                    llm?.scrollToPosition(position)

                    // A holder scrolled into view by the line above may not be laid out yet, and
                    // in that case the channel stays unfocused.
                    val vh = fragment.binding.channelList.findViewHolderForAdapterPosition(position)
                    if (vh != null) {
                        vh.itemView.requestFocus()
                    }
                } else {
                    if (fragment.listMode == ListMode.CHANNELS) {
                        fragment.binding.channelList.post(ScrollFocusRunnable(mode = 2, fragment = fragment))
                    }
                }
            }
        }
    }
}
