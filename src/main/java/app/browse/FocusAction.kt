/*
 * A callback whose mode picks the action: mode 0 ends previewing by hiding progress, stopping
 * playback, publishing the view's ExoPlayer to PlayerHolder and clearing the pending URL and retry
 * count; other modes focus the channel list.
 */
package app.browse

import android.view.View
import androidx.media3.exoplayer.ExoPlayer
import playback.PlayerHolder

class FocusAction(
    private val mode: Int,
    private val owner: ChannelListFragment,
) : Function0<Any> {
    override fun invoke(): Any {
        return when (mode) {
            0 -> {
                owner.binding.progressView.visibility = View.GONE
                owner.stopPlayback()
                (owner.binding.playerView.player as? ExoPlayer)?.let { PlayerHolder.player = it }
                owner.isPreviewing = false
                owner.pendingUrl = null
                owner.retryCount = 0
                Unit
            }

            else -> {
                // This is null when row 0 has no bound view, so the list itself takes focus
                // instead.
                val firstItem = owner.binding.recyclerCanais.findViewHolderForAdapterPosition(0)
                val target = firstItem?.itemView ?: owner.binding.recyclerCanais
                target.requestFocus()
            }
        }
    }
}
